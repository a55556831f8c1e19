/*
 * Abstract parent exposing a request result's headers and data source.
 */
package com.sysatro.for_.request;

import com.sysatro.cache.Fetcher;

import okhttp3.Headers;

public abstract class BaseResult {

	public abstract Headers getHeaders();

	public abstract Fetcher.DataSource getSource();
}

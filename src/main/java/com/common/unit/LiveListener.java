/*
 * An empty callback type that LiveManager stores as its listener.
 */
package com.common.unit;

public interface LiveListener {
}

/*
 * Keeps cookies in memory, keyed by host name alone. Each response replaces the whole list stored
 * for its host, and requests to that host get that list back, or an empty list when nothing was
 * saved. No path, domain or expiry matching is applied, and nothing outlives this object.
 */
package com.sysatro.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class MemoryCookieJar implements CookieJar{
    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    @Override
    public void saveFromResponse(HttpUrl url,List<Cookie> cookies){
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(cookies, "cookies");
        String host = url.host();
        Intrinsics.checkExpressionValueIsNotNull(host, "url.host()");
        // A later response for the same host overwrites the earlier cookies, even when it carries
        // an empty list.
        this.cookieStore.put(host, cookies);
    }

    @Override
    public List<Cookie>  loadForRequest(HttpUrl url){
        Intrinsics.checkParameterIsNotNull(url, "url");
        List cookies = this.cookieStore.get(url.host());
        if(cookies == null) {
            cookies = CollectionsKt.emptyList();
        }
        return cookies;
    }
}

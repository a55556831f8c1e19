/*
 * Request that gives a listener a Result holding an InputStream together with its url, headers,
 * source and status code. BaseRequest.call decides whether callback runs inline or in a posted
 * task; callback picks out a single Result and passes it on. Result's fields are final, and its
 * equals, hashCode and toString cover all five, the stream included.
 */
package com.sysatro.for_.request;

import com.sysatro.cache.Fetcher.DataSource;

import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Headers;

public class StreamTask extends BaseRequest {

     /**
      * Set once by the constructor; callback invokes it with no null test, so it must be non-null
      * by the time a Result arrives.
      */
     private final Function1<Result, Unit> callback;

    /**
     * The cast only narrows the declared wildcard type; block is stored as given.
     */
    public StreamTask(Function1<? super Result, Unit> block) {
        callback = (Function1<Result, Unit>) block;
    }

    public static final class Result extends BaseResult {

        private final String url;

        private final Headers headers;

        private final DataSource from;

        private final int code;
        private final InputStream stream;

        /**
         * All five values are stored as given, none checked for null.
         */
        public Result(String url, Headers headers, DataSource from, int code, InputStream stream) {
            this.url = url;
            this.headers = headers;
            this.from = from;
            this.code = code;
            this.stream = stream;
        }

        public String getUrl() {
            return this.url;
        }

        @Override
        public Headers getHeaders() {
            return this.headers;
        }

        @Override
        public DataSource getSource() {
            return this.from;
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Returns the stream object passed to the constructor.
         */
        public final InputStream getStream() {
            return this.stream;
        }

        /**
         * Equal for the same reference or when all five fields match; the stream is compared by
         * its own equals, and two nulls count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof Result) {
                    Result other = (Result) o;
                    if (Intrinsics.areEqual(getUrl(), other.getUrl())
                            && Intrinsics.areEqual(getHeaders(), other.getHeaders())
                            && Intrinsics.areEqual(getSource(), other.getSource())
                            && getCode() == other.getCode()
                            && Intrinsics.areEqual(stream, other.stream)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        /**
         * Folds url, headers, source, code and stream with 31 between steps, null as 0; e.g. code
         * 2 with the rest null gives 2*31 = 62.
         */
        @Override
        public int hashCode() {
            String url = getUrl();
            int hash = (url != null ? url.hashCode() : 0) * 31;
            Headers headers = getHeaders();
            hash = (hash + (headers != null ? headers.hashCode() : 0)) * 31;
            DataSource from = getSource();
            hash = ((hash + (from != null ? from.hashCode() : 0)) * 31 + getCode()) * 31;
            InputStream stream = this.stream;
            return hash + (stream != null ? stream.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Result(url=" + getUrl() + ", headers=" + getHeaders() + ", from=" + getSource() + ", code=" + getCode()
                    + ", stream=" + stream + ")";
        }
    }



    /**
     * Acts only when exactly one argument is given and it is a Result; any other call is ignored.
     */
    @Override
    public void callback(Object... args) {
        Function1<Result, Unit> listener = callback;
        Result found = null;
        if (args.length == 1) {
            Object first = args[0];
            if (first instanceof Result) {
                found = (Result)first;
            }
        }

        if (found != null) {
            Result result = (Result)found;
            listener.invoke(result);
        }

    }
}

/*
 * Request that hands a listener a Result carrying a String content plus url, headers, source and
 * code. Threading is left to BaseRequest; callback only forwards a lone Result to the stored
 * function. Result's fields are final, and all of them take part in equals, hashCode and toString.
 */
package com.sysatro.for_.request;

import com.sysatro.cache.Fetcher.DataSource;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Headers;

public class StringTask extends BaseRequest {

    /**
     * Assigned by the constructor; callback skips the call when it is null.
     */
    private Function1<Result, Unit> callback;

    /**
     * The cast only narrows the wildcard type; block is kept as given, null included.
     */
    public StringTask(Function1<? super Result, Unit> block) {
        callback = (Function1<Result, Unit>) block;
    }
    public static final class Result extends BaseResult {
        private final String url;
        private final Headers headers;
         private final DataSource from;
        private final int code;
        private final String content;

      /**
       * Stores the five values as given, with no checks.
       */
      public Result(String url, Headers headers, DataSource from, int code, String content) {
                 this.url = url;
                 this.headers = headers;
                 this.from = from;
                 this.code = code;
                 this.content = content;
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
         * Equal for the same reference, or for another Result matching on url, headers, source,
         * code and content, where null equals null.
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
                            && Intrinsics.areEqual(content, other.content)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        /**
         * Fold with 31 between fields, null as 0; e.g. code 3 and content "a" with the rest null
         * gives 3*31 + 97 = 190.
         */
        @Override
        public int hashCode() {
            String url = getUrl();
            int hash = (url != null ? url.hashCode() : 0) * 31;
            Headers headers = getHeaders();
            hash = (hash + (headers != null ? headers.hashCode() : 0)) * 31;
            DataSource from = getSource();
            hash = ((hash + (from != null ? from.hashCode() : 0)) * 31 + getCode()) * 31;
            String content = this.content;
            return hash + (content != null ? content.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Result(url=" + getUrl() + ", headers=" + getHeaders() + ", from=" + getSource() + ", code=" + getCode()
                    + ", content=" + content + ")";
        }
    }

      /**
       * Forwards only when there is exactly one argument, it is a Result and a listener exists;
       * otherwise nothing happens.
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

          if (found != null && listener != null) {
              Result result = (Result)found;
              listener.invoke(result);
          }

      }

}

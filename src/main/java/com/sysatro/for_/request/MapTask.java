/*
 * Turns a listener for bitmaps and names into a request: BaseRequest chooses the thread, and
 * callback passes a lone Result argument to the stored function. Result holds url, headers,
 * source, code, a bitmap list and a name list, and compares, hashes and prints all six.
 */
package com.sysatro.for_.request;

import android.graphics.Bitmap;

import com.sysatro.cache.Fetcher.DataSource;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Headers;

/**
 * Only callback is overridden; thread choice and posting come from BaseRequest.
 */
public class MapTask extends BaseRequest {

      /**
       * Takes a key string and a String-to-Bitmap map and returns such a map; it is only exposed
       * by getBitmapCache and is not called here.
       */
      private Function2<? super String, ? super HashMap<String, Bitmap>, ? extends HashMap<String, Bitmap>> bitmapCache;

      /**
       * A null value makes callback do nothing.
       */
      private Function1<Result, Unit> callback;

      public final Function2<String, HashMap<String, Bitmap>, HashMap<String, Bitmap>> getBitmapCache() {
         // The double cast through the raw Function2 is unchecked and returns the same function
         // object.
         return (Function2<String, HashMap<String, Bitmap>, HashMap<String, Bitmap>>) (Function2) bitmapCache;
      }

      public static final class Result extends BaseResult {

         private String url;

          private Headers headers;

           private DataSource from;

         private int code;

           private List<Bitmap> bitmaps;
           private List<String> names;

         public String getUrl() {
            return url;
         }

         @Override
         public Headers getHeaders() {
            return headers;
         }

         @Override
         public DataSource getSource() {
            return from;
         }

         public int getCode() {
            return code;
         }

         /**
          * Equal for the same reference, or for another Result matching on url, headers, source,
          * code, bitmaps and names, where null equals null.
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
                          && Intrinsics.areEqual(bitmaps, other.bitmaps)
                          && Intrinsics.areEqual(names, other.names)) {
                     return true;
                  }
               }
               return false;
            }
            return true;
         }

         /**
          * Uses the same 31-based fold in equals order, bitmaps before names, counting null as 0;
          * e.g. code 1 with everything else null gives 31*31 = 961.
          */
         @Override
         public int hashCode() {
            String url = getUrl();
            int hash = (url != null ? url.hashCode() : 0) * 31;
            Headers headers = getHeaders();
            hash = (hash + (headers != null ? headers.hashCode() : 0)) * 31;
            DataSource from = getSource();
            hash = ((hash + (from != null ? from.hashCode() : 0)) * 31 + getCode()) * 31;
            List<Bitmap> bitmaps = this.bitmaps;
            hash = (hash + (bitmaps != null ? bitmaps.hashCode() : 0)) * 31;
            List<String> names = this.names;
            return hash + (names != null ? names.hashCode() : 0);
         }

         @Override
         public String toString() {
            return "Result(url=" + getUrl() + ", headers=" + getHeaders() + ", from=" + getSource() + ", code=" + getCode()
                    + ", bitmaps=" + bitmaps + ", names=" + names + ")";
         }
      }


      /**
       * Ignores the call unless there is exactly one argument, it is a Result and a listener is
       * set.
       */
      @Override
      public void callback(Object... args) {
         Function1<? super Result, Unit> listener = callback;
          Result found = null;
         if (args.length == 1) {
            Object first = args[0];
            if (first instanceof Result) {
               found = (Result)first;
            }
         }

         if (found != null && listener != null) {
            listener.invoke((Result)found);
         }

      }

}

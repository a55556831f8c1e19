/*
 * Tests whether a token has at least one character; HostsTable filters split tokens with the
 * shared INSTANCE, so runs of spaces or tabs yield no empty tokens.
 */
package com.github.shadowsocks.hosts;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NonEmptyPredicate extends Lambda implements Function1 {
   public static final NonEmptyPredicate INSTANCE = new NonEmptyPredicate();

   NonEmptyPredicate() {
      super(1);
   }

   @Override
   public Object invoke(Object value) {
      // The argument is cast to String, and a null token fails the not-null check in isNotEmpty.
      return Boolean.valueOf(this.isNotEmpty((String)value));
   }

   public final boolean isNotEmpty(String it) {
      Intrinsics.checkNotNullParameter(it, "it");
      boolean result;
      if(it.length() > 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}

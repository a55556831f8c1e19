package com.github.shadowsocks.hosts;

import if_.byte_.do_.if__2;
import if_.byte_.if_.long_;
import if_.byte_.if_.this_;

/**
 * Splitting on runs of spaces or tabs leaves empty strings, which this filters out.
 */
final class NonEmptyPredicate extends this_ implements if__2 {
   public static final NonEmptyPredicate INSTANCE = new NonEmptyPredicate();

   NonEmptyPredicate() {
      super(1);
   }

   @Override
   public Object invoke(Object value) {
      return Boolean.valueOf(this.isNotEmpty((String)value));
   }

   public final boolean isNotEmpty(String it) {
      long_.this__3(it, "it");
      boolean result;
      // Only length is tested, so any other whitespace still counts as non-empty.
      if(((CharSequence)it).length() > 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}

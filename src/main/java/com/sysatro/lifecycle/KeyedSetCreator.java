/*
 * Builds the HashSet for one fragment hash on demand and stores it in ContextRegistry's
 * lifecycleSets under that key before returning it. observe calls it only while holding mLock.
 */
package com.sysatro.lifecycle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.HashSet;

// Creates and registers the lifecycle set for a fragment hash.
final class KeyedSetCreator extends Lambda implements Function0 {
   KeyedSetCreator(int key) {
      super(0);
      this.key = key;
   }

   @SuppressWarnings("unchecked")
   public final HashSet<Lifecycle> createSet() {
      HashSet<Lifecycle> set = new HashSet<>();
      ContextRegistry.getLifecycleSets(ContextRegistry.INSTANCE).put(this.key, set);
      return set;
   }

   @Override
   public Object invoke() {
      return createSet();
   }

   final int key;
}

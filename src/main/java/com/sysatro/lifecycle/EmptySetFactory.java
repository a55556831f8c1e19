package com.sysatro.lifecycle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.HashSet;

// Creates and registers the set of lifecycles bound to neither an activity nor a fragment.
final class EmptySetFactory extends Lambda implements Function0 {
   public static final EmptySetFactory INSTANCE = new EmptySetFactory();

   @SuppressWarnings("unchecked")
   public final HashSet<Lifecycle> createSet() {
      HashSet<Lifecycle> set = new HashSet<>();
      ContextRegistry.getLifecycleSets(ContextRegistry.INSTANCE).put(0, set);
      return set;
   }

   @Override
   public Object invoke() {
      return createSet();
   }

   EmptySetFactory() {
      super(0);
   }
}

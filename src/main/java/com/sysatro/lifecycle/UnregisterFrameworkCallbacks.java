/*
 * Task posted by ContextRegistry.onActivityDestroyed that, when BusyManager runs it, removes the
 * shared framework fragment callbacks from the destroyed activity's fragment manager.
 */
package com.sysatro.lifecycle;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Removes the framework fragment callbacks from a destroyed activity.
final class UnregisterFrameworkCallbacks extends Lambda implements Function0 {
   final Activity activity;

   UnregisterFrameworkCallbacks(Activity activity) {
      super(0);
      this.activity = activity;
   }

   @Override
   public Object invoke() {
      unregister();
      return Unit.INSTANCE;
   }

   public final void unregister() {
      // Posted only on API 26 and later, where the shared callbacks object is not null.
      this.activity.getFragmentManager().unregisterFragmentLifecycleCallbacks(ContextRegistry.getFrameworkCallbacks(ContextRegistry.INSTANCE));
   }
}

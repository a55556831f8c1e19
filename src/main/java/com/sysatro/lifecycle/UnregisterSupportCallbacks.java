/*
 * Task that onActivityDestroyed posts to BusyManager; when run, it takes the shared support
 * fragment callbacks off the destroyed FragmentActivity's fragment manager.
 */
package com.sysatro.lifecycle;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Removes the support fragment callbacks from a destroyed activity.
final class UnregisterSupportCallbacks extends Lambda implements Function0 {
   final Activity activity;

   UnregisterSupportCallbacks(Activity activity) {
      super(0);
      this.activity = activity;
   }

   @Override
   public Object invoke() {
      unregister();
      return Unit.INSTANCE;
   }

   /**
    * The cast holds because onActivityDestroyed posts this task only for FragmentActivity
    * instances.
    */
   public final void unregister() {
      ((FragmentActivity) this.activity).getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(ContextRegistry.getSupportCallbacks(ContextRegistry.INSTANCE));
   }
}

/*
 * Reports androidx fragment lifecycle steps to ContextRegistry, keyed by each fragment's identity
 * hash, for lifecycles observing that hash. ContextRegistry registers this one instance on the
 * support fragment manager of each FragmentActivity, recursively. It removes the instance through
 * a posted task once the activity is destroyed. Each callback maps one step to one FragmentEvent
 * and passes it to setFragmentEvent. Saving instance state records nothing.
 */
package com.sysatro.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sysatro.lifecycle.Lifecycle.FragmentEvent;

public final class SupportFragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
   SupportFragmentCallbacks() {
   }

   @Override
   public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
      int hashCode = System.identityHashCode(f);
      ContextRegistry.setFragmentEvent(ContextRegistry.INSTANCE, hashCode, FragmentEvent.FragmentAttached.FRAGMENT_ATTACHED);
   }

   @Override
   public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
      int hashCode = System.identityHashCode(f);
      ContextRegistry.setFragmentEvent(ContextRegistry.INSTANCE, hashCode, FragmentEvent.FragmentCreated.FRAGMENT_CREATED);
   }

   @Override
   public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
      int hashCode = System.identityHashCode(f);
      // Reports the same FRAGMENT_CREATED event as onFragmentCreated, so observers can receive it
      // twice for one fragment.
      ContextRegistry.setFragmentEvent(ContextRegistry.INSTANCE, hashCode, FragmentEvent.FragmentCreated.FRAGMENT_CREATED);
   }

   @Override
   public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
      int hashCode = System.identityHashCode(f);
      ContextRegistry.setFragmentEvent(ContextRegistry.INSTANCE, hashCode, FragmentEvent.FragmentViewCreated.FRAGMENT_VIEW_CREATED);
   }

   @Override
   public void onFragmentStarted(FragmentManager fm, Fragment f) {
      int hashCode = System.identityHashCode(f);
      ContextRegistry.setFragmentEvent(ContextRegistry.INSTANCE, hashCode, FragmentEvent.FragmentStarted.FRAGMENT_STARTED);
   }

   @Override
   public void onFragmentResumed(FragmentManager fm, Fragment f) {
      int hashCode = System.identityHashCode(f);
      ContextRegistry.setFragmentEvent(ContextRegistry.INSTANCE, hashCode, FragmentEvent.FragmentResumed.FRAGMENT_RESUMED);
   }

   @Override
   public void onFragmentPaused(FragmentManager fm, Fragment f) {
      int hashCode = System.identityHashCode(f);
      ContextRegistry.setFragmentEvent(ContextRegistry.INSTANCE, hashCode, FragmentEvent.FragmentPaused.FRAGMENT_PAUSED);
   }

   @Override
   public void onFragmentStopped(FragmentManager fm, Fragment f) {
      int hashCode = System.identityHashCode(f);
      ContextRegistry.setFragmentEvent(ContextRegistry.INSTANCE, hashCode, FragmentEvent.FragmentStopped.FRAGMENT_STOPPED);
   }

   @Override
   public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState) {
      // Only calls the superclass; no event is stored or dispatched.
      super.onFragmentSaveInstanceState(fm, f, outState);
   }

   @Override
   public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
      int hashCode = System.identityHashCode(f);
      // The fragment outlives its view, so its entry stays in fragmentEvents holding this event.
      ContextRegistry.setFragmentEvent(ContextRegistry.INSTANCE, hashCode, FragmentEvent.FragmentViewDestroyed.FRAGMENT_VIEW_DESTROYED);
   }

   @Override
   public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
      int hashCode = System.identityHashCode(f);
      // Stored like any other event; only the detach callback below removes the fragment's entry.
      ContextRegistry.setFragmentEvent(ContextRegistry.INSTANCE, hashCode, FragmentEvent.FragmentDestroyed.FRAGMENT_DESTROYED);
   }

   @Override
   public void onFragmentDetached(FragmentManager fm, Fragment f) {
      int hashCode = System.identityHashCode(f);
      // updateEvent removes the stored entry for this hash rather than saving the event, so
      // getEvent then returns null, while observers are still notified.
      ContextRegistry.setFragmentEvent(ContextRegistry.INSTANCE, hashCode, FragmentEvent.FragmentDetached.FRAGMENT_DETACHED);
   }
}

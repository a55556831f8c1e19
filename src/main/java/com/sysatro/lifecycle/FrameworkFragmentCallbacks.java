/*
 * Reports framework (android.app) fragment lifecycle steps to the shared ContextRegistry, keyed by
 * each fragment's identity hash, so lifecycles stored under that hash get them. ContextRegistry
 * installs the one instance on non-FragmentActivity activities on API 26 and later. It removes the
 * instance through a posted task after the activity is destroyed. Each callback turns one
 * framework step into one FragmentEvent through setFragmentEvent. Saving instance state only calls
 * the superclass and records nothing.
 */
package com.sysatro.lifecycle;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sysatro.lifecycle.Lifecycle.FragmentEvent;

public final class FrameworkFragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
   FrameworkFragmentCallbacks() {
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
      // Sends FRAGMENT_CREATED, the same event as onFragmentCreated, so observers get that event a
      // second time for one fragment.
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
      // Records nothing and dispatches nothing.
      super.onFragmentSaveInstanceState(fm, f, outState);
   }

   @Override
   public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
      int hashCode = System.identityHashCode(f);
      // Only the view is gone here; the fragment's entry stays in fragmentEvents with this event.
      ContextRegistry.setFragmentEvent(ContextRegistry.INSTANCE, hashCode, FragmentEvent.FragmentViewDestroyed.FRAGMENT_VIEW_DESTROYED);
   }

   @Override
   public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
      int hashCode = System.identityHashCode(f);
      // The destroyed event is stored; the entry is removed only by the detach callback below.
      ContextRegistry.setFragmentEvent(ContextRegistry.INSTANCE, hashCode, FragmentEvent.FragmentDestroyed.FRAGMENT_DESTROYED);
   }

   @Override
   public void onFragmentDetached(FragmentManager fm, Fragment f) {
      int hashCode = System.identityHashCode(f);
      // updateEvent deletes the fragment's stored event instead of saving this one, so getEvent
      // returns null afterwards, although observers still receive the detach.
      ContextRegistry.setFragmentEvent(ContextRegistry.INSTANCE, hashCode, FragmentEvent.FragmentDetached.FRAGMENT_DETACHED);
   }
}

/*
 * Keeps the latest lifecycle event of each activity and fragment, keyed by
 * System.identityHashCode, and passes each change to the Lifecycle objects registered under that
 * key. Once register hooks it into the Application, the activity callbacks feed updateState
 * directly. onActivityCreated also attaches the fragment callback classes, which report back
 * through setFragmentEvent into updateEvent. observe and unobserve add and remove lifecycles from
 * per-key sets. mLock guards all three SparseArrays, and listeners are notified after the lock is
 * released, from a copied list.
 */
package com.sysatro.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;

import com.sysatro.async.BusyManager;
import com.sysatro.lifecycle.Lifecycle.ActivityEvent;
import com.sysatro.lifecycle.Lifecycle.FragmentEvent;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Tracks the lifecycle state of activities and fragments by their identity hash
 * and forwards every change to the lifecycles observing that hash.
 */
public final class ContextRegistry implements Application.ActivityLifecycleCallbacks {
   /**
    * Single shared registry; the fragment callback and factory classes reach its private state
    * through the static bridges below.
    */
   public static final ContextRegistry INSTANCE = new ContextRegistry();
   /**
    * Stops register from adding the callbacks twice; it is read and written only inside the
    * synchronized register, and the private constructor means INSTANCE is the only receiver that
    * can hold that lock.
    */
   private static boolean initialized;
   /**
    * The single lock for activityStates, fragmentEvents and lifecycleSets; it is held while the
    * maps are read or changed but released before any event is dispatched to a Lifecycle.
    */
   private static final Object mLock = new Object();
   /**
    * Last event per activity hash; an entry is removed on ACTIVITY_DESTROYED, so getState returns
    * null for an activity that is destroyed or was never reported.
    */
   private static final SparseArray<ActivityEvent> activityStates = new SparseArray<>();
   /**
    * Last event per fragment hash; an entry is removed on FRAGMENT_DETACHED, so getEvent returns
    * null once a fragment detaches or if it was never reported.
    */
   private static final SparseArray<FragmentEvent> fragmentEvents = new SparseArray<>();
   // Observing lifecycles keyed by activity or fragment identity hash; key 0 holds unbound ones.
   private static final SparseArray<Set<Lifecycle>> lifecycleSets = new SparseArray<>();
   /**
    * One androidx callback object, shared by the support fragment manager of every
    * FragmentActivity.
    */
   private static final SupportFragmentCallbacks supportCallbacks;
   /**
    * Null below API 26; both places that use it check it together with SDK_INT first.
    */
   private static final FrameworkFragmentCallbacks frameworkCallbacks;

   /**
    * Private, so INSTANCE is the only registry the static bridges and set factories can reach.
    */
   private ContextRegistry() {
   }

   /**
    * Bridge used by the set factories; the registry argument is ignored and the shared static map
    * is returned, so changes to it must happen under mLock, as observe does around the factory
    * calls.
    */
   public static final SparseArray getLifecycleSets(ContextRegistry registry) {
      return lifecycleSets;
   }

   /**
    * Entry point for both fragment callback classes into the private updateEvent, which runs on
    * the registry that is passed in (always INSTANCE at the shown call sites).
    */
   public static final void setFragmentEvent(ContextRegistry registry, int key, FragmentEvent event) {
      registry.updateEvent(key, event);
   }

   /**
    * Bridge for UnregisterFrameworkCallbacks; the argument is ignored and the shared, possibly
    * null, instance is returned.
    */
   public static final FrameworkFragmentCallbacks getFrameworkCallbacks(ContextRegistry registry) {
      return frameworkCallbacks;
   }

   /**
    * Bridge for UnregisterSupportCallbacks; the argument is ignored.
    */
   public static final SupportFragmentCallbacks getSupportCallbacks(ContextRegistry registry) {
      return supportCallbacks;
   }

   /**
    * Only the first call has an effect. Activities created before it never reach
    * onActivityCreated, so their fragment managers never get the fragment callbacks.
    */
   public final synchronized void register(Application application) {
      if (!initialized) {
         initialized = true;
         application.registerActivityLifecycleCallbacks(this);
      }
   }

   /**
    * Returns false and does nothing for an unbound lifecycle. A bound lifecycle with neither hash
    * goes into the set at key 0. Otherwise it joins the set for its activity hash and/or the set
    * for its fragment hash. For example, activityHash 12 and fragmentHash 0 add it only to set 12.
    * A missing set is created by a factory that also stores it in lifecycleSets.
    */
   @SuppressWarnings("unchecked")
   public final boolean observe(Lifecycle lifecycle) {
      if (lifecycle.isBound()) {
         synchronized (mLock) {
            if (lifecycle.getActivityHash() == 0 && lifecycle.getFragmentHash() == 0) {
               Set<Lifecycle> set = lifecycleSets.get(0);
               if (set == null) {
                  // The factory stores the new set under key 0 itself, so the add below goes into
                  // the set held in the map.
                  set = (Set<Lifecycle>) EmptySetFactory.INSTANCE.invoke();
               }

               set.add(lifecycle);
            } else {
               int activityHash = lifecycle.getActivityHash();
               if (activityHash != 0) {
                  Set<Lifecycle> set = lifecycleSets.get(activityHash);
                  if (set == null) {
                     set = (Set<Lifecycle>) new KeyedSetFactory(activityHash).invoke();
                  }

                  set.add(lifecycle);
               }

               int fragmentHash = lifecycle.getFragmentHash();
               if (fragmentHash != 0) {
                  Set<Lifecycle> set = lifecycleSets.get(fragmentHash);
                  if (set == null) {
                     set = (Set<Lifecycle>) new KeyedSetCreator(fragmentHash).invoke();
                  }

                  set.add(lifecycle);
               }
            }
         }

         // Called after the lock is released and after the lifecycle is already in its sets, so an
         // event dispatched meanwhile reaches it.
         lifecycle.startObserving();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Mirror of observe, but with no isBound check. It removes the lifecycle from each set its
    * hashes select and ignores a set that is absent. A set that becomes empty is dropped from
    * lifecycleSets. stopObserving runs while mLock is still held.
    */
   public final void unobserve(Lifecycle lifecycle) {
      synchronized (mLock) {
         if (lifecycle.getActivityHash() == 0 && lifecycle.getFragmentHash() == 0) {
            Set<Lifecycle> lifecycles = lifecycleSets.get(0);
            if (lifecycles != null) {
               lifecycles.remove(lifecycle);
               if (lifecycles.isEmpty()) {
                  lifecycleSets.remove(0);
               }
            }

            lifecycle.stopObserving();
         } else {
            int activityHash = lifecycle.getActivityHash();
            if (activityHash != 0) {
               Set<Lifecycle> lifecycles = lifecycleSets.get(activityHash);
               if (lifecycles != null) {
                  lifecycles.remove(lifecycle);
                  if (lifecycles.isEmpty()) {
                     lifecycleSets.remove(activityHash);
                  }
               }
            }

            int fragmentHash = lifecycle.getFragmentHash();
            if (fragmentHash != 0) {
               Set<Lifecycle> lifecycles = lifecycleSets.get(fragmentHash);
               if (lifecycles != null) {
                  lifecycles.remove(lifecycle);
                  if (lifecycles.isEmpty()) {
                     lifecycleSets.remove(fragmentHash);
                  }
               }
            }

            lifecycle.stopObserving();
         }
      }
   }

   /**
    * Copies the set under the lock so that dispatch can iterate while listeners call observe or
    * unobserve; returns null when the key has no set.
    */
   private final List<Lifecycle> getLifecycles(int key) {
      List<Lifecycle> list;
      synchronized (mLock) {
         Set<Lifecycle> set = lifecycleSets.get(key);
         list = set != null ? new ArrayList<>(set) : null;
      }
      return list;
   }

   /**
    * Records the activity's new event, or forgets the activity on destroy, before notifying
    * anyone, so a listener calling getState sees the new value. Then each lifecycle in the key's
    * set gets the event with false as the second argument.
    */
   private final void updateState(int key, ActivityEvent event) {
      synchronized (mLock) {
         if (Intrinsics.areEqual(event, ActivityEvent.ActivityDestroyed.ACTIVITY_DESTROYED)) {
            activityStates.remove(key);
         } else {
            activityStates.put(key, event);
         }
      }

      List<Lifecycle> lifecycles = getLifecycles(key);
      if (lifecycles != null) {
         for (Lifecycle target : lifecycles) {
            target.dispatchActivityEvent(event, false);
         }
      }
   }

   public final ActivityEvent getState(int key) {
      ActivityEvent state;
      synchronized (mLock) {
         state = activityStates.get(key);
      }
      return state;
   }

   /**
    * Fragment counterpart of updateState; detach clears the stored event and is still dispatched
    * to the listeners.
    */
   private final void updateEvent(int key, FragmentEvent event) {
      synchronized (mLock) {
         if (Intrinsics.areEqual(event, FragmentEvent.FragmentDetached.FRAGMENT_DETACHED)) {
            fragmentEvents.remove(key);
         } else {
            fragmentEvents.put(key, event);
         }
      }

      List<Lifecycle> lifecycles = getLifecycles(key);
      if (lifecycles != null) {
         for (Lifecycle target : lifecycles) {
            target.dispatchFragmentEvent(event, false);
         }
      }
   }

   public final FragmentEvent getEvent(int key) {
      FragmentEvent event;
      synchronized (mLock) {
         event = fragmentEvents.get(key);
      }
      return event;
   }

   @Override
   public void onActivityCreated(Activity activity, Bundle bundle) {
      // The state is recorded before the fragment callbacks are attached; the true flag makes the
      // callbacks cover child fragments as well.
      updateState(System.identityHashCode(activity), ActivityEvent.ActivityCreated.ACTIVITY_CREATED);
      if (activity instanceof FragmentActivity) {
         ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(supportCallbacks, true);
      } else if (frameworkCallbacks != null && Build.VERSION.SDK_INT >= 26) {
         // Framework fragments are tracked only on API 26 and later, and only in activities that
         // are not FragmentActivity.
         activity.getFragmentManager().registerFragmentLifecycleCallbacks(frameworkCallbacks, true);
      }
   }

   @Override
   public void onActivityStarted(Activity activity) {
      updateState(System.identityHashCode(activity), ActivityEvent.ActivityStarted.ACTIVITY_STARTED);
   }

   @Override
   public void onActivityResumed(Activity activity) {
      updateState(System.identityHashCode(activity), ActivityEvent.ActivityResumed.ACTIVITY_RESUMED);
   }

   @Override
   public void onActivityPaused(Activity activity) {
      updateState(System.identityHashCode(activity), ActivityEvent.ActivityPaused.ACTIVITY_PAUSED);
   }

   @Override
   public void onActivityStopped(Activity activity) {
      updateState(System.identityHashCode(activity), ActivityEvent.ActivityStopped.ACTIVITY_STOPPED);
   }

   /**
    * Saving instance state leaves the stored event unchanged.
    */
   @Override
   public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
   }

   @Override
   public void onActivityDestroyed(Activity activity) {
      // Detaching the fragment callbacks is posted to BusyManager rather than done here; the same
      // instanceof and API checks as in onActivityCreated pick the matching unregister task.
      updateState(System.identityHashCode(activity), ActivityEvent.ActivityDestroyed.ACTIVITY_DESTROYED);
      if (activity instanceof FragmentActivity) {
         BusyManager.INSTANCE.postFunction(new UnregisterSupportCallbacks(activity));
      } else if (frameworkCallbacks != null && Build.VERSION.SDK_INT >= 26) {
         BusyManager.INSTANCE.postFunction(new UnregisterFrameworkCallbacks(activity));
      }
   }

   static {
      supportCallbacks = new SupportFragmentCallbacks();
      // The framework fragment lifecycle callbacks exist from API 26 on.
      frameworkCallbacks = Build.VERSION.SDK_INT >= 26 ? new FrameworkFragmentCallbacks() : null;
   }
}

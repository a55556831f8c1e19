/*
 * Holds the shared state of one flow run: a lazily created map of int-keyed values, stages queued
 * per id until chain links them, and ids of BusyManager tasks to cancel. It also keeps child
 * requests, a ready flag and a listener. cancel marks the request once, cancels its pending
 * BusyManager tasks and its children, then calls notifyListener, which passes the cancelled flag
 * to the listener and returns early once notified is set.
 */
package com.sysatro.chain;

import android.util.Log;
import android.util.SparseArray;

import com.sysatro.async.BusyManager;
import com.sysatro.async.BusyTask;
import com.sysatro.cache.RequestManager;
import com.sysatro.lifecycle.Lifecycle;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

public final class FlowRequest {

  /**
   * An id from TaskChain.Companion.nextId, used as the key under which appendLog keeps its list of
   * stack traces in the values map.
   */
  private final int logKey;
  /**
   * Another id from nextId. It is used when chain gets a null TaskChain, and FlowContext.enqueue
   * uses it when the idSupplier returns null.
   */
  private final int fallbackId;
  private Object value;
  private SparseArray<ArrayList<TaskChain<?, ?>>> stagesById;
  private Function0<Integer> idSupplier;
  private Lifecycle scope;
  private BusyTask component;
  private HashMap<Integer, Object> values;
  private Function1<? super Boolean, Unit> listener;
  private boolean notified;
  private boolean cancelled;
  private boolean finished;
  private boolean ready;
  /**
   * Ids of BusyManager tasks to cancel with this request. The list is also the lock that orders
   * addPending against cancel.
   */
  private final ArrayList<Integer> pendingIds;
  private final SparseArray<FlowRequest> children;


  public final int getFallbackId() {
    return this.fallbackId;
  }


  public final Object getValue() {
    return this.value;
  }

  public final void setValue(Object value) {
    this.value = value;
  }

  public final SparseArray<ArrayList<TaskChain<?, ?>>> getStagesById() {
    return this.stagesById;
  }

  public final Function0<Integer> getIdSupplier() {
    return this.idSupplier;
  }

  public final void setIdSupplier(Function0<Integer> idSupplier) {
    this.idSupplier = idSupplier;
  }

  public final Lifecycle getScope() {
    return this.scope;
  }

  public final void setScope(Lifecycle scope) {
    this.scope = scope;
  }

  public final boolean isFinished() {
    return this.finished;
  }

  public final void setFinished(boolean finished) {
    this.finished = finished;
  }


  public final BusyTask getComponent() {
    return this.component;
  }

  public final void setComponent(BusyTask component) {
    this.component = component;
  }


  public final boolean isReady() {
    return this.ready;
  }

  public final void setReady(boolean ready) {
    this.ready = ready;
  }

  public final Function1<Boolean, Unit> getListener() {
    return (Function1<Boolean, Unit>) this.listener;
  }

  public final void setListener(Function1<? super Boolean, Unit> listener) {
    this.listener = listener;
  }

  public final boolean isCanceled() {
    return this.cancelled;
  }

  public final void cancel() {
    // The unlocked check skips the work when the request is already cancelled. The second check
    // inside the lock makes sure only one caller collects the ids.
    if (this.cancelled)
      return;

    ArrayList<Integer> cancelIds = null;
    synchronized (pendingIds) {
      if (this.cancelled) {
        return;
      }
      this.cancelled = true;
      if (!this.pendingIds.isEmpty()) {
        cancelIds = new ArrayList<>(this.pendingIds);
      }
      this.pendingIds.clear();
    }

    // The ids are copied out and the BusyManager calls are made after the lock is released, so
    // cancelTask never runs while pendingIds is held.
    if (cancelIds != null) {
      for (Integer requestId : cancelIds) {
        BusyManager.INSTANCE.cancelTask(requestId);
      }
    }

    synchronized (children) {
      int size = children.size();
      for (int i = 0; i < size; i++) {
        children.valueAt(i).cancel();
      }
      children.clear();
    }
    // The listener is called after the tasks and children are cancelled and receives true, since
    // cancelled is set by now.
    notifyListener();
  }

  public final void notifyListener() {
    if (this.notified)
      return;
    this.notified = true;
    Function1<? super Boolean, Unit> listener = this.listener;
    if (listener != null)
      listener.invoke(this.isCanceled());
  }

  public final void addPending(int requestId) {
    boolean cancelCurrent;
    synchronized (pendingIds) {
      // A duplicate id is not added twice. Once the request is cancelled, no id is stored at all.
      if (!this.cancelled && !this.pendingIds.contains(requestId)) {
        this.pendingIds.add(requestId);
      }
      cancelCurrent = this.cancelled;
    }

    // An id registered after cancel ran is cancelled at once, because cancel has already emptied
    // the list and will not see it.
    if (cancelCurrent) {
        BusyManager.INSTANCE.cancelTask(requestId);
    }
  }

  public final void removePending(int requestId) {
    synchronized (pendingIds) {
      // Integer.valueOf makes this remove(Object), which drops the matching id; remove(int) would
      // treat the id as a list index.
      this.pendingIds.remove(Integer.valueOf(requestId));
    }
  }

  /**
   * The map is created under the lock on this and checked again inside, so concurrent first calls
   * to put get the same map.
   */
  private final HashMap<Integer, Object> lazyValues() {
    HashMap<Integer, Object> map = this.values;
    if (map == null) {
      synchronized (this) {
        if (this.values == null) {
          this.values = new HashMap<>();
        }
        map = this.values;
        if (map == null) {
          Intrinsics.throwNpe();
        }
      }
    }
    return map;
  }

  public final <V> void put(int k, V v) {
    HashMap<Integer, Object> locked = this.lazyValues();
    synchronized (locked) {
      locked.put(k, v);
    }
  }

  public final <V> V get(int k) {
    HashMap<Integer, Object> map = this.values;
    // get and remove do not create the map; before the first put they just return null.
    if (map == null)
      return null;

    synchronized (map) {
      Object stored = map.get(k);
      // The cast to V is unchecked; a caller asking for the wrong type fails where the value is
      // used, not here.
      return (V)(stored instanceof Object ? stored : null);
    }
  }

  public final Object remove(int k) {
    HashMap<Integer, Object> map = this.values;
    if (map == null)
      return null;
    synchronized (map) {
      return map.remove(k);
    }
  }

  /**
   * Links the stages queued under c's id, or under fallbackId when c is null, and returns the
   * first one. For example, with [A, B] queued and c given, the loop sets B.next = c and then
   * A.next = B, and A is returned. The entry is then removed, so a second call returns c. With
   * nothing queued, c comes back as it is.
   */
  public final TaskChain<?, ?> chain(TaskChain<?, ?> c) {
    int id = c != null ? c.getId() : this.fallbackId;
    ArrayList<TaskChain<?, ?>> list = this.stagesById.get(id);
    if (list != null && list.size() > 0) {
      // link the queued stages in order, the last one pointing at c
      TaskChain<?, ?> next = c;
      ListIterator<TaskChain<?, ?>> i = list.listIterator(list.size());

      while (i.hasPrevious()) {
        TaskChain<?, ?> prev = i.previous();
        prev.next = next;
        next = prev;
      }

      this.stagesById.remove(id);
      return list.get(0);
    }

    return c;
  }

  public final void logCaller() {
    if (RequestManager.INSTANCE.isDebug()) {
        // A new Throwable records the current call stack, and it is saved only when RequestManager
        // is in debug mode.
        String stackTraceString = Log.getStackTraceString(new Throwable());
        Intrinsics.checkExpressionValueIsNotNull(stackTraceString, "Log.getStackTraceString(Throwable())");
        appendLog(stackTraceString);
    }
  }

  public final void appendLog(String stack) {
    Intrinsics.checkParameterIsNotNull(stack, "stack");
    ArrayList<String> arrayList = (ArrayList<String>)get(logKey);
    // The first call creates the list and stores it under logKey; later calls add to the same
    // list.
    if (arrayList == null) {
      arrayList =  new ArrayList();
      put(logKey, arrayList);
    }
    arrayList.add(stack);
  }

  public FlowRequest() {
    // Two calls to nextId give logKey and fallbackId separate values.
    this.logKey      = TaskChain.Companion.nextId();
    this.fallbackId  = TaskChain.Companion.nextId();
    this.stagesById = new SparseArray<>();
    this.pendingIds = new ArrayList<>();
    this.children = new SparseArray<>();
  }
}

/*
 * Gives stage code a handle on one FlowRequest. Cancelling, the ready flag and the int-keyed
 * values are passed straight to the request. then and enqueue queue a TaskChain in the request's
 * stagesById under the id that the request's idSupplier returns, where FlowRequest.chain later
 * links the queued stages in order.
 */
package com.sysatro.chain;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public class FlowContext<R> {

  private final FlowRequest task;

  public final FlowRequest getTask() {
    return task;
  }

  public final void cancel() {
    task.cancel();
  }

  public final boolean isCanceled() {
    return task.isCanceled();
  }

  public final <V> void put(int k, V v) {
    this.task.put(k, v);
  }

  public final void markReady() {
    this.task.setReady(true);
  }

  public final void markNotReady() {
    this.task.setReady(false);
  }

  public final boolean isReady() {
    return this.task.isReady();
  }

  public final <V> V get(int k) {
    return this.task.get(k);
  }

  public final Object remove(int k) {
    return this.task.remove(k);
  }

  public final FlowContext<R> then(TaskChain<? super R, R> stage) {
    Intrinsics.checkParameterIsNotNull(stage, "i");
    this.enqueue(stage);
    // Returning this lets several stages be queued in one expression.
    return this;
  }

  public final TaskChain<R, R> enqueue(TaskChain<? super R, R> stage) {
    Intrinsics.checkParameterIsNotNull(stage, "i");
    FlowRequest request = this.task;
    Function0<Integer> idSupplier = request.getIdSupplier();
    // With no idSupplier set, the stage is not recorded anywhere, yet it is still returned.
    if (idSupplier != null) {
      Integer suppliedId = idSupplier.invoke();
      // If the supplier returns null, the stage goes under the request's fallbackId, the same id
      // chain uses when it is given no TaskChain.
      int taskTag = suppliedId != null ? suppliedId : request.getFallbackId();
      ArrayList<TaskChain<?, ?>> list =
          request.getStagesById().get(taskTag);
      if (list == null) {
        list = new ArrayList<>();
        request.getStagesById().put(taskTag, list);
      }
      list.add(stage);
    }
    // Unchecked cast: the stage is returned as a TaskChain<R, R> without any check on its input
    // type.
    return (TaskChain<R, R>)stage;
  }

  public FlowContext(FlowRequest task) {
    Intrinsics.checkParameterIsNotNull(task, "data");
    this.task = task;
  }
}

/*
 * Acts as a TaskChain stage whose doTask passes the request through transformFlow and findNext
 * instead of running a function. linkTo copies its task builder (rebuilt through
 * build().toBuilder()) and its post task onto the chain c.
 */
package com.sysatro.chain;

import com.sysatro.async.BusyTask;
import kotlin.jvm.internal.Intrinsics;

public final class FlowStage<T, R> extends TaskChain<T, R> implements Linkable {

  @Override
  protected TaskChain<?, ?> doTask(FlowRequest data) {
    Intrinsics.checkParameterIsNotNull(data, "data");
  return findNext(transformFlow(data));
  }

  @Override
  public void linkTo(TaskChain<?, ?> c) {
    Intrinsics.checkParameterIsNotNull(c, "c");
    BusyTask.BusyTaskBuilder taskBuilder;
    BusyTask.BusyTaskBuilder it = getTaskBuilder();

    // A missing builder leaves c with a null builder rather than failing.
    if (it != null) {
      taskBuilder = it.build().toBuilder();
    } else {
      taskBuilder = null;
    }
    c.setTaskBuilder(taskBuilder);
    c.setPostTask(getPostTask());
  }



  public FlowStage() {
    super(StageFunction.INSTANCE);
  }
}

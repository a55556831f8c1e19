package com.sysatro.chain;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Adapts a one-argument block to the two-argument stage form, ignoring the context.
 */
final class PipelineBlock extends Lambda implements Function2 {

  final Function1 block;

  @Override
  public Object invoke(Object p1, Object p2) {
    return call((FlowContext)p1, p2);
  }

  public final Object call(FlowContext<?> context, Object r) {
    Intrinsics.checkParameterIsNotNull(context, "<anonymous parameter 0>");
    // The context is checked for null but never passed on; only r reaches the block.
    return block.invoke(r);
  }

  PipelineBlock(Function1 block) {
    super(2);
    this.block = block;
  }
}

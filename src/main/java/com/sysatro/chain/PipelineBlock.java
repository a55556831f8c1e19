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
  public Object invoke(Object context, Object value) {
    return call((FlowContext)context, value);
  }

  public final Object call(FlowContext<?> context, Object value) {
    Intrinsics.checkParameterIsNotNull(context, "<anonymous parameter 0>");
    // The context is checked for null but never passed on; only value reaches the block.
    return block.invoke(value);
  }

  PipelineBlock(Function1 block) {
    super(2);
    this.block = block;
  }
}

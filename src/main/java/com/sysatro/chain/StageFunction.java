/*
 * A single shared two-argument function that FlowStage passes to the TaskChain constructor. apply
 * returns no value: after the context check it ends in Intrinsics.throwNpe.
 */
package com.sysatro.chain;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class StageFunction extends Lambda implements Function2 {

  public static final StageFunction INSTANCE = new StageFunction();

  public final Void apply(FlowContext<?> context, Object value) {
    Intrinsics.checkParameterIsNotNull(context, "<anonymous parameter 0>");
    // always throws NullPointerException
    Intrinsics.throwNpe();
    return null;
  }

  @Override
  public Object invoke(Object context, Object value) {
    return apply((FlowContext)context, value);
  }

  StageFunction() {
    super(2);
  }
}

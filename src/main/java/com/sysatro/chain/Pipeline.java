/*
 * Builds a chain of stages from a fixed root while collecting SkipChain stages that must end at
 * the same final stage. map and mapWithContext each return a new Pipeline whose root chain has one
 * more stage, and they carry the skips forward. run points every skip at the final chain c and
 * returns the root mapped onto c.
 */
package com.sysatro.chain;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class Pipeline<T, R, S> {

  private final TaskChain<T, R> root;
  private final ArrayList<SkipChain<?, S>> skips;

  public Pipeline(TaskChain<? super T, R> root) {
    Intrinsics.checkParameterIsNotNull(root, "root");
    this.root  = (TaskChain<T, R>)root;
    this.skips = new ArrayList();
  }

  public final void addSkip(SkipChain<?, S> skip) {
    Intrinsics.checkParameterIsNotNull(skip, "skip");
    this.skips.add(skip);
  }

  public final TaskChain<T, S> run(TaskChain<? super R, S> c) {
    Intrinsics.checkParameterIsNotNull(c, "c");
    Iterator<?> iterator = skips.iterator();
    // Every skip gets c as its next stage before the main chain is closed, so skipping stages and
    // the normal path end at the same place.
    while (iterator.hasNext())
      ((SkipChain)iterator.next()).setNext(c);
    return root.map(c);
  }

  public final TaskChain<T, S> runBlock(Function1<? super R, ? extends S> block) {
    Intrinsics.checkParameterIsNotNull(block, "block");
    // PipelineBlock adapts a one-argument block to the two-argument form TaskChain takes; the
    // FlowContext argument is dropped.
    return run(new TaskChain<>(new PipelineBlock(block)));
  }

  public final <N> Pipeline<T, N, S> map(TaskChain<? super R, N> c) {
    Intrinsics.checkParameterIsNotNull(c, "c");
    Pipeline<T, N, S> next = new Pipeline<>(root.map(c));
    // Skips added to this pipeline are copied into the new one, so a later run still reaches them.
    next.skips.addAll(this.skips);
    return next;
  }

  public final <N> Pipeline<T, N, S> mapWithContext(Function2<? super FlowContext<N>, ? super R, ? extends N> block) {
    Intrinsics.checkParameterIsNotNull(block, "block");
    return map(new TaskChain<>(block));
  }
}

/*
 * Static helpers that adjust a request's builder or flag and return the same request, so calls can
 * be chained. The thread helpers and bindLifecycle go through builder(), which creates a builder
 * if none exists; after any of them, callTask no longer returns null merely for lack of a builder.
 */
package com.sysatro.for_.request;

import com.sysatro.async.BusyTask.BusyTaskBuilder;
import com.sysatro.async.BusyTask.ExecPolicy;
import com.sysatro.lifecycle.Lifecycle;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RequestExtensionsKt {
   /**
    * Selects the policy that callTask's default branch checks, where being on the main thread
    * forces posting.
    */
   public static final <T extends BaseRequest> T lightThread(T request) {
      request.builder().setTaskType(ExecPolicy.LIGHT);
      return request;
   }

   public static final <T extends BaseRequest> T mainThread(T request) {
      request.builder().setTaskType(ExecPolicy.MAIN);
      return request;
   }

   public static final <T extends BaseRequest> T logicThread(T request) {
      request.builder().setTaskType(ExecPolicy.LOGIC);
      return request;
   }

   /**
    * The block's return value replaces the stored builder, so a block returning null sends later
    * calls back to running inline.
    */
   public static final <T extends BaseRequest> T configure(T request, Function1<? super BusyTaskBuilder, BusyTaskBuilder> block) {
      BusyTaskBuilder builder = request.builder();
      request.setTaskBuilder(block.invoke(builder));
      return request;
   }

   public static final <T extends BaseRequest> T bindLifecycle(T request, Lifecycle lifecycle) {

       // Puts the lifecycle on the builder; callTask then posts the task unless the lifecycle's
       // state is INITIALIZED2.
       final class LifecycleBinding extends Lambda implements Function1 {
           final Lifecycle lifecycle;

           public final BusyTaskBuilder apply(BusyTaskBuilder builder) {
               return builder.setStateMachine(lifecycle);
           }

           LifecycleBinding(Lifecycle lifecycle) {
               super(1);
               this.lifecycle = lifecycle;
           }

           @Override
           public Object invoke(Object receiver) {
               return apply((BusyTaskBuilder) receiver);
           }
       }
       return (T) configure(request, new LifecycleBinding(lifecycle));
   }

   /**
    * Only sets the flag; it creates no builder, so without one the callback still runs inline.
    */
   public static final <T extends BaseRequest> T postTask(T request) {
      request.setPostTask(true);
      return request;
   }
}

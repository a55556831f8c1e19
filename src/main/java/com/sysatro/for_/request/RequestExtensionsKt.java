package com.sysatro.for_.request;

import com.sysatro.async.BusyTask.BusyTaskBuilder;
import com.sysatro.async.BusyTask.ExecPolicy;
import com.sysatro.lifecycle.Lifecycle;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RequestExtensionsKt {
   /**
    * Each thread helper forces a builder to exist, moving the request off the default inline path,
    * then sets its policy.
    */
   public static final <T extends BaseRequest> T lightThread(T receiver$0) {
      receiver$0.builder().setTaskType(ExecPolicy.LIGHT);
      return receiver$0;
   }

   public static final <T extends BaseRequest> T mainThread(T receiver$0) {
      receiver$0.builder().setTaskType(ExecPolicy.MAIN);
      return receiver$0;
   }

   public static final <T extends BaseRequest> T logicThread(T receiver$0) {
      receiver$0.builder().setTaskType(ExecPolicy.LOGIC);
      return receiver$0;
   }

   /**
    * The builder returned by the block replaces the stored one, so the block may return a
    * different builder.
    */
   public static final <T extends BaseRequest> T configure(T receiver$0, Function1<? super BusyTaskBuilder, BusyTaskBuilder> block) {
      BusyTaskBuilder builder = receiver$0.builder();
      receiver$0.setTaskBuilder(block.invoke(builder));
      return receiver$0;
   }

   /**
    * A lifecycle that is not Active after activation makes the request always post a task instead
    * of running inline.
    */
   public static final <T extends BaseRequest> T bindLifecycle(T receiver$0, Lifecycle lifecycle) {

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
       return (T) configure(receiver$0, new LifecycleBinding(lifecycle));
   }

   /**
    * Forces posting even when the caller is already on the right thread.
    */
   public static final <T extends BaseRequest> T postTask(T receiver$0) {
      receiver$0.setPostTask(true);
      return receiver$0;
   }
}

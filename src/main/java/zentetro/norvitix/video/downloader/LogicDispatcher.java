/*
 * Coroutine dispatcher backed by a fixed pool of one thread, so the blocks dispatched to it run
 * one after another, in the order they were submitted, off the caller's thread.
 */
package zentetro.norvitix.video.downloader;

import kotlin.coroutines.CoroutineContext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;

/**
 * Coroutine dispatcher that runs its blocks on a single "LogicScheduler" worker thread.
 */
public final class LogicDispatcher extends ExecutorCoroutineDispatcher {

   public static final LogicDispatcher INSTANCE = new LogicDispatcher();

   private static final ExecutorService executor;

   private LogicDispatcher() {
   }

   public ExecutorService getExecutor() {
      return executor;
   }

   @Override
   public void dispatch(CoroutineContext context, Runnable block) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(block, "block");
      try {
         // A block the executor rejects is dropped without running.
         getExecutor().execute(block);
      } catch (RejectedExecutionException ignored) {
      }
   }

   @Override
   public void close() {
      // Always throws, so the shared executor can't be shut down through this dispatcher.
      throw new IllegalStateException("Close cannot be invoked on LogicScheduler".toString());
   }

   static {
      // Threads come from WorkerThreadFactory, which gives them their LogicScheduler worker names.
      ExecutorService it = Executors.newFixedThreadPool(1, (ThreadFactory) WorkerThreadFactory.INSTANCE);
      Intrinsics.checkNotNullExpressionValue(it, "Executors.newFixedThread\u2026ncrementAndGet()}\")\n    }");
      executor = it;
   }

}

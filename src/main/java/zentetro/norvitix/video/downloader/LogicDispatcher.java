package zentetro.norvitix.video.downloader;

import if_.int_.byte_;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

import if_.byte_.if_.long_;

import kotlinx.coroutines.r;

/**
 * Coroutine dispatcher that runs its blocks on a single "LogicScheduler" worker thread.
 */
public final class LogicDispatcher extends r {

   /**
    * There is one shared instance, and it is backed by a single thread, so blocks dispatched here
    * run one at a time in submission order.
    */
   public static final LogicDispatcher INSTANCE = new LogicDispatcher();

   private static final ExecutorService executor;

   private LogicDispatcher() {
   }

   public ExecutorService getExecutor() {
      return executor;
   }

   @Override
   public void dispatch(byte_ context, Runnable block) {
      long_.this__3(context, "context");
      long_.this__3(block, "block");
      // A block the executor rejects is dropped silently and never runs.
      try {
         getExecutor().execute(block);
      } catch (RejectedExecutionException ignored) {
      }
   }

   @Override
   public void close() {
      // The executor is process-wide and shared, so closing it is refused.
      throw new IllegalStateException("Close cannot be invoked on LogicScheduler".toString());
   }

   static {
      ExecutorService it = Executors.newFixedThreadPool(1, (ThreadFactory) WorkerThreadFactory.INSTANCE);
      long_.goto__3(it, "Executors.newFixedThread\u2026ncrementAndGet()}\")\n    }");
      executor = it;
   }

}

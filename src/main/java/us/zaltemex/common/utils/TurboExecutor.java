/*
 * Runs background tasks on one shared thread pool, either directly through execute or one at a
 * time through executeSerial. The serial executor queues wrapped tasks and hands them to the pool
 * one by one, and each finished task schedules the next. The pool's rejection handler keeps the
 * chain's pending task from being dropped.
 */
package us.zaltemex.common.utils;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TurboExecutor {

  private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
  /**
   * Core size stays between 2 and 4: 8 CPUs give min(7, 4) = 4, and 2 CPUs give max(2, 1) = 2. The
   * maximum is 8 * 2 + 1 = 17 for 8 CPUs.
   */
  private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
  private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

  private static final int QUEUE_CAPACITY = 128;

  private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
      return new Thread(r, "turbo #" + threadNumber.getAndIncrement());
    }
  };

  /**
   * The queue is bounded to 128, so threads above core size start only once the queue is full.
   */
  private static final BlockingQueue<Runnable> POOL_WORK_QUEUE =
      new LinkedBlockingQueue<>(QUEUE_CAPACITY);

  /**
   * When queue and pool are both full, the oldest queued task is dropped and the new one is
   * retried, unless the oldest is the pending serial task; then the new task runs on the caller.
   */
  private static final RejectedExecutionHandler REJECTED_HANDLER = new ThreadPoolExecutor.DiscardOldestPolicy() {
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
      Runnable oldest = e.getQueue().peek();
      // Dropping the queued serial task would leave active non-null, so execute would never call
      // scheduleNext again and the serial chain would stop.
      if (oldest != null && oldest == ((SerialExecutor) TurboExecutor.SERIAL_EXECUTOR).active) {
        if (!e.isShutdown()) {
          r.run();
        }
        return;
      }
      super.rejectedExecution(r, e);

    }
  };

  public static final Executor THREAD_POOL_EXECUTOR;
  public static final Executor SERIAL_EXECUTOR;

  private static volatile Executor sDefaultExecutor;

  static {
    ThreadPoolExecutor pool =
        new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30L, TimeUnit.SECONDS,
            POOL_WORK_QUEUE, THREAD_FACTORY
            , REJECTED_HANDLER
        );
    // Core threads also end after 30 idle seconds.
    pool.allowCoreThreadTimeOut(true);
    THREAD_POOL_EXECUTOR = pool;
    SERIAL_EXECUTOR = new SerialExecutor();
    sDefaultExecutor = SERIAL_EXECUTOR;
  }

  /**
   * An {@link Executor} that ensures that only one task at a time is executed.
   */
  private static class SerialExecutor implements Executor {

    final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    volatile Runnable active;

    @Override
    public synchronized void execute(final Runnable runnable) {
      tasks.offer(new Runnable() {

        @Override
        public void run() {
          try {
            runnable.run();
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            // Runs in finally, so the chain advances even when a task throws.
            scheduleNext();
          }
        }
      });
      // Starts the chain only when nothing is running; otherwise the running task's finally picks
      // up this one.
      if (active == null) {
        scheduleNext();
      }
    }

    protected synchronized void scheduleNext() {
      if ((active = tasks.poll()) != null) {
        TurboExecutor.THREAD_POOL_EXECUTOR.execute(active);
      }
    }
  }

  public static void executeSerial(Runnable runnable) {
      sDefaultExecutor.execute(runnable);
  }

  public static void execute(Runnable runnable) {
      TurboExecutor.THREAD_POOL_EXECUTOR.execute(runnable);
  }
}

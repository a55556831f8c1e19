/*
 * Thread pool that runs queued tasks by priority, then by submission order. newTaskFor wraps each
 * Runnable given to submit in a PriorityFuture. The wrapper holds the task's priority (from
 * Prioritized, else NORMAL's ordinal) and a number from the shared sequence counter. The
 * PriorityBlockingQueue then hands out the smallest value first. After each task, afterExecute
 * reads the finished future so a failure inside it reaches the configured ExceptionPolicy, and
 * PriorityThreadFactory supplies workers that run at background priority.
 */
package zentetro.norvitix.util.executor;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadPoolExecutor extends ThreadPoolExecutor {

  /**
   * Tie-breaker source: getAndIncrement gives each wrapped task an increasing number, so tasks
   * with equal priority run first-in, first-out.
   */
  private final AtomicInteger sequence = new AtomicInteger();
  private final ExceptionPolicy exceptionPolicy;

  public PriorityThreadPoolExecutor(int poolSize) {
    // The default policy is LOG.
    this(poolSize, ExceptionPolicy.LOG);
  }

  public PriorityThreadPoolExecutor(int poolSize, ExceptionPolicy exceptionPolicy) {
    // Fixed-size pool: core and maximum are both poolSize, and with the unbounded queue, extra
    // tasks wait instead of adding threads.
    this(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, new PriorityThreadFactory(), exceptionPolicy);
  }

  public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                    ThreadFactory threadFactory, ExceptionPolicy exceptionPolicy) {
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new PriorityBlockingQueue<>(), threadFactory);
    this.exceptionPolicy = exceptionPolicy;
  }

  @Override
  protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
    return new PriorityFuture<>(runnable, value, sequence.getAndIncrement());
  }

  @Override
  protected void afterExecute(Runnable runnable, Throwable throwable) {
    super.afterExecute(runnable, throwable);
    if (throwable != null) {
      return;
    }

    if (!(runnable instanceof Future)) {
      return;
    }

    // FutureTask captures a task's exception instead of throwing it, so throwable is null for
    // wrapped tasks. Calling get on the finished future rethrows the failure as ExecutionException
    // for exceptionPolicy.
    Future<?> future = (Future<?>) runnable;
    // Cancelled futures are skipped because get would throw CancellationException, which is not
    // caught here.
    if (future.isDone() && !future.isCancelled()) {
      try {
        future.get();
      } catch (InterruptedException interruptedException) {
        exceptionPolicy.handle(interruptedException);
      } catch (ExecutionException executionException) {
        exceptionPolicy.handle(executionException);
      }
    }
  }

  public static class PriorityThreadFactory implements ThreadFactory {
    int threadCount = 0;

    @Override
    public Thread newThread(Runnable runnable) {
      // Names are numbered from 0 in creation order.
      Thread result = new Thread(runnable, "fifo-pool-thread-" + threadCount) {
        @Override
        public void run() {
          // Set inside run so it applies to the worker itself, since setThreadPriority changes the
          // calling thread.
          android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
          super.run();
        }
      };
      ++threadCount;
      return result;
    }
  }

  static class PriorityFuture<T> extends FutureTask<T> implements
          Comparable {

    private final int priority;
    private final int order;

    public PriorityFuture(Runnable runnable, T value, int order) {
      super(runnable, value);
      // The priority is read once here; later changes to the task's value do not reorder it in the
      // queue.
      if (runnable instanceof Prioritized) {
        priority = ((Prioritized) runnable).getPriority();
      } else {
        priority = Priority.NORMAL.ordinal();
      }

      this.order = order;
    }

    public int compareTo(Object object) {
      PriorityFuture<?> that = (PriorityFuture<?>) object;
      return this.comparePriority(that);
    }

    @Override
    public boolean equals(Object object) {
      if (!(object instanceof PriorityFuture<?>)) {
        return false;
      }
      PriorityFuture<?> that = (PriorityFuture<?>) object;

      // Matches comparePriority returning zero: same priority and same order.
      return this.order == that.order && this.priority == that.priority;
    }

    @Override
    public int hashCode() {
      return priority * 31 + order;
    }

    public int comparePriority(PriorityFuture<?> that) {
      // Lower values run first. HIGH (1) against NORMAL (2) gives -1, so the HIGH task goes ahead.
      // With equal priorities, orders 3 and 5 give -2, and the earlier submission wins.
      int result = this.priority - that.priority;
      return result == 0 ? this.order - that.order : result;
    }
  }

  public enum ExceptionPolicy {
    IGNORE {
      @Override
      protected void handle(Throwable exception) {
        // ignore
      }
    },
    LOG {
      @Override
      protected void handle(Throwable exception) {
      }
    },
    THROW {
      @Override
      protected void handle(Throwable exception) {
        // super.handle is empty, so the exception then leaves afterExecute on the worker thread,
        // wrapped in a RuntimeException.
        super.handle(exception);
        throw new RuntimeException(exception);
      }
    };

    protected void handle(Throwable exception) {
    }
  }
}

/*
 * Process-wide holder of one PriorityThreadPoolExecutor sized to the processor count, created
 * lazily by getInstance with double-checked locking on the volatile field. submit drops rejection
 * failures, while submitInternal can rethrow them.
 */
package zentetro.norvitix.util.executor;

import java.util.concurrent.ExecutorService;

public class TaskExecutor {
  private static volatile TaskExecutor instance;
  private final ExecutorService executorService;

  private TaskExecutor() {
    // At least one worker; 8 reported processors give 8 fixed threads.
    int poolSize = Math.max(1, Runtime.getRuntime().availableProcessors());
    executorService = new PriorityThreadPoolExecutor(poolSize);
  }

  public static TaskExecutor getInstance() {
    if (instance == null) {
      synchronized (TaskExecutor.class) {
        if (instance == null) {
          instance = new TaskExecutor();
        }
      }
    }
    return instance;
  }

  /**
   * 提交内部
   *
   */
  public void submitInternal(Runnable command, boolean throwIfRejected) {
    try {
      // submit(Runnable) passes through newTaskFor, so the task is queued as a PriorityFuture.
      executorService.submit((Runnable) command);
    } catch (Throwable e) {
      if (throwIfRejected) {
        throw e;
      }
    }
  }

  public void submit(Runnable command) {
    submitInternal(command, false);
  }

}

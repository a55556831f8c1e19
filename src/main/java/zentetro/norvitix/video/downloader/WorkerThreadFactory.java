/*
 * Thread factory that names each thread with the LogicScheduler-worker- prefix and a number, so
 * the dispatcher's thread is easy to spot in thread dumps.
 */
package zentetro.norvitix.video.downloader;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates the named worker threads used by {@link LogicDispatcher}.
 */
final class WorkerThreadFactory implements ThreadFactory {
    public static final WorkerThreadFactory INSTANCE = new WorkerThreadFactory();

    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "LogicScheduler-worker-" + new AtomicInteger().incrementAndGet());
    }
}

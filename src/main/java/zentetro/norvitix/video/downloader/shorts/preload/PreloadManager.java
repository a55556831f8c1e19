/*
 * Warms the video cache ahead of playback. preload records one PreloadTask per URL in the main or
 * other insertion-ordered map and, unless that group is paused, submits it to a shared executor
 * that streams the start of the file through the caching proxy. cancelTasks pauses a group and
 * flags tasks on one side of a position. resumeTasks re-enables the group and resubmits uncached
 * tasks on the other side. getProxyUrl cancels a URL's task and returns the proxy address only
 * when isCached sees enough stored data. The maps and flags are plain fields with no locking.
 */
package zentetro.norvitix.video.downloader.shorts.preload;

import android.content.Context;

import com.video.cache.HttpProxyCacheServer;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PreloadManager {

    private static PreloadManager instance;

    private HttpProxyCacheServer cache;
    /**
     * Keyed by URL, so preloading the same URL again replaces the map entry. The earlier task
     * object may still be running.
     */
    private LinkedHashMap<String, PreloadTask> mainTasks = new LinkedHashMap<>();
    private LinkedHashMap<String, PreloadTask> otherTasks = new LinkedHashMap<>();
    /**
     * When a flag is false, preload still records new tasks for that group but does not submit
     * them.
     */
    private boolean mainEnabled = true;
    private boolean otherEnabled = true;

    /**
     * A fallback pool, built lazily by the rejection handler: 5 fixed threads with an unbounded
     * queue, whose core threads exit after 3 s idle.
     */
    private static ThreadPoolExecutor executor;
    private static LinkedBlockingQueue<Runnable> taskQueue;
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "PreloadManager #" + threadCount.getAndIncrement());
        }
    };


    private static final RejectedExecutionHandler rejectionHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor ex) {
            // Locks on the single handler instance, so concurrent rejections create the fallback
            // pool only once.
            synchronized (this) {
                if (executor == null) {
                    taskQueue = new LinkedBlockingQueue<>();
                    executor = new ThreadPoolExecutor(
                            5, 5, 3L, TimeUnit.SECONDS,
                            taskQueue,
                            threadFactory);
                    executor.allowCoreThreadTimeOut(true);
                }
            }
            executor.execute(r);
        }
    };

    public static final ExecutorService preloadExecutor;

    static {
        // The SynchronousQueue hands each task straight to a thread, up to 20. Further submissions
        // are rejected into the fallback pool. Example: 25 tasks at once run 20 here and queue 5
        // there.
        preloadExecutor = new ThreadPoolExecutor(
                1, 20, 3L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), threadFactory);
        ((ThreadPoolExecutor) preloadExecutor).setRejectedExecutionHandler(rejectionHandler);
    }

    private PreloadManager(Context context) {
        cache = VideoCacheHolder.getCache(context);
    }

    public static PreloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    // Holds the application context, so the singleton does not keep an Activity
                    // alive.
                    instance = new PreloadManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    /**
     * 预加载
     *
     * @param url       视频地址
     * @param position  位置
     * @param isMain    是否为主任务
     */
    public void preload(String url, int position, boolean isMain) {
        // An already cached URL gets no task, so a later getProxyUrl finds nothing to cancel.
        if (isCached(url)) {
            return;
        }
        PreloadTask task = new PreloadTask();
        task.url = url;
        task.mPosition = position;
        task.cache = cache;
        // The task is stored even when its group is paused, so resumeTasks can submit it later.
        if (isMain) {
            mainTasks.put(url, task);

        } else {
            otherTasks.put(url, task);

        }
        if (isMain) {
            if (!mainEnabled) {
                return;
            }
        } else {
            if (!otherEnabled) {
                return;
            }
        }
        // executeOn ignores a task that is already submitted.
        task.executeOn(preloadExecutor);
    }

    /**
     * 是否缓存过
     */
    private boolean isCached(String url) {
        // A complete cache file under 1024 bytes is deleted and counts as uncached. For example, a
        // 500-byte file is removed and the method returns false.
        File file = cache.getCacheFile(url);
        if (file.exists()) {
            long length = file.length();
            if (length >= 1024) {
                return true;
            } else {
                file.delete();
                return false;
            }
        }

        // A partial download counts only from 1 MiB (1048576 bytes), the same point where
        // PreloadTask stops reading.
        file = cache.getTempCacheFile(url);
        return file.exists() &&
                file.length() >= 1024 * 1024;
    }

    /**
     * 取消任务
     *
     * @param position 位置
     * @param up       是否上滑
     * @param isMain   是否主任务
     */
    public void cancelTasks(int position, boolean up, boolean isMain) {
        // Example: position 5 with up true flags tasks at 5, 6 and 7; with up false it flags 5 and
        // below. Only submitted tasks can be flagged, and a running one stops after its next
        // buffer read.
        if (isMain) {
            mainEnabled = false;
        } else {
            otherEnabled = false;
        }
        LinkedHashMap<String, PreloadTask> tasks;
        if (isMain) {
            tasks = mainTasks;
        } else {
            tasks = otherTasks;
        }
        for (Map.Entry<String, PreloadTask> entry : tasks.entrySet()) {
            PreloadTask task = entry.getValue();
            if (up) {
                if (task.mPosition >= position) {
                    task.cancel();
                }
            } else {
                if (task.mPosition <= position) {
                    task.cancel();
                }
            }
        }
    }

    /**
     * 重启取消的任务
     *
     * @param position 位置
     * @param up       是否上滑
     * @param isMain   是否主任务
     */
    public void resumeTasks(int position, boolean up, boolean isMain) {
        // Example: position 5 with up true resubmits uncached tasks at 3 and 4, strictly below 5.
        // A task still marked submitted is skipped by executeOn.
        if (isMain) {
            mainEnabled = true;
        } else {
            otherEnabled = true;
        }
        LinkedHashMap<String, PreloadTask> tasks;
        if (isMain) {
            tasks = mainTasks;
        } else {
            tasks = otherTasks;
        }
        for (Map.Entry<String, PreloadTask> entry : tasks.entrySet()) {
            PreloadTask task = entry.getValue();
            if (up) {
                if (task.mPosition < position && !isCached(task.url)) {
                    task.executeOn(preloadExecutor);
                }
            } else {
                if (task.mPosition > position && !isCached(task.url)) {
                    task.executeOn(preloadExecutor);
                }
            }
        }
    }

    /*
     * 取消所有任务
     * */
    public void cancelAll() {
        // Removes every task from both maps after flagging it. The group flags are left unchanged.
        Iterator<Map.Entry<String, PreloadTask>> iterator = mainTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().getValue().cancel();
            iterator.remove();
        }
        Iterator<Map.Entry<String, PreloadTask>> otherIterator = otherTasks.entrySet().iterator();
        while (otherIterator.hasNext()) {
            otherIterator.next().getValue().cancel();
            otherIterator.remove();
        }

    }

    /**
     * 获取播放地址
     *
     * @param url    视频源url
     * @param isMain 是否主任务
     * @return 已缓存时为代理地址，否则为原地址
     */
    public String getProxyUrl(String url, boolean isMain) {
        LinkedHashMap<String, PreloadTask> tasks;
        if (isMain) {
            tasks = mainTasks;
        } else {
            tasks = otherTasks;
        }
        // Stops any preload for this URL before playback starts using it.
        PreloadTask task = tasks.get(url);
        if (task != null) {
            task.cancel();
        }
        // An uncached URL is returned as is, so playback reads the source directly rather than
        // through the proxy.
        return isCached(url) ? cache.getProxyUrl(url) : url;
    }
}

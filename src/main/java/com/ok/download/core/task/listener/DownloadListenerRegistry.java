package com.ok.download.core.task.listener;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download speed listeners that the application registers: a task's progress goes to each
 * listener in turn until one takes the task; each task keeps its own speed calculator slot.
 */
public final class DownloadListenerRegistry {

    public interface SpeedListener {
        /** True when this listener took the task's progress. */
        boolean onDownloadProgress(DownloadTask task, long increaseBytesPerSecond, SpeedCalculator[] speedCalcs);
    }

    private static final List<SpeedListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final Map<Integer, SpeedCalculator[]> SPEED_CALCS = new ConcurrentHashMap<>();

    private DownloadListenerRegistry() {
    }

    public static void addListener(SpeedListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(SpeedListener listener) {
        LISTENERS.remove(listener);
    }

    /** Hands the task's progress on; false when no listener took it. */
    public static boolean dispatchProgress(DownloadTask task, long increaseBytes) {
        SpeedCalculator[] calcs = SPEED_CALCS.get(task.getId());
        if (calcs == null) {
            calcs = new SpeedCalculator[1];
            SPEED_CALCS.put(task.getId(), calcs);
        }
        for (SpeedListener listener : LISTENERS) {
            if (listener.onDownloadProgress(task, increaseBytes, calcs)) {
                return true;
            }
        }
        return false;
    }

    /** Drops the task's speed slot once the task has ended. */
    public static void taskEnded(DownloadTask task) {
        SPEED_CALCS.remove(task.getId());
    }
}

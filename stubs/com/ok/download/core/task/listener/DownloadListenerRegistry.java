// Stand-in for the progress-listener registry of the OkDownload fork that the code names: keeps the registered speed listeners and hands each task's progress to them.
package com.ok.download.core.task.listener;

import android.util.SparseArray;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DownloadListenerRegistry {

    public interface SpeedListener {
        /** Returns true when the listener handled the task. */
        boolean onDownloadProgress(DownloadTask task, long increaseBytes, SpeedCalculator[] speedCalcs);
    }

    private static final List<SpeedListener> listeners = new CopyOnWriteArrayList<>();
    private static final SparseArray<SpeedCalculator[]> slots = new SparseArray<>();

    private DownloadListenerRegistry() {
    }

    public static void addListener(SpeedListener listener) {
        listeners.add(listener);
    }

    /** Hands the bytes a task fetched since its last report to the listeners, until one handles it. */
    public static boolean dispatchProgress(DownloadTask task, long increaseBytes) {
        SpeedCalculator[] calcs;
        synchronized (slots) {
            calcs = slots.get(task.getId());
            if (calcs == null) {
                calcs = new SpeedCalculator[1];
                slots.put(task.getId(), calcs);
            }
        }
        for (SpeedListener listener : listeners) {
            if (listener.onDownloadProgress(task, increaseBytes, calcs)) {
                return true;
            }
        }
        return false;
    }

    /** Drops the calculators of a task that ended. */
    public static void taskEnd(DownloadTask task) {
        synchronized (slots) {
            slots.remove(task.getId());
        }
    }
}

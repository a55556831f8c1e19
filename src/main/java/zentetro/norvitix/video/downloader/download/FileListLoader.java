/*
 * Loads the storage volume list from DownloadUtils on a background task and caches it for later
 * requests. Callers wait in a pending set. A request made while nothing is cached cancels any
 * running load and starts a new one. When that load finishes, every waiting callback receives the
 * same result and the set is emptied. Once a non-null list is cached, requests are answered
 * immediately.
 */
package zentetro.norvitix.video.downloader.download;

import com.sysatro.async.BackgroundTask;
import com.sysatro.async.BusyManager;

import zentetro.norvitix.video.logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;

public class FileListLoader {
    private static FileListLoader instance;

    public interface Callback {
        void onSuccess(ArrayList<DownloadUtils.DownloadInfo> result);
    }

    private static class LoadTask extends BackgroundTask {
        Callback callback;

        @Override
        protected Object doInBackground(Object[] os) {
            return loadList((Void[]) os);
        }

        @Override
        protected void onPostExecute(Object object) {
            deliverResult((ArrayList<DownloadUtils.DownloadInfo>) object);
        }

        LoadTask(Callback callback) {
            super(new Void[0]);

            this.callback = callback;
        }

        protected ArrayList<DownloadUtils.DownloadInfo> loadList(Void... voids) {
            try {
                return DownloadUtils.getStorageVolumes();
            } catch (Exception e) {
                // A failure yields null, which is stored and delivered. Because requestList only
                // short-circuits on a non-null list, the next request loads again.
                Logger.d("GetSDMemoryTask", e.getMessage());
                return null;
            }
        }

        protected void deliverResult(ArrayList<DownloadUtils.DownloadInfo> mediaList) {
            if (callback != null)
                callback.onSuccess(mediaList);
        }
    }

    public ArrayList<DownloadUtils.DownloadInfo> mediaList = null;
    private LoadTask loadTask;

    /**
     * Being a set, the same callback added twice before a load finishes is called only once.
     */
    private HashSet<Callback> pendingCallbacks = new HashSet<>();

    public static FileListLoader getInstance() {
        if (instance == null) {
            synchronized (FileListLoader.class) {
                if (instance == null) {
                    instance = new FileListLoader();
                }
            }
        }
        return instance;
    }

    private void notifyCallbacks(ArrayList<DownloadUtils.DownloadInfo> result) {
        mediaList = result;
        for (Callback pendingCallback : pendingCallbacks) {
            pendingCallback.onSuccess(mediaList);
        }
        pendingCallbacks.clear();
    }

    public void requestList(final Callback callback) {
        // When a list is cached, the callback runs synchronously on the caller's thread and no
        // task is started.
        if (mediaList != null) {
            callback.onSuccess(mediaList);
            return;
        }
        pendingCallbacks.add(callback);
        // Callers waiting on the cancelled load stay in the pending set, so the replacement task
        // still serves them.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = new LoadTask(new Callback() {
            @Override
            public void onSuccess(ArrayList<DownloadUtils.DownloadInfo> result) {
                notifyCallbacks(result);
            }
        });
        BusyManager.instance.postTask(loadTask);
    }
}

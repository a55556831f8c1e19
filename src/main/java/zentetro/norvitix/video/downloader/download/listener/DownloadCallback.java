/*
 * Receives the end of each download task in a group and the end of the whole group, and moves the
 * DownloadItemData it was built with through its states. Each branch sets status fields and
 * timestamps and calls cnUpdate before handing the item to DownloadScheduler. When the group ends,
 * RemoteMergeManager is asked to merge the downloads only if every task left an existing file.
 */
package zentetro.norvitix.video.downloader.download.listener;

import zentetro.norvitix.video.dao.gen.DownloadItemData;

import zentetro.norvitix.video.downloader.download.DownloadScheduler;
import zentetro.norvitix.video.downloader.download.merge.RemoteMergeManager;

import java.io.File;
import java.util.ArrayList;

public final class DownloadCallback implements com.liulishuo.okdownload.DownloadContextListener {
    private final DownloadItemData downloadItem;

    public DownloadCallback(DownloadItemData downloadItemData) {
        this.downloadItem = downloadItemData;
    }

    /**
     * Called once for each finished task; end causes not listed below are ignored.
     */
    @Override
    public void taskEnd(com.liulishuo.okdownload.DownloadContext context, com.liulishuo.okdownload.DownloadTask task, com.liulishuo.okdownload.core.cause.EndCause cause, Exception e, int remainCount) {
        Object status;
        switch (cause) {
            default:
                return;
            case COMPLETED:
                this.downloadItem.setGroupStatus(DownloadItemData.TaskStatus.RunningAudioDownloadDoneStatus.INSTANCE.getId());
                this.downloadItem.setLastmod(System.currentTimeMillis());
                this.downloadItem.cnUpdate();
                // When getRunningCount is exactly 1, the item goes to removeTaskFilesAsync; with
                // any other count it goes to stopTaskAsync.
                if (DownloadScheduler.INSTANCE.getRunningCount() != 1) {
                    DownloadScheduler.INSTANCE.stopTaskAsync(this.downloadItem);
                    return;
                } else {
                    DownloadScheduler.INSTANCE.removeTaskFilesAsync(this.downloadItem);
                    return;
                }
            case CANCELED:
                status = this.downloadItem.getStatus();
                DownloadItemData.TaskStatus.PausedStatus paused = DownloadItemData.TaskStatus.PausedStatus.INSTANCE;
                // The update is skipped when the item is already paused, so a repeated cancel
                // writes nothing.
                if (status == null || !status.equals(paused)) {
                    this.downloadItem.setLastmod(System.currentTimeMillis());
                    this.downloadItem.setStatus(DownloadItemData.TaskStatus.PausedStatus.INSTANCE);
                    this.downloadItem.cnUpdate();
                    return;
                } else {
                    return;
                }
            case ERROR:
            case PRE_ALLOCATE_FAILED:
            case SAME_TASK_BUSY:
            case FILE_BUSY:
                // Stopping the context also ends the other tasks of the group, because a single
                // failed task marks the whole item as failed.
                context.stop();
                this.downloadItem.setLastmod(System.currentTimeMillis());
                this.downloadItem.setStatus(DownloadItemData.TaskStatus.FailedStatus.INSTANCE);
                this.downloadItem.cnUpdate();
                DownloadScheduler.INSTANCE.stopTaskAsync(this.downloadItem);
        }
    }

    /**
     * Called after every task of the context has ended.
     */
    @Override
    public void queueEnd(com.liulishuo.okdownload.DownloadContext context) {
        ArrayList<String> filePaths = new ArrayList<>();
        boolean missingFile = false;
        for (com.liulishuo.okdownload.DownloadTask task : context.getTasks()) {
            File file = task.getFile();
            // The scan stops at the first task whose file is null or does not exist.
            if (file == null || !file.exists()) {
                missingFile = true;
                break;
            } else {
                filePaths.add(file.getAbsolutePath());
            }
        }
        // These merge-phase fields are set even when the item is marked failed just below.
        this.downloadItem.setGroupStatus(DownloadItemData.TaskStatus.RunningMergeStatus.INSTANCE.getId());
        this.downloadItem.setLastResumeTime(System.currentTimeMillis());
        this.downloadItem.setSpeed("Merging");
        if (missingFile) {
            this.downloadItem.setStatus(DownloadItemData.TaskStatus.FailedStatus.INSTANCE);
            this.downloadItem.setLastmod(System.currentTimeMillis());
            this.downloadItem.cnUpdate();
        } else {
            this.downloadItem.cnUpdate();
            RemoteMergeManager.INSTANCE.startMerge(this.downloadItem);
        }
        // Reached on both paths, after the merge has been started or the failure has been saved.
        DownloadScheduler.INSTANCE.stopTaskAsync(this.downloadItem);
    }
}

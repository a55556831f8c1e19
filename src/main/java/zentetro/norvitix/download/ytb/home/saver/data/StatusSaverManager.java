/*
 * Holds, in one shared instance, the list of status files found on the device and marks which of
 * them are already saved. load blocks overlapping runs with the loading flag, then loadAsync runs
 * computeItems in the background. computeItems refills the shared list from both status sources,
 * sorts it, and sets the download flag on each item whose display name and size match a saved file
 * or a download record. The callback gets the same list object that getItems returns. The updated
 * and checked flags are only stored here for callers to read and set.
 */
package zentetro.norvitix.download.ytb.home.saver.data;

import zentetro.norvitix.download.ytb.media.StatusMediaLoader;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.music.LocalAudioBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.ThreadUtils;

public class StatusSaverManager {

    /**
     * True from load until computeItems finishes; while it is set, further load calls return at
     * once.
     */
    private boolean loading = false;
    private boolean updated = false;
    private boolean checked = false;

    /**
     * Shared list that each computation clears and refills in place, so a reference taken from
     * getItems sees the new content.
     */
    private List<LocalAudioBean> items = new ArrayList<>();

    private static StatusSaverManager instance;

    /**
     * Double-checked lazy creation: the lock is taken only while no instance exists.
     */
    public static StatusSaverManager getInstance() {
        if (null == instance) {
            synchronized (StatusSaverManager.class) {
                if (null == instance) {
                    instance = new StatusSaverManager();
                }
            }
        }
        return instance;
    }


    public boolean isUpdate() {
        return updated;
    }

    public void setUpdate(boolean isUpdate) {
        this.updated = isUpdate;
    }

    /**
     * Sets both flags to the same value; for example, setState(false) clears both updated and
     * checked.
     */
    public void setState(boolean isUpdate) {
        this.setUpdate(isUpdate);
        this.setChecked(isUpdate);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<LocalAudioBean> getItems() {
        return items;
    }

    /**
     * A call that arrives while a run is in progress is dropped together with its callback.
     */
    public void load(List<DownloadItemData> downloadItems, DataCallback callback) {

        if (loading) {
            return;
        }
        loading = true;
        loadAsync(downloadItems, callback);
    }


    /**
     * Unlike load, this neither checks nor sets the loading flag.
     */
    public void loadAsync(List<DownloadItemData> downloadItems, DataCallback callback) {
        ThreadUtils.runInBackground(() -> {
            computeItems(downloadItems, callback);
        });
    }


    // Collects the status files and marks those already present among saved files or downloads
    private void computeItems(List downloadItems, DataCallback callback) {
        // Cleared first so that a rerun does not keep files from a previous scan.
        items.clear();
        items.addAll(StatusMediaLoader.getInstance().getStatusFiles(AppContextHolder.getContext()));
        items.addAll(StatusMediaLoader.getInstance().getOtherStatusFiles(AppContextHolder.getContext()));
        // Sorting happens before matching, so the callback sees the list in the order of the
        // loader's FileComparator.
        Collections.sort(items, new StatusMediaLoader.FileComparator());

        List<LocalAudioBean> whatsData = StatusMediaLoader.getInstance().getSavedWhatsAppFiles(AppContextHolder.getContext());
        List<LocalAudioBean> otherData = StatusMediaLoader.getInstance().getSavedOtherFiles(AppContextHolder.getContext());

        for (int i = 0; i < items.size(); i++) {
            LocalAudioBean itemData = items.get(i);
            for (int j = 0; j < whatsData.size(); j++) {
                // A saved entry with size 0 takes its length from the file and stores it back, so
                // later items reuse it. File.length gives 0 for a missing file, so such an entry
                // keeps size 0.
                if (whatsData.get(j).getSize() == 0) {
                    File file = new File(whatsData.get(j).getFileAbsName());
                    whatsData.get(j).setSize(file.length());
                }
                // A match needs both an equal name and an equal size: a 2048-byte "a.jpg" matches
                // a saved "a.jpg" of 2048 bytes but not one of 1024. The break stops at the first
                // hit.
                if (itemData.getDisplayName().equals(whatsData.get(j).getDisplayName()) &&
                        itemData.getSize() == whatsData.get(j).getSize()) {
                    items.get(i).setDownload(true);
                    break;
                }
            }

            for (int l = 0; l < otherData.size(); l++) {
                if (otherData.get(l).getSize() == 0) {
                    File file = new File(otherData.get(l).getFileAbsName());
                    otherData.get(l).setSize(file.length());
                }

                if (itemData.getDisplayName().equals(otherData.get(l).getDisplayName()) &&
                        itemData.getSize() == otherData.get(l).getSize()) {
                    items.get(i).setDownload(true);
                    break;
                }
            }

            // When the download records are null, only the saved folders count. Otherwise a record
            // with zero total bytes takes its length from the file, as above, and the record's
            // title is compared to the item's display name.
            if (null != downloadItems) {
                for (int k = 0; k < downloadItems.size(); k++) {
                    if (((DownloadItemData) downloadItems.get(k)).getTotalBytes() == 0) {
                        File file = new File(((DownloadItemData) downloadItems.get(k)).getFileAbsName());
                        ((DownloadItemData) downloadItems.get(k)).setTotalBytes(file.length());
                    }
                    if (itemData.getDisplayName().equals(((DownloadItemData) downloadItems.get(k)).getTitle())
                            && itemData.getSize() == ((DownloadItemData) downloadItems.get(k)).getTotalBytes()) {
                        items.get(i).setDownload(true);
                        break;
                    }
                }
            }
        }

        // Cleared before the callback runs, so the callback itself can start a new load.
        loading = false;
        if (null != callback) {
            callback.getData(items);
        }
    }


    public interface DataCallback {

        void getData(List<LocalAudioBean> list);
    }

}

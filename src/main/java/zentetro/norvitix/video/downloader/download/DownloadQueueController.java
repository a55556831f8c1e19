/*
 * Bridges DownloadManager updates to a DownloadAdapter. The constructor registers with
 * DownloadManager and release unregisters, so release must be called to stop the callbacks.
 * notifyItem replaces the row whose id matches and sends a partial refresh. If no row matches, it
 * reloads every row from Room and rebinds the whole list.
 */
package zentetro.norvitix.video.downloader.download;

import zentetro.norvitix.lib.util.BLog;
import us.zaltemex.common.app.AppContextHolder;
import zentetro.norvitix.video.downloader.download.base.DownloadManager;
import zentetro.norvitix.video.downloader.download.base.DownloadSyncInterface;
import us.zaltemex.common.utils.ThreadUtils;

import java.util.List;

public class DownloadQueueController implements DownloadSyncInterface {

    private DownloadAdapter mAdapter;

    public DownloadQueueController(DownloadAdapter adapter) {
        mAdapter = adapter;
        DownloadManager.getInstance().register(this);
    }

    /**
     * May be called off the UI thread. The adapter's list is read and written only on the UI
     * thread.
     */
    @Override
    public void notifyItem(final DownloadItem item) {
        if (mAdapter == null || item == null) {
            return;
        }
        // mAdapter is checked again inside the runnable because it runs later on the UI thread.
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter == null) {
                    return;
                }
                int pos = -1;
                // Linear scan by id; the incoming object replaces the stored one, so the row binds
                // from the newest copy. Payload 1 triggers only updateView.
                for (int i = 0; i < mAdapter.getDownloadData().size(); i++) {
                    if (item.id == mAdapter.getDownloadData().get(i).id) {
                        mAdapter.getDownloadData().set(i, item);
                        pos = i;
                        break;
                    }
                }

                if (pos >= 0) {
                    BLog.i("DownloadManager", "notifyItem pos =" + pos + ", status =" + item.status+", speed= "+item.speed);
                    mAdapter.notifyItemChanged(pos, 1);
                } else {
                    // An unknown id means the item is new, so the whole list is reloaded from the database
                    // on a background thread before being handed to the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The query runs on this worker thread because Room, by default,
                            // rejects queries on the main thread.
                            final List<DownloadItem> items = DownloadRoomDatabase.getInstance(AppContextHolder.getContext()).downloadDao().getAllData();
                            ThreadUtils.postOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mAdapter != null) {
                                        // setData keeps the selection by id but sends no notice,
                                        // so notifyDataSetChanged follows it.
                                        mAdapter.setData(items);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        });
    }

    public void release() {
        DownloadManager.getInstance().unregister(this);
    }
}

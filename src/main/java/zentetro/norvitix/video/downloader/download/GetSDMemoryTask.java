/*
 * Works out storage figures on a background thread and shows them on the DownloadActivity storage
 * label. The background step adds up the size and free space of every reported SD card stat, then
 * turns the totals into size text. onPostExecute then fills the label with the available and total
 * text. If reading the stats throws, the exception is logged, the info keeps its empty strings,
 * and the label is still shown.
 */
package zentetro.norvitix.video.downloader.download;

import android.view.View;

import zentetro.norvitix.lib.util.BLog;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.common.WeakAsyncTask;
import zentetro.norvitix.video.downloader.utils.FileManager;

import java.util.List;

public class GetSDMemoryTask extends WeakAsyncTask<Void, Void, GetSDMemoryTask.SDMemoryInfo, DownloadActivity> {
    public GetSDMemoryTask(DownloadActivity activity) {
        super(activity);
    }

    @Override
    protected SDMemoryInfo doInBackground(DownloadActivity activity, Void... voids) {
        SDMemoryInfo sdMemoryInfo = new SDMemoryInfo();
        try {
            List<SDCardUtils.SDCardStat> sdCardStatList = SDCardUtils.getSDCardStats();
            long totalBytes = 0;
            long avalBytes = 0;
            // Null entries in the list are skipped. For example, cards of 64 GB with 40 used and
            // 32 GB with 2 used give a total of 96 GB and an available figure of 24 + 30 = 54 GB.
            for (SDCardUtils.SDCardStat sdCardStat : sdCardStatList) {
                if (sdCardStat != null) {

                    totalBytes += sdCardStat.totalSize;
                    avalBytes += sdCardStat.totalSize - sdCardStat.usedSize;
                }
            }
            sdMemoryInfo.mTotalSize = FileManager.getSimpleSizeText(totalBytes);
            sdMemoryInfo.mAvailableSize = FileManager.getSimpleSizeText(avalBytes);

        } catch (Exception e) {
            BLog.d("sdmemory",e.getMessage());
        }

        return sdMemoryInfo;
    }

    @Override
    protected void onPostExecute(DownloadActivity activity, SDMemoryInfo info) {
        // The label is made visible here. The format arguments are ordered available first, then
        // total.
        activity.mStorageTV.setVisibility(View.VISIBLE);
        activity.mStorageTV.setText(activity.getResources().getString(R.string.privacy_file_storage, info.mAvailableSize, info.mTotalSize));
    }

    public static class SDMemoryInfo{
        /**
         * Both fields default to empty strings, so a failed lookup still formats without nulls.
         */
        String mTotalSize = "";
        String mAvailableSize = "";
    }

}

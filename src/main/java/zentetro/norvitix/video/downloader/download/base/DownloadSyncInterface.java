/*
 * Declares one callback, notifyItem, that hands an implementer a DownloadItem.
 */
package zentetro.norvitix.video.downloader.download.base;

import zentetro.norvitix.video.downloader.download.DownloadItem;

public interface DownloadSyncInterface {

    public void notifyItem(DownloadItem downloadItem);

}

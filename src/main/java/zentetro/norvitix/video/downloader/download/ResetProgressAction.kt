/*
 * Sets each listed row's progress to zero through setProgress, and returns nothing.
 */
package zentetro.norvitix.video.downloader.download

import zentetro.norvitix.video.dao.gen.DownloadItemData

object ResetProgressAction : Function1<List<DownloadItemData>, Unit> {
    override fun invoke(p1: List<DownloadItemData>) {
        p1.forEach {
            it.setProgress(0)
        }
    }
}

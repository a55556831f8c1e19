/*
 * Ignores the id of the inserted row, then calls scheduleDownloads.
 */
package zentetro.norvitix.video.downloader.download

object ScheduleDownloadsLongAction : Function1<Long, Unit> {
    override fun invoke(p1: Long) {
        DownloadScheduler.scheduleDownloads()
    }
}

/*
 * Chain step that refills free download slots after a row update.
 */
package zentetro.norvitix.video.downloader.download

object ScheduleDownloadsUnitAction : Function1<Unit, Unit> {
    override fun invoke(p1: Unit) {
        DownloadScheduler.scheduleDownloads()
    }
}

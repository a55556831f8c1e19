/*
 * Builds a new pending row from the param, which the caller inserts and then schedules. The input
 * is cast to a list of rows. If rows came back, index runs upward from 1 until
 * uniqueFileName(fileName, index) matches no existing title, and null titles count as empty
 * strings. When nothing matched, the name stays as given.
 */
package zentetro.norvitix.video.downloader.download

import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus
import zentetro.norvitix.video.downloader.download.ui.DownloadParam

class UniqueTitleParamAction(private val downloadParam: DownloadParam) : Function1<Any,DownloadItemData> {
    override fun invoke(p1: Any): DownloadItemData {
        val downloadEntities = p1 as List<DownloadItemData>
        if (!downloadEntities.isEmpty()) {
            val set = HashSet<String>()
            downloadEntities.forEach {
                set.add(it.title ?: "")
            }
            var newName =
                FileNameUtils.instance.uniqueFileName(
                    downloadParam.fileName,
                    1
                )
            var index = 1
            while (set.contains(newName)) {
                newName = FileNameUtils.instance
                    .uniqueFileName(downloadParam.fileName, ++index)
            }
            downloadParam.setFileName(newName)
        }
        val dbItem = downloadParam.toDownloadItemData()
        dbItem.status = TaskStatus.PendingStatus
        dbItem.lastmod = System.currentTimeMillis()
        return dbItem
    }

}

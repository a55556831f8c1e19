/*
 * Builds a new row in process status from the param, which the caller inserts. If the query
 * returned rows, it first renames the param: count runs upward from 1 until
 * uniqueFileName(fileName, count) gives a name that no existing title holds, with null titles
 * counted as empty strings. With no matching rows, the given name is kept.
 */
package zentetro.norvitix.video.downloader.download

import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus
import zentetro.norvitix.video.downloader.download.ui.DownloadParam

class UniqueDownloadParamAction(private val param: DownloadParam) : Function1<List<DownloadItemData>, DownloadItemData> {
    override fun invoke(p1: List<DownloadItemData>): DownloadItemData {
        val downloadEntities = p1
        if (!downloadEntities.isEmpty()) {
            val finalNames: MutableSet<String?> = HashSet()
            for (data in downloadEntities) finalNames.add(
                if (data.title == null) "" else data.title
            )
            var count = 1
            var finalName: String = FileNameUtils.instance.uniqueFileName(param.fileName, count)
            while (finalNames.contains(finalName)) {
                finalName = FileNameUtils.instance.uniqueFileName(param.fileName, ++count)
            }
            param.setFileName(finalName)
        }
        val downloadEntity: DownloadItemData = param.toDownloadItemData()
        downloadEntity.status = TaskStatus.ProcessStatus
        downloadEntity.lastmod = System.currentTimeMillis()
        return downloadEntity
    }

}

/*
 * Maps a local file URI back to the url stored in its download record. The URI path must name an
 * existing file with a non-empty parent and name. That parent and name are matched against the
 * parentFolder and title columns of the download table. Any failed step cancels the flow context
 * and yields an empty string.
 */
package zentetro.norvitix.video.downloader.home

import android.net.Uri
import com.sysatro.chain.FlowContext
import zentetro.norvitix.video.dao.DaoManager
import zentetro.norvitix.video.dao.gen.DownloadItemDao
import zentetro.norvitix.video.dao.gen.DownloadItemData
import java.io.File

internal object ResolveUrlFunction : Function2<FlowContext<String>, String, String> {
    override fun invoke(chain: FlowContext<String>, param: String): String {
        val url = param
        val flow = chain
        val uri = Uri.parse(url)
        val path = uri.path
        val file = File(path)
        if (!file.exists()) {
            flow.cancel()
            return ""
        }
        val fileDir = file.parent
        if (fileDir.isNullOrEmpty()) {
            flow.cancel()
            return ""
        }
        val fileName = file.name
        if (fileName.isNullOrEmpty()) {
            flow.cancel()
            return ""
        }
        val dataBase = DaoManager.INSTANCE.database
        val downloadItemDao = dataBase.downloadDao
        val item = downloadItemDao.queryBuilder().where(DownloadItemDao.Properties.INSTANCE.parentFolderProperty.eq(file.parent))
            .where(DownloadItemDao.Properties.INSTANCE.titleProperty.eq(file.name))
            .limit(1)
            .unique() as DownloadItemData?
        if (item?.url.isNullOrEmpty()) {
            flow.cancel()
        }
        return item?.url ?: ""
    }
}

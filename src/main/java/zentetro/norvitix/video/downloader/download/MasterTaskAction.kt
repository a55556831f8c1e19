/*
 * Starts all child rows of a group master as one DownloadContext. If the list is empty, nothing
 * happens. Each child downloads into the master's parent folder under its own title, and its task
 * carries the master and the child as tags for MasterTaskListener. The master's id moves from the
 * scheduler's task map to its context map under the map lock, so runningCount still counts the
 * group. The context is then started on a BusyManager thread by MasterTaskStartAction with the
 * DownloadCallback listener, and the master row is saved.
 */
package zentetro.norvitix.video.downloader.download

import com.sysatro.async.BusyManager
import com.google.gson.Gson
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadTask
import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.download.listener.DownloadCallback
import java.io.File

class MasterTaskAction(private val masterTask : DownloadItemData) : Function1<List<DownloadItemData>,Unit> {

    override fun invoke(dbTasks: List<DownloadItemData>) {
        if (dbTasks.isNotEmpty()) {
            val saveFolder = File(masterTask.parentFolder ?: "")
            if (!saveFolder.exists()) saveFolder.mkdirs()
            // The headers come from the master row's JSON and apply to every child request.
            val headers = Gson().fromJson<Map<String,List<String>>>(masterTask.header, MasterTaskHeaderType().type)

            val builder = DownloadContext.QueueSet()
                .setParentPathFile(saveFolder)
                .also { it.headerMapFields = headers }
                .setPassIfAlreadyCompleted(true)
                .setAutoCallbackToUIThread(false)
                .commit()
            dbTasks.forEach {
                // Requires non-null url and title.
                val task = builder.bind(DownloadTask.Builder(it.url!!, saveFolder).setFilename(it.title!!))
                if (task != null) {
                    // Tags read by MasterTaskListener: cl holds the master row and tag_model holds
                    // this child's row.
                    task.addTag(R.id.cl, masterTask)
                    task.addTag(R.id.tag_model, it)
                }
            }
            val task = builder.setListener(DownloadCallback(masterTask)).build()
            synchronized(DownloadScheduler.getRunningTaskMap()) {
                DownloadScheduler.getRunningTaskMap().remove(masterTask.id!!)
                DownloadScheduler.runningBreakpointMap1.put(masterTask.id!!, task)
            }
            BusyManager.postWithContext {
                MasterTaskStartAction(task).invoke()
            }
            masterTask.cnUpdate()
        }
    }
}

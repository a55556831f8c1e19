/*
 * Keeps bookmark and folder rows in a local DAO session and mirrors each change to the server
 * through HttpApi.setUserAction with the "add" or "del" op under the "bookmark" type. Folders form
 * a tree: a row's parentId matches a folder's randomId, and root rows use parentId 0. A new or
 * moved row's position is the highest position among its siblings plus AppGlobals.getMaxRetries(),
 * and lists come back highest position first. Every query here skips rows whose operation equals
 * the PRIMARY id; write paths set SECONDARY and delete paths set PRIMARY before reporting.
 * addBookmark runs asynchronously and answers through CheckCollectStateListener, while the folder
 * methods return the STATE_ codes.
 */
package zentetro.norvitix.calmeto.main.account.bookmark

import android.content.Context
import android.text.TextUtils
import com.common.unit.net.DefaultRequestCallback
import com.sysatro.async.BusyManager
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.request.bindLifecycle
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils
import zentetro.norvitix.calmeto.main.api.HttpApi
import zentetro.norvitix.video.dao.gen.Bookmark
import zentetro.norvitix.video.dao.gen.BookmarkDao
import zentetro.norvitix.video.dao.gen.BrowserDaoSession
import zentetro.norvitix.video.dao.gen.Kind
import zentetro.norvitix.video.downloader.AppGlobals
import org.json.JSONObject

object BookmarkManager {
    private const val TAG = "BookmarkManager"
    const val STATE_SUCCESS = 1 // Save successfully
    const val STATE_FAILURE = 0 // Failed to save
    const val STATE_EXIST = 2   // Same name already exists

    /**
     * Each Bookmark becomes a BookmarkBean stored in a map keyed by url, so rows that share a url
     * collapse to the last one. Example: three rows where two share a url send two entries in one
     * batch.
     */
    fun reportUserActionBatch(op: String, modelList: List<Bookmark>, callback: DefaultRequestCallback) {
        val map = HashMap<String, Any>()
        for (info in modelList) {
            val bookmark = BookmarkBean(info.title, info.url, info.createdDate,
                    info.updateDate, info.logoUrl, info.position, info.parentId, info.isFolder, info.logoByte)
            map[bookmark.url] = bookmark
        }
        val data = HttpApi.assembleBatchData(map)
        HttpApi.setUserAction(op, "bookmark", null, data, callback)
    }

    /**
     * Sends one bookmark, keyed by its url. The callback may be null; the update and delete paths
     * pass null and ignore the outcome.
     */
    fun reportUserAction(op: String, model: Bookmark, callback: DefaultRequestCallback?) {
        val bookmark = BookmarkBean(model.title, model.url, model.createdDate,
                model.updateDate, model.logoUrl, model.position, model.parentId, model.isFolder, model.logoByte)
        val data = HttpApi.assembleSingleData(bookmark, bookmark.url)
        HttpApi.setUserAction(op, "bookmark", null, data, callback)
    }

    /**
     * Runs the query synchronously on the caller's thread and calls the listener directly, with
     * true when at least one active row has this url.
     */
    fun checkCollectState(session: BrowserDaoSession, context: Context, url: String,
                          listener: CheckCollectStateListener) {
        val result = session.bookmarkDao.queryBuilder().where(
                BookmarkDao.QueryProperties.INSTANCE.url.eq(url),
                BookmarkDao.QueryProperties.INSTANCE.operation.notEq(Kind.Primary.PRIMARY.id))
                .limit(1).list()
        listener.setState(context, url, result != null && !result.isEmpty())
    }

    /**
     * The query finds the root row with the highest position; the map block then builds and stores
     * the new row off the calling thread, bound to a lifecycle made from the context, and
     * param(null) starts the chain.
     */
    fun addBookmark(session: BrowserDaoSession, context: Context, url: String,
                    title: String, listener: CheckCollectStateListener) {
        session.bookmarkDao.queryBuilder().where(
                BookmarkDao.QueryProperties.INSTANCE.parentId.eq(0),
                BookmarkDao.QueryProperties.INSTANCE.operation.notEq(Kind.Primary.PRIMARY.id))
                .orderDesc(BookmarkDao.QueryProperties.INSTANCE.position)
                .limit(1).listFlow().map { infos ->
                    val entity = Bookmark()
                    entity.title = title
                    entity.isFolder = false
                    entity.parentId = 0.toLong()
                    entity.url = url
                    entity.createdDate = System.currentTimeMillis()
                    entity.updateDate = System.currentTimeMillis()
                    var position = 0
                    if (infos.isNotEmpty()) {
                        val maxPosition = infos[0].position
                        // Adding AppGlobals.getMaxRetries() to the highest position in the root
                        // puts the new row after it. Example: highest position 10 and maxRetries 3
                        // give 13. With no rows in the root the position stays 0.
                        position = maxPosition + AppGlobals.getMaxRetries()
                    }
                    entity.position = position // Define location order
                    // SECONDARY lets the new row pass the notEq(PRIMARY) filter used by every
                    // later query.
                    entity.operation = Kind.Secondary.SECONDARY
                    var id = 0L
                    // A null or empty access token selects local storage. With a token the row
                    // goes to the server with "add" and this method does not insert it into the
                    // local table.
                    if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) {
                        // Not logged in: store locally only
                        id = session.bookmarkDao.insert(entity)
                        // insert returns the new row id; any non-zero id counts as success.
                        val isSuc = id.toInt() != 0
                        // The listener is handed to BusyManager rather than called inside the
                        // async block, here and in every branch below.
                        BusyManager.instance.postRunnable {
                            listener.setState(context, url, isSuc)
                        }
                    } else {
                        reportUserAction("add", entity, object : DefaultRequestCallback() {
                            override fun onFailure(code: Int, msg: String?) {
                                BusyManager.instance.postRunnable {
                                    listener.setState(context, url, false) }
                            }

                            override fun onResponse(response: String?) {
                                try {
                                    // A null response makes the !! throw, which the catch below
                                    // turns into a false state.
                                    val json = JSONObject(response!!)
                                    val code = json.getInt("code")
                                    // Only a JSON code of 0 reports success; any other code, a
                                    // missing "code" key or an unparsable body reports false.
                                    if (code == 0) {
                                        BusyManager.instance.postRunnable {
                                            listener.setState(context, url, true) }
                                    } else {
                                        BusyManager.instance.postRunnable {
                                            listener.setState(context, url, false) }
                                    }
                                } catch (e: Exception) {
                                    BusyManager.instance.postRunnable {
                                        listener.setState(context, url, false) }
                                }
                            }
                        })
                    }
                }.onAsync().bindLifecycle(Lifecycle().bindActivity(context))
                .param(null)
    }

    /**
     * Removes every active row with this url, not just one, and returns how many. Example: two
     * saved rows for the same page return 2; none returns 0 without touching the table.
     */
    fun deleteBookmarkByUrl(session: BrowserDaoSession, url: String, bool: Boolean = true): Int {
        val result = session.bookmarkDao.queryBuilder().where(
                BookmarkDao.QueryProperties.INSTANCE.url.eq(url),
                BookmarkDao.QueryProperties.INSTANCE.operation.notEq(Kind.Primary.PRIMARY.id)).list()
        if (result == null || result.isEmpty()) {
            return 0
        }
        for (info in result) {
            // Marks the row PRIMARY before it is reported; passing bool as false skips the server
            // call and only deletes locally.
            info.operation = Kind.Primary.PRIMARY
            if (bool) reportUserAction("del", info, null)
        }
        // All matching rows are deleted in one transaction after the reports are sent.
        session.bookmarkDao.deleteInTx(result)
        return result.size
    }

    /**
     * Each selected item expands to itself plus all descendants, so deleting a folder deletes its
     * whole subtree.
     */
    fun deleteAllIncludeChildren(session: BrowserDaoSession, infos: ArrayList<Bookmark>,
                                 callback: DefaultRequestCallback) {
        val list = ArrayList<Bookmark>()
        for (info in infos) {
            list.addAll(getFolderAndChildrenModel(session, info))
        }
        for (i in list) {
            i.operation = Kind.Primary.PRIMARY
        }
        // The batch report is sent before the local delete is queued, and the delete does not wait
        // for the callback.
        reportUserActionBatch("del", list, callback)
        session.bookmarkDao.deleteAsync().param(list)
    }

    /**
     * Returns the direct children of parentId, highest position first; parentId 0 gives the root
     * level.
     */
    fun getBookmarks(session: BrowserDaoSession, parentId: Long): MutableList<Bookmark> {
        return session.bookmarkDao.queryBuilder()
                .where(BookmarkDao.QueryProperties.INSTANCE.parentId.eq(parentId),
                        BookmarkDao.QueryProperties.INSTANCE.operation
                                .notEq(Kind.Primary.PRIMARY.id))
                .orderDesc(BookmarkDao.QueryProperties.INSTANCE.position)
                .list()
    }

    /**
     * Walks depth first, listing a folder before its children. Children are found by parentId
     * equal to the folder's randomId. Example: folder A holding folder B holding link C gives [A,
     * B, C].
     */
    private fun getFolderAndChildrenModel(session: BrowserDaoSession,
                                          item: Bookmark): ArrayList<Bookmark> {
        val list = ArrayList<Bookmark>()
        list.add(item)

        if (item.isFolder) {
            for (child in getBookmarks(session, item.randomId)) {
                list.addAll(getFolderAndChildrenModel(session, child))
            }
        }
        return list
    }

    /**
     * Looks a folder up by randomId, the key that children store as parentId; unique() expects at
     * most one match.
     */
    fun getBookmarkParentFolderById(session: BrowserDaoSession, randomId: Long): Bookmark? {
        return session.bookmarkDao.queryBuilder().where(
                BookmarkDao.QueryProperties.INSTANCE.operation.notEq(Kind.Primary.PRIMARY.id),
                BookmarkDao.QueryProperties.INSTANCE.randomId.eq(randomId),
                BookmarkDao.QueryProperties.INSTANCE.isFolder.eq(true)).unique()
    }

    /**
     * Matches the id primary key, not randomId; returns null when the row is absent or marked
     * PRIMARY.
     */
    fun getBookmarkById(session: BrowserDaoSession, id: Long): Bookmark? {
        return session.bookmarkDao.queryBuilder().where(
                BookmarkDao.QueryProperties.INSTANCE.operation.notEq(Kind.Primary.PRIMARY.id),
                BookmarkDao.QueryProperties.INSTANCE.id.eq(id)).unique()

    }

    /**
     * One query per id; ids with no active row are skipped, so the result can be shorter than ids
     * and keeps their order.
     */
    fun getBookmarkByIds(session: BrowserDaoSession, ids: ArrayList<Long>): ArrayList<Bookmark> {
        val infos = ArrayList<Bookmark>()
        for (id in ids) {
            val info = session.bookmarkDao.queryBuilder().where(
                    BookmarkDao.QueryProperties.INSTANCE.id.eq(id),
                    BookmarkDao.QueryProperties.INSTANCE.operation.notEq(Kind.Primary.PRIMARY.id))
                    .unique()
            if (info != null) {
                infos.add(info)
            }
        }
        return infos
    }

    /**
     * The row's parentId is matched against a folder's randomId; null comes back when no active
     * folder has that randomId.
     */
    fun queryParentFolderTitle(session: BrowserDaoSession, info: Bookmark): String? {
        //查询目标的父集
        val parent = session.bookmarkDao.queryBuilder().where(
                BookmarkDao.QueryProperties.INSTANCE.operation.notEq(Kind.Primary.PRIMARY.id),
                BookmarkDao.QueryProperties.INSTANCE.randomId.eq(info.parentId),
                BookmarkDao.QueryProperties.INSTANCE.isFolder.eq(true)
        ).unique() ?: return null
        return parent.title
    }

    /**
     * Position is recalculated only when the row moves to another parent; an edit in place keeps
     * its position. The server report is sent before the local update, and the update count is
     * returned.
     */
    fun updateBookmark(session: BrowserDaoSession, model: Bookmark, url: String, title: String,
                       targetParentId: Long): Int {
        //查询属于目标的最大位置
        if (targetParentId != model.parentId) {
            val pos = session.bookmarkDao.queryBuilder().where(
                    BookmarkDao.QueryProperties.INSTANCE.operation.notEq(Kind.Primary.PRIMARY.id),
                    BookmarkDao.QueryProperties.INSTANCE.parentId.eq(targetParentId)
            ).orderDesc(BookmarkDao.QueryProperties.INSTANCE.position).limit(1).unique()

            //查询是否存在
            if (pos == null) {
                model.position = 0
            } else {
                // Example: moving into a folder whose top position is 10 gives 10 plus
                // AppGlobals.getMaxRetries().
                model.position = pos.position + AppGlobals.getMaxRetries()
            }
        }

        model.title = title
        model.url = url
        model.parentId = targetParentId
        model.updateDate = System.currentTimeMillis()
        model.operation = Kind.Secondary.SECONDARY
        reportUserAction("add", model, null)
        return session.bookmarkDao.update(model)
    }

    /**
     * The duplicate check looks for an active folder with this title under the target parent.
     * Keeping the current title and parent finds the folder itself and returns STATE_EXIST.
     */
    fun updateFolder(session: BrowserDaoSession, info: Bookmark, modifyTitle: String,
                     targetParentId: Long): Int {
        //        重命名判断是否存在, 是否更改父目录
        val unique = session.bookmarkDao.queryBuilder()
                .where(BookmarkDao.QueryProperties.INSTANCE.operation.notEq(Kind.Primary.PRIMARY.id),
                        BookmarkDao.QueryProperties.INSTANCE.title.eq(modifyTitle),
                        BookmarkDao.QueryProperties.INSTANCE.parentId.eq(targetParentId),
                        BookmarkDao.QueryProperties.INSTANCE.isFolder.eq(true)
                ).unique()
        if (unique != null) {
            return STATE_EXIST
        }
        // The title is set before the move check, so a rename without a move keeps the folder's
        // position.
        info.title = modifyTitle
        if (info.parentId != targetParentId) {//更改父目录
            //更改MODEL
            info.parentId = targetParentId
            //查询属于目标的最大位置
            val pos = session.bookmarkDao.queryBuilder().where(
                    BookmarkDao.QueryProperties.INSTANCE.operation.notEq(Kind.Primary.PRIMARY.id),
                    BookmarkDao.QueryProperties.INSTANCE.parentId.eq(info.parentId)
            ).orderDesc(BookmarkDao.QueryProperties.INSTANCE.position).limit(1).unique()

            //查询是否存在
            if (pos == null) {
                info.position = 0
            } else {
                info.position = pos.position + AppGlobals.getMaxRetries()
            }
        }
        info.updateDate = System.currentTimeMillis()
        info.operation = Kind.Secondary.SECONDARY
        // Here the local update comes before the report, and the report is sent whatever the
        // update count is.
        val updated = session.bookmarkDao.update(info)
        reportUserAction("add", info, null)
        return if (updated != 0)
            STATE_SUCCESS//success
        else STATE_FAILURE//fail
    }


    /**
     * Only an unsaved folder with a null id is accepted; a set id returns STATE_EXIST, the same
     * code as a duplicate title under the target parent.
     */
    fun createNewFolder(session: BrowserDaoSession,
                        info: Bookmark,
                        modifyTitle: String,
                        targetParentId: Long): Int {
        //判断主键是否为空
        if (info.id != null)
            return STATE_EXIST
        //判断当前输入的文本是否在指定的父目录内有重复
        val unique = session.bookmarkDao.queryBuilder()
                .where(
                        BookmarkDao.QueryProperties.INSTANCE.title.eq(modifyTitle),
                        BookmarkDao.QueryProperties.INSTANCE.parentId.eq(targetParentId),
                        BookmarkDao.QueryProperties.INSTANCE.isFolder.eq(true),
                        BookmarkDao.QueryProperties.INSTANCE.operation.notEq(Kind.Primary.PRIMARY.id))
                .unique()
        if (unique != null) {
            return STATE_EXIST
        }
        // parentId is set before the position query, which reads it back to find the target
        // folder's top position.
        info.parentId = targetParentId
        //查询属于目标的最大位置
        val pos = session.bookmarkDao.queryBuilder()
                .where(BookmarkDao.QueryProperties.INSTANCE.parentId.eq(info.parentId),
                        BookmarkDao.QueryProperties.INSTANCE.operation.notEq(Kind.Primary.PRIMARY.id))
                .orderDesc(BookmarkDao.QueryProperties.INSTANCE.position)
                .limit(1)
                .unique()

        //查询是否存在
        if (pos == null) {
            info.position = 0
        } else {
            info.position = pos.position + AppGlobals.getMaxRetries()
        }
        info.title = modifyTitle
        info.isFolder = true
        info.parentId = info.parentId
        info.createdDate = System.currentTimeMillis()
        info.updateDate = System.currentTimeMillis()
        info.operation = Kind.Secondary.SECONDARY
        // insert returns the new row id; 0 maps to STATE_FAILURE, and the "add" report is sent in
        // both cases.
        val rowId = session.bookmarkDao.insert(info).toInt()
        reportUserAction("add", info, null)
        return if (rowId != 0)
            STATE_SUCCESS//success
        else STATE_FAILURE  //fail
    }

    /**
     * 查询Level
     */
    fun queryInfoParentLevel(session: BrowserDaoSession, randomId: Long): Int {
        // Climbs from the folder with this randomId through each parent folder, adding 1 per level
        // found. Example: a folder inside a root folder gives 2; an unknown randomId gives 0.
        val info = session.bookmarkDao.queryBuilder()
                .where(BookmarkDao.QueryProperties.INSTANCE.operation.notEq(Kind.Primary.PRIMARY.id),
                        BookmarkDao.QueryProperties.INSTANCE.randomId.eq(randomId),
                        BookmarkDao.QueryProperties.INSTANCE.isFolder.eq(true))
                .unique() ?: return 0
        // A parentId of 0 marks a top-level folder and ends the climb.
        return if (info.parentId != 0L) {
            1 + queryInfoParentLevel(session, info.parentId)
        } else 1
    }


    /**
     * True when an active folder with this randomId exists; the ordering does not change the
     * result.
     */
    fun queryFolderDesc(session: BrowserDaoSession, randomId: Long): Boolean {
        return !session.bookmarkDao.queryBuilder()
                .where(BookmarkDao.QueryProperties.INSTANCE.operation.notEq(Kind.Primary.PRIMARY.id),
                        BookmarkDao.QueryProperties.INSTANCE.isFolder.eq(true),
                        BookmarkDao.QueryProperties.INSTANCE.randomId.eq(randomId))
                .orderAsc(BookmarkDao.QueryProperties.INSTANCE.createdDate)
                .list().isEmpty()
    }

    /**
     * An empty folder and a folder whose top position is 0 both return 0.
     */
    fun findMaxPositionInFolder(session: BrowserDaoSession, parentId: Long): Int {
        //查询属于目标的最大位置
        val pos = session.bookmarkDao.queryBuilder()
                .where(BookmarkDao.QueryProperties.INSTANCE.parentId.eq(parentId),
                        BookmarkDao.QueryProperties.INSTANCE.operation.notEq(Kind.Primary.PRIMARY.id))
                .orderDesc(BookmarkDao.QueryProperties.INSTANCE.position)
                .limit(1)
                .unique()
        // This is the highest position in the folder, or 0 when the folder is empty.
        return pos?.position ?: 0

    }

    /**
     * isCollected is true when the url is already saved (checkCollectState) or the add succeeded
     * (addBookmark).
     */
    interface CheckCollectStateListener {
        fun setState(context: Context, url: String, isCollected: Boolean)
    }
}

package zentetro.norvitix.video.downloader.home.gridsite

import com.common.unit.util.SiteInfoParser
import com.sysatro.async.BusyTask
import com.sysatro.chain.TaskChain
import com.sysatro.http.HttpClient
import com.sysatro.http.HttpRequest
import com.sysatro.http.url.file.FileUrl
import com.sysatro.task.TaskCallback
import com.sysatro.task.withBusyTask
import zentetro.norvitix.video.dao.DaoManager
import zentetro.norvitix.video.dao.gen.BookmarkEntity
import zentetro.norvitix.video.dao.gen.DaoSession2
import zentetro.norvitix.video.dao.gen.FrequentVisitDao.FrequentVisitProperties
import zentetro.norvitix.video.dao.gen.Kind
import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.UrlUtils
import zentetro.norvitix.video.downloader.history.HistoryRepository
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import us.zaltemex.common.app.BaseApp
import us.zaltemex.common.utils.LogUtils
import us.zaltemex.common.utils.ThreadUtils
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Random

object GridSiteManager {
    private var sites: List<GridSiteData>? = null
    /**
     * A task id drawn once and shared by loadSitesFlow and buildSitesFlow, so both use the same
     * busy-task slot.
     */
    private val maxCount = BusyTask.nextTaskId()
    private val logoByUrl = HashMap<String, String?>()
    private val logoByHost = HashMap<String, String?>()

    private val colors = arrayOf("#666666", "#1e88e5", "#d22f30", "#5b6bc0", "#1e88e5")

    fun randomColor(): String {
        val i = Random().nextInt(colors.size)
        return colors[i]
    }

    val sitesCount get() = sites?.size ?: 0

    fun extractHost(url: String): String? {
        val start = when {
            url.startsWith("https://", ignoreCase = true) -> 8
            url.startsWith("http://") -> 7
            else -> -1
        }
        if (start == -1) return null
        var host = url.substring(start)
        val end = host.indexOf('/')
        if (end != -1) {
            host = host.substring(0, end)
        }
        val offset = host.indexOf('.')
        val domain = if (offset == -1) {
            ""
        } else {
            host.substring(offset + 1, host.length)
        }
        // Google hosts keep their full name
        return if (!domain.startsWith("google", ignoreCase = true)) {
            domain
        } else {
            host
        }
    }

    fun getLogoByUrl(pageUrl: String): String? {
        return logoByUrl[pageUrl]
    }

    /**
     * If there is no exact host match, the first stored host that prefixes, suffixes or occurs
     * inside this host wins. HashMap order decides which one that is. A url without an http(s)
     * scheme returns "".
     */
    fun findLogoByHost(pageUrl: String, isFirstSimple: Boolean = false): String? {
        val host = extractHost(pageUrl) ?: return ""
        var item = logoByHost[host]
        if (item.isNullOrEmpty()) {
            if (!host.contains("google.com")) {
                for (cmd in logoByHost.keys) {
                    if (host.startsWith(cmd)
                        || host.endsWith(cmd)
                        || host.contains(cmd, ignoreCase = true)
                    ) {
                        item = logoByHost[cmd]
                        break
                    }
                }
            } else {
                item = logoByHost["www.google.com"]
            }
        }
        return item
    }

    fun countByHost(checkUrl: String, session: DaoSession2): Long {
        return session.frequentVisitDao.queryBuilder()
            .where(
                FrequentVisitProperties.instance.urlProperty.eq(checkUrl),
                FrequentVisitProperties.instance.operationProperty.eq(Kind.Primary.id)
            ).count()
    }

    fun existsByUrl(checkUrl: String, session: DaoSession2): Boolean {
        val count = session.frequentVisitDao.queryBuilder()
            .where(
                FrequentVisitProperties.instance.urlProperty.like("%${checkUrl}%"),
                FrequentVisitProperties.instance.operationProperty.notEq(Kind.Primary.id)
            ).count()
        return count > 0
    }

    fun querySites(session: DaoSession2): MutableList<BookmarkEntity> {
        return session.frequentVisitDao.queryBuilder()
            .orderDesc(FrequentVisitProperties.instance.positionProperty)
            .where(
                FrequentVisitProperties.instance.isFrequentProperty.eq(1),
                FrequentVisitProperties.instance.operationProperty.notEq(Kind.Primary.id)
            ).list()
    }

    fun queryFavorites(session: DaoSession2): MutableList<BookmarkEntity> {
        return session.frequentVisitDao.queryBuilder()
            .orderAsc(FrequentVisitProperties.instance.positionProperty)
            .orderAsc(FrequentVisitProperties.instance.createdDateProperty)
            .list()
    }

    fun insertFrequentSite(s: String?, inputUri: String) {
        if (inputUri.isEmpty()) return
        ThreadUtils.execute(Runnable {
            if (s == null || !HistoryRepository.isFrequentlyVisited(s)) return@Runnable
            LogUtils.d("frequent-site", "insertFrequentSite: isFrequentSite = true")
            val session = DaoManager.daoSession()
            val sitesList = ArrayList<BookmarkEntity>()
            sitesList.addAll(queryFavorites(session))
            val isAdded = !sitesList.isNullOrEmpty()
            // New entries are placed after the first favourite's position. That list is sorted
            // ascending, so this is the smallest position plus one step, or 0 when there are no
            // favourites.
            var deltaPos = if (isAdded) sitesList[0].position + AppGlobals.getMaxRetries() else 0
            val host = extractHost(inputUri)
            val exist = existsByUrl(host ?: "", session)
            val deleteCount = countByHost(inputUri, session)
            // Nothing is inserted when any non-Primary row's url contains the extracted host. For
            // a url without an http(s) scheme the host is null and the pattern becomes "%%", which
            // matches every such row.
            if (exist) return@Runnable
            LogUtils.d("frequent-site", "insertFrequentSite: exist = false")
            // deleteCount counts Primary rows with exactly this url. Insertion goes ahead only
            // when there are fewer than two.
            if (deleteCount < 2) {
                LogUtils.d("frequent-site", "insertFrequentSite: deleteCount < 2")
                val siteInfo = SiteInfoParser.getInstance().getSiteInfo(s)
                val frequentList = querySites(session)
                val i = sitesList.size
                // Subtracting the list size keeps createdDate slightly different from entries
                // stamped in the same millisecond.
                val time = System.currentTimeMillis() - i
                val frequentSite = BookmarkEntity()
                frequentSite.defAdded = 1
                frequentSite.url = inputUri
                frequentSite.title = siteInfo?.title ?: HistoryRepository.popTitle(s)
                frequentSite.logoUrl = siteInfo?.icon
                    ?: HistoryRepository.findLogoUrl(s)
                frequentSite.position = deltaPos + AppGlobals.getMaxRetries() * i
                frequentSite.createdDate = time
                frequentSite.updatedDate = time
                frequentSite.operation = Kind.Secondary
                // The new entry is appended at the end, then moveItem shifts it to index 1. That
                // index is clamped to the last index when the list holds only the new entry.
                sitesList.add(i, frequentSite)

                // An entry with an empty title is never stored.
                if (frequentSite.title.isNotEmpty()) {
                    session.frequentVisitDao.insert(frequentSite)
                    LogUtils.d("frequent-site", "insertFrequentSite: title:${frequentSite.title}")
                    LogUtils.d("frequent-site", "insertFrequentSite: logoUrl:${frequentSite.logoUrl}")
                    LogUtils.d("frequent-site", "insertFrequentSite: url:${frequentSite.url}")
                    // Keeps at most four frequent sites by deleting the one with the lowest
                    // position. querySites orders them descending, so that one is last.
                    if (frequentList.size >= 4) {
                        session.frequentVisitDao.delete(frequentList.last())
                        LogUtils.d("frequent-site", "insertFrequentSite: delete:")
                    }
                    moveItem(session, sitesList, i, 1)
                    LogUtils.d("frequent-site", "insertFrequentSite: changeOrder:")
                }
            }
        })
    }

    fun loadSitesFlow(
        session: DaoSession2,
        filter: Boolean = true
    ): TaskChain<Any, List<BookmarkEntity>> {
        var isLockTask = false
        // Records whether the flow was already locked before this chain locks it. The final step
        // then unlocks only if this chain took the lock.
        val chain = TaskChain.withParam<Any, Unit> { flow, _ ->
            isLockTask = flow.isLocked()
            flow.lock()
        }
            .onAsync()
            .withBusyTask {
                // Shares the task id maxCount with buildSitesFlow and a limit of 1. Merge and
                // download therefore run one at a time under the same busy-task slot.
                it.setLimit(1)
                it.setTaskId(maxCount)
            }
            .map(mergeSitesFlow(session))
        val builder = session.frequentVisitDao.queryBuilder().also {
            if (filter) {
                it.where(
                    FrequentVisitProperties.instance.operationProperty.notEq(Kind.Primary.id)
                )
            }
        }
        return chain
            .map(
                builder.orderAsc(FrequentVisitProperties.instance.positionProperty)
                    .orderAsc(FrequentVisitProperties.instance.createdDateProperty)
                    .listFlow()
            )
            .mapFlow { flow, param: List<BookmarkEntity> ->
                // Only release the lock if this task took it
                if (!isLockTask) {
                    flow.unlock()
                }
                param
            }
    }

    fun loadSitesWithCount(session: DaoSession2): TaskChain<List<BookmarkEntity>, Boolean> {
        val flow =
            TaskChain<List<BookmarkEntity>, List<BookmarkEntity>>({ _, data ->
                val time = System.currentTimeMillis()
                // Normalises positions to i * AppGlobals.getMaxRetries(). With a step of 10,
                // entries get 0, 10, 20 and so on. Only rows whose position differs get a new
                // updatedDate.
                data.forEachIndexed { i, item ->
                    if (item.position != AppGlobals.getMaxRetries() * i) {
                        item.position = i * AppGlobals.getMaxRetries()
                        item.updatedDate = time
                    }
                }
                data
            })
                .map(session.frequentVisitDao.allObserver())
                .map { _: Unit -> true }
        return flow
    }

    fun loadFrequentSites(session: DaoSession2): TaskChain<BookmarkEntity, FavoriteStatus> {
        var model: BookmarkEntity? = null
        // The incoming entity is kept in model so it can be copied after the existence check
        // replaces the chain's value with a Boolean.
        return TaskChain<BookmarkEntity, String>({ _, param ->
            model = param
            param.url
        })
            .map(createSessionFlowCheckerHot(session))
            .skipFlow { flow, exists: Boolean ->
                if (exists) {
                    flow.skip()
                    FavoriteStatus.Existing
                } else {
                    FavoriteStatus.Failure
                }
            }
            .thenChain(
                session.frequentVisitDao.queryBuilder()
                    .orderDesc(FrequentVisitProperties.instance.positionProperty)
                    .limit(1)
                    .listFlow()
            )
            .thenFlow { _, param: List<BookmarkEntity> ->
                val item = model!!.duplicate()
                if (param.isNotEmpty()) {
                    // A copy goes one step above the current highest position. In an empty table
                    // it keeps its own position.
                    item.position = param[0].position + AppGlobals.getMaxRetries()
                }
                item.createdDate = System.currentTimeMillis()
                item.updatedDate = System.currentTimeMillis()
                item.operation = Kind.Secondary
                item
            }
            .thenChain(session.frequentVisitDao.insertFlow())
            .thenMap { rowId: Long ->
                if (rowId > 0L) FavoriteStatus.Success else FavoriteStatus.Failure
            }
    }

    private fun clearOldSites(session: DaoSession2): TaskChain<Any, List<BookmarkEntity>> {
        val flow = TaskChain.withParam<Any, List<BookmarkEntity>> { self, _ ->
            if (BrowserSettings.instance.mergeFreeSites) {
                val oldDataList = ArrayList<BookmarkEntity>()
                self.then(
                    session.frequentVisitDao.queryBuilder()
                        .orderAsc(FrequentVisitProperties.instance.positionProperty)
                        .orderAsc(FrequentVisitProperties.instance.createdDateProperty)
                        .listFlow()
                        .map { list: List<BookmarkEntity> ->
                            for (item in list) {
                                if (UrlUtils.isLegacyUrl(item.url)) {
                                    val copy = item.duplicate()
                                    copy.logoUrl = ""
                                    copy.position = 0
                                    copy.createdDate = System.currentTimeMillis()
                                    copy.updatedDate = System.currentTimeMillis()
                                    oldDataList.add(copy)
                                }
                            }
                        }
                        .onPost()
                        .onAsync()
                        .map(session.frequentVisitDao.saveInTxFlow())
                        .map { _: Unit -> oldDataList }
                )
            }
            ArrayList<BookmarkEntity>()
        }
        return flow
    }

    sealed class FavoriteStatus(private val msg: String) {
        object Success : FavoriteStatus("成功")
        object Failure : FavoriteStatus("错误")
        object Existing : FavoriteStatus("已存在")
    }

    private fun loadLoggedSites(session: DaoSession2): TaskChain<Any, List<GridSiteData>?> {
        val flow =
            TaskChain.withFlow<Any, List<GridSiteData>?> { f ->
                if (BrowserSettings.instance.mergeFreeSites) {
                    f.then(
                        buildSitesFlow()
                            .skipFlow { skip, list: List<GridSiteData>? ->
                                if (list.isNullOrEmpty()) {
                                    skip.skip()
                                    list
                                } else {
                                    // Only entries with is_show equal to "1" are kept, sorted by
                                    // order.
                                    val sorted = sortList(list.filterTo(ArrayList()) { it.is_show == "1" })
                                    if (sorted.isEmpty()) {
                                        skip.skip()
                                    }
                                    sorted
                                }
                            }
                            .thenMap { it: List<GridSiteData>? -> it }
                    )
                }
                null
            }

        return flow
    }

    fun buildSitesFlow(): TaskChain<Any, List<GridSiteData>?> {
        val flow =
            TaskChain.withFlow<Any, HttpRequest> {
                val builder = HttpRequest.Builder()
                builder.setUrl(FileUrl.fromPath(getFavoriteFilePath()))
                builder.setCallback(TaskCallback<List<GridSiteData>>(onResult = { _ -> }))
                builder.build()
            }
                .map(HttpClient.requestChain())
                .map { result: TaskCallback.Result<List<GridSiteData>>? ->
                    val list = result?.data
                    if (list != null) {
                        // sites always ends up non-null after a download, empty when the result
                        // has no data. The logo maps are added to, never cleared.
                        sites = ArrayList<GridSiteData>().apply { addAll(list) }
                        for (item in list) {
                            logoByUrl[item.url] = item.logo_url
                            item.url.takeIf { it.isNotEmpty() }?.let { url ->
                                extractHost(url)?.let { host ->
                                    logoByHost[host] = item.logo_url
                                }
                            }
                        }
                    } else {
                        sites = ArrayList<GridSiteData>()
                    }
                    list
                }
                .onBuilder {
                    it.setTaskId(maxCount)
                    it.setLimit(1)
                }

        return flow
    }

    /**
     * Rewrites the position of the item moved from indexFrom to index `to`, which is clamped to
     * the last index. A slot at either end takes the neighbour's position minus or plus
     * AppGlobals.getMaxRetries(). Example with that step at 10: moving to index 0 beside position
     * 40 gives 30.
     */
    fun moveItem(session: DaoSession2, mGridSiteModel: ArrayList<BookmarkEntity>, indexFrom: Int, indexTo: Int) {
        val to = Math.min(indexTo, mGridSiteModel.lastIndex)
        // bg is read before removeAt, so it is the last index of the full list. The end-of-list
        // branch therefore fires only when moving to the old last index.
        val bg: Int = mGridSiteModel.lastIndex
        var position: Int
        val task = mGridSiteModel.removeAt(indexFrom)
        var needsUpdatePos = false
        position = task.position
        if (to == 0) {
            position = mGridSiteModel[to].position - AppGlobals.getMaxRetries()
        } else if (to == bg) {
            position = mGridSiteModel[mGridSiteModel.lastIndex].position + AppGlobals.getMaxRetries()
        } else {
            val aboveTask = mGridSiteModel[to - 1]
            val belowTask = mGridSiteModel[to]
            val aboveTaskPos = aboveTask.position
            val belowTaskPos = belowTask.position

            // A gap of more than 2 leaves room for a midpoint strictly between the neighbours.
            // Example: 10 and 20 give 15. With a smaller gap the whole list is renumbered instead.
            if (belowTaskPos - aboveTaskPos > 2) {
                // Found a gap, fill it with new position
                position = (aboveTaskPos + belowTaskPos) / 2
            } else {
                needsUpdatePos = true
            }
        }

        task.position = position
        mGridSiteModel.add(to, task)

        // Renumbering goes through loadSitesWithCount, which writes every changed row. Otherwise
        // only the moved row is stamped and updated.
        if (needsUpdatePos) {
            loadSitesWithCount(session)
                .param(mGridSiteModel.toList())
        } else {
            task.updatedDate = System.currentTimeMillis()
            task.cnUpdate()
        }
    }

    fun getFavoriteFilePath(): String {
        val context = BaseApp.getContext()
        val cacheDir = context.filesDir
        return "${cacheDir.path}/grid_site_favorite.json"
    }

    fun sortList(listBean: ArrayList<GridSiteData>): ArrayList<GridSiteData> {
        if (listBean.size == 0) {
            return listBean
        }
        // The "show_all_grid_item_tag" entry sorts first. A non-numeric order makes the comparison
        // 0 and leaves that pair unordered.
        Collections.sort(listBean) { o1, o2 ->
            var result = 0
            try {
                if (o1.url == "show_all_grid_item_tag") {
                    return@sort -1
                }
                if (o2.url == "show_all_grid_item_tag") {
                    return@sort 1
                }
                result = Integer.valueOf(o1!!.order) - Integer.valueOf(o2!!.order)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            result

        }
        return listBean
    }

    fun createSessionFlowChecker(session: DaoSession2): TaskChain<String, Boolean> {
        val flow = TaskChain<String, Boolean>({ self, checkUrl ->
            var boolean = false
            self.then(
                session.frequentVisitDao.queryBuilder()
                    .where(
                        FrequentVisitProperties.instance.urlProperty.eq(checkUrl)
                    )
                    .countFlow()
                    .map { it: Long -> it > 0 }
            )

            boolean
        })

        return flow
    }

    fun createSessionFlowCheckerHot(session: DaoSession2): TaskChain<String, Boolean> {
        val flow = TaskChain<String, Boolean>({ self, checkUrl ->
            var boolean = false
            self.then(
                session.frequentVisitDao.queryBuilder()
                    .where(
                        FrequentVisitProperties.instance.urlProperty.eq(checkUrl),
                        FrequentVisitProperties.instance.operationProperty.eq(Kind.Primary.id)
                    )
                    .countFlow()
                    .map { it: Long -> it > 0 }
            )

            boolean
        })

        return flow
    }

    private fun mergeSitesFlow(session: DaoSession2): TaskChain<Any, List<BookmarkEntity>> {
        val flow = clearOldSites(session)
            .map { param: List<BookmarkEntity> -> if (param.isEmpty()) null else param }
            .map(loadLoggedSites(session))
            .mapFlow { self, list: List<GridSiteData>? ->
                val saveList = ArrayList<BookmarkEntity>()
                // Nothing is written when there are no downloaded sites, and mergeFreeSites stays
                // set in that case.
                if (!list.isNullOrEmpty()) {
                    // Only bother merging if we have sites to merge
                    var startPosition = 0
                    self.then(
                        session.frequentVisitDao.queryBuilder()
                            .orderDesc(FrequentVisitProperties.instance.positionProperty)
                            .limit(1)
                            .listFlow()
                            .map { top: List<BookmarkEntity> ->
                                if (top.isNotEmpty()) {
                                    // New sites go after the current highest position, one step
                                    // apart per list index.
                                    startPosition = top[0].position + AppGlobals.getMaxRetries()
                                }
                            }
                            .map { _: Unit -> saveList }
                            .map { _: ArrayList<BookmarkEntity> ->
                                val time = System.currentTimeMillis()
                                list.forEachIndexed { index, item ->
                                    self.then(
                                        TaskChain.withFlow<Any, String> { item.url }
                                            .map(createSessionFlowChecker(session))
                                            .map { exists: Boolean ->
                                                if (!exists) {
                                                    val site = BookmarkEntity()
                                                    site.title = item.title
                                                    site.url = item.url
                                                    site.square = Integer.valueOf(item.is_sq)
                                                    site.type = item.type
                                                    site.order = Integer.valueOf(item.order_in)
                                                    site.position = startPosition + index * AppGlobals.getMaxRetries()
                                                    // Subtracting the index keeps createdDate and
                                                    // updatedDate distinct within one batch.
                                                    site.createdDate = time - index
                                                    site.updatedDate = time - index
                                                    site.operation = Kind.Secondary
                                                    site.hot = Integer.valueOf(item.is_hot)
                                                    site.newSite = item.is_new == "1"
                                                    saveList.add(site)
                                                } else {
                                                    // An existing row only changes when its hot value
                                                    // differs from the downloaded one. Its logo is
                                                    // cached by url and host either way.
                                                    val site = session.frequentVisitDao.queryBuilder()
                                                        .where(
                                                            FrequentVisitProperties.instance.urlProperty.eq(item.url),
                                                            FrequentVisitProperties.instance.hotProperty.notEq(item.is_hot)
                                                        )
                                                        .orderDesc(FrequentVisitProperties.instance.positionProperty)
                                                        .limit(1)
                                                        .unique()
                                                    site?.hot = Integer.valueOf(item.is_hot)
                                                    site?.newSite = item.is_new == "1"
                                                    if (site != null) {
                                                        session.frequentVisitDao.update(site)
                                                    }
                                                    session.frequentVisitDao.queryBuilder()
                                                        .where(FrequentVisitProperties.instance.urlProperty.eq(item.url))
                                                        .limit(1)
                                                        .uniqueFlow()
                                                        .map { bookmark: BookmarkEntity? ->
                                                            bookmark?.let {
                                                                logoByUrl[it.url] = item.logo_url
                                                                it.url.takeIf { url -> url.isNotEmpty() }?.let { url ->
                                                                    extractHost(url)?.let { host ->
                                                                        logoByHost[host] = item.logo_url
                                                                    }
                                                                }
                                                            }
                                                        }
                                                }
                                                saveList as List<BookmarkEntity>
                                            }
                                    )
                                }
                                saveList
                            }
                            .map(session.frequentVisitDao.insertInTxFlow())
                            .map { _: Unit ->
                                BrowserSettings.instance.mergeFreeSites = false
                                saveList as List<BookmarkEntity>
                            }
                    )
                }
                saveList as List<BookmarkEntity>
            }

        return flow
    }

}

/*
 * Maintains the browser's grid of site tiles. It reads a JSON list of sites from app storage,
 * merges that list into the FrequentVisit table, and adds frequently visited pages and user
 * favorites as rows. Rows are ordered by an integer position spaced by AppGlobals.getMaxRetries().
 * moveItem places a row between its neighbours and falls back to loadSitesWithCount to renumber
 * every row when no gap is left. buildSitesFlow fills the shared sites list and the two logo maps
 * that getLogoByUrl and findLogoByHost read. loadSitesFlow runs clearOldSites, loadLoggedSites and
 * mergeSitesFlow, in that order, before reading the table; those steps only act while
 * BrowserSettings.gridSiteOnlineConfigNeedLoaded is set, and the merge clears that flag.
 */
package zentetro.norvitix.video.downloader.home.gridsite

import com.common.unit.util.SiteInfoParser
import com.sysatro.async.BusyTask
import com.sysatro.chain.TaskChain
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sysatro.cache2.BaseDao
import zentetro.norvitix.video.dao.DaoManager
import zentetro.norvitix.video.dao.gen.FrequentVisit
import zentetro.norvitix.video.dao.gen.BrowserDaoSession
import zentetro.norvitix.video.dao.gen.FrequentVisitDao.FrequentVisitProperties
import zentetro.norvitix.video.dao.gen.Kind
import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.UrlUtils
import zentetro.norvitix.video.downloader.history.HistoryRepository
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import us.zaltemex.common.app.AppContextHolder
import us.zaltemex.common.utils.LogUtil
import us.zaltemex.common.utils.ThreadUtils
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Random

object GridSiteManager {
    /**
     * Replaced wholesale by each buildSitesFlow run, with the parsed list or an empty list; it
     * stays null until the first run, which sitesCount reports as 0.
     */
    private var sites: List<GridSiteData>? = null
    /**
     * One id drawn once per process and passed to setTaskId in both loadSitesFlow and
     * buildSitesFlow, so both chains share a task id and the max-parallel-1 limit.
     */
    private val maxCount = BusyTask.ID_FACTORY.nextId()
    /**
     * Keyed by exact site URL, and filled by buildSitesFlow and by mergeSitesFlow for rows already
     * stored. In this object entries are only added or overwritten, never removed.
     */
    private val logoByUrl = HashMap<String, String?>()
    /**
     * Keyed by the value of extractHost for each site URL, so it is a parent domain in most cases.
     * findLogoByHost falls back to substring matches against these keys.
     */
    private val logoByHost = HashMap<String, String?>()

    private val colors = arrayOf("#666666", "#1e88e5", "#d22f30", "#5b6bc0", "#1e88e5")

    /**
     * Each call builds a new Random and picks uniformly by index. The same entry appears twice in
     * colors, so that value comes back twice as often as each of the others.
     */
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
        // Only the https prefix is matched without regard to case.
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
     * The isFirstSimple parameter is not read. A URL that extractHost rejects returns an empty
     * string, not null.
     */
    fun findLogoByHost(pageUrl: String, isFirstSimple: Boolean = false): String? {
        val host = extractHost(pageUrl) ?: return ""
        var item = logoByHost[host]
        if (item.isNullOrEmpty()) {
            // When there is no exact hit, the first key in HashMap iteration order that the host
            // contains is used. With several matching keys, which one wins is not defined.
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

    /**
     * Counts rows whose URL equals checkUrl exactly and whose operation is the primary kind.
     * insertFrequentSite only proceeds while this count is below 2.
     */
    fun countByHost(checkUrl: String, session: BrowserDaoSession): Long {
        return session.sites.queryBuilder()
            .where(
                FrequentVisitProperties.INSTANCE.urlProperty.eq(checkUrl),
                FrequentVisitProperties.INSTANCE.operationProperty.eq(Kind.Primary.PRIMARY.id)
            ).count()
    }

    /**
     * Uses a SQL LIKE with wildcards on both sides, so any non-primary row whose URL contains
     * checkUrl counts. insertFrequentSite passes a host here, and an empty host matches every
     * non-primary row.
     */
    fun existsByUrl(checkUrl: String, session: BrowserDaoSession): Boolean {
        val count = session.sites.queryBuilder()
            .where(
                FrequentVisitProperties.INSTANCE.urlProperty.like("%${checkUrl}%"),
                FrequentVisitProperties.INSTANCE.operationProperty.notEq(Kind.Primary.PRIMARY.id)
            ).count()
        return count > 0
    }

    /**
     * Frequent rows come back highest position first, so last() is the lowest-positioned frequent
     * row. insertFrequentSite deletes that row when four or more exist.
     */
    fun querySites(session: BrowserDaoSession): MutableList<FrequentVisit> {
        return session.sites.queryBuilder()
            .orderDesc(FrequentVisitProperties.INSTANCE.positionProperty)
            .where(
                FrequentVisitProperties.INSTANCE.isFrequentProperty.eq(1),
                FrequentVisitProperties.INSTANCE.operationProperty.notEq(Kind.Primary.PRIMARY.id)
            ).list()
    }

    /**
     * Returns every row, of any operation, ordered by position and then by creation time. Index 0
     * is therefore the lowest position.
     */
    fun queryFavorites(session: BrowserDaoSession): MutableList<FrequentVisit> {
        return session.sites.queryBuilder()
            .orderAsc(FrequentVisitProperties.INSTANCE.positionProperty)
            .orderAsc(FrequentVisitProperties.INSTANCE.createdDateProperty)
            .list()
    }

    /**
     * Returns at once on an empty inputUri. Everything else runs on a ThreadUtils worker, so
     * callers get no result or error back.
     */
    fun insertFrequentSite(visitedUrl: String?, inputUri: String) {
        if (inputUri.isEmpty()) return
        ThreadUtils.execute(Runnable {
            if (visitedUrl == null || !HistoryRepository.isFrequentlyVisited(visitedUrl)) return@Runnable
            LogUtil.d("frequent-site", "insertFrequentSite: isFrequentSite = true")
            val session = DaoManager.INSTANCE.session
            val sitesList = ArrayList<FrequentVisit>()
            sitesList.addAll(queryFavorites(session))
            val isAdded = !sitesList.isNullOrEmpty()
            // Despite its name, deltaPos is the first favorite's position plus one step. With
            // favorites at positions P and Q (size 2) and step S, the new row gets P + S + 2S.
            var deltaPos = if (isAdded) sitesList[0].position + AppGlobals.getMaxRetries() else 0
            val host = extractHost(inputUri)
            // Both checks run before the early return. The exist test uses the host only, so any
            // stored non-primary URL that contains that host blocks the insert.
            val exist = existsByUrl(host ?: "", session)
            val deleteCount = countByHost(inputUri, session)
            if (exist) return@Runnable
            LogUtil.d("frequent-site", "insertFrequentSite: exist = false")
            if (deleteCount < 2) {
                LogUtil.d("frequent-site", "insertFrequentSite: deleteCount < 2")
                val siteInfo = SiteInfoParser.getInstance().getSiteInfo(visitedUrl)
                val frequentList = querySites(session)
                val i = sitesList.size
                // Subtracting the list size keeps creation times distinct from rows stamped in the
                // same millisecond.
                val time = System.currentTimeMillis() - i
                val frequentSite = FrequentVisit()
                frequentSite.isFrequent = 1
                frequentSite.url = inputUri
                frequentSite.title = siteInfo?.title ?: HistoryRepository.popTitle(visitedUrl)
                frequentSite.logoUrl = siteInfo?.icon
                    ?: HistoryRepository.findLogoUrl(visitedUrl)
                frequentSite.position = deltaPos + AppGlobals.getMaxRetries() * i
                frequentSite.createdDate = time
                frequentSite.updateDate = time
                frequentSite.operation = Kind.Secondary.SECONDARY
                // The new row is appended at index i, the end of the list, so that moveItem can
                // take it from there.
                sitesList.add(i, frequentSite)

                // A row with an empty title, from both SiteInfoParser and history, is neither
                // saved nor moved.
                if (frequentSite.title.isNotEmpty()) {
                    session.sites.insert(frequentSite)
                    LogUtil.d("frequent-site", "insertFrequentSite: title:${frequentSite.title}")
                    LogUtil.d("frequent-site", "insertFrequentSite: logoUrl:${frequentSite.logoUrl}")
                    LogUtil.d("frequent-site", "insertFrequentSite: url:${frequentSite.url}")
                    // frequentList was read before the insert, so the size test and last() refer
                    // to rows that existed earlier.
                    if (frequentList.size >= 4) {
                        session.sites.delete(frequentList.last())
                        LogUtil.d("frequent-site", "insertFrequentSite: delete:")
                    }
                    // Moves the new row to index 1, or to index 0 when it is the only row. With
                    // rows [P, Q, new], it gets a position between P and Q, or the list is
                    // renumbered.
                    moveItem(session, sitesList, i, 1)
                    LogUtil.d("frequent-site", "insertFrequentSite: changeOrder:")
                }
            }
        })
    }

    /**
     * filter drops rows of the primary operation from the final query. The merge chain runs first,
     * so freshly merged rows appear in the returned list.
     */
    fun loadSitesFlow(
        session: BrowserDaoSession,
        filter: Boolean = true
    ): TaskChain<Any, List<FrequentVisit>> {
        // Local to each call and shared by the first and last steps of that call's chain. It
        // records whether the flow was already ready before this chain marked it.
        var isLockTask = false
        val chain = TaskChain.createChain<Any, Unit> { flow, _ ->
            isLockTask = flow.isReady
            flow.markReady()
        }
            .onAsync()
            .onBuilder {
                // Same task id as buildSitesFlow, with parallelism 1, so these chains are queued
                // against each other.
                it.setMaxParallel(1).setTaskId(maxCount)
            }
            .map(mergeSitesFlow(session))
        val builder = session.sites.queryBuilder().also {
            if (filter) {
                it.where(
                    FrequentVisitProperties.INSTANCE.operationProperty.notEq(Kind.Primary.PRIMARY.id)
                )
            }
        }
        return chain
            .map(
                builder.orderAsc(FrequentVisitProperties.INSTANCE.positionProperty)
                    .orderAsc(FrequentVisitProperties.INSTANCE.createdDateProperty)
                    .listFlow()
            )
            .mapFlow { flow, param: List<FrequentVisit> ->
                // Only release the lock if this task took it
                if (!isLockTask) {
                    flow.markNotReady()
                }
                param
            }
    }

    /**
     * Renumbers the given list in order to 0, S, 2S and so on, with step S, and writes it back in
     * one transaction. For example, positions [0, 5S, 7S] become [0, S, 2S]. Only the changed rows
     * get a new updateDate, but every row is passed to updateInTx. The list is supplied later
     * through param, as moveItem does.
     */
    fun loadSitesWithCount(session: BrowserDaoSession): TaskChain<List<FrequentVisit>, Boolean> {
        val flow =
            TaskChain<List<FrequentVisit>, List<FrequentVisit>>({ _, data ->
                val time = System.currentTimeMillis()
                data.forEachIndexed { i, item ->
                    if (item.position != AppGlobals.getMaxRetries() * i) {
                        item.position = i * AppGlobals.getMaxRetries()
                        item.updateDate = time
                    }
                }
                data
            })
                .map { list: List<FrequentVisit> -> session.sites.updateInTx(list) }
                .map { _: Unit -> true }
        return flow
    }

    /**
     * Inserts a copy of the given favorite at the end of the position order. The outcome is
     * reported as a FavoriteStatus.
     */
    fun loadFrequentSites(session: BrowserDaoSession): TaskChain<FrequentVisit, FavoriteStatus> {
        // Set by the first step and read with !! in a later one, so the steps must run in order
        // within one chain.
        var model: FrequentVisit? = null
        return TaskChain<FrequentVisit, String>({ _, param ->
            model = param
            param.url
        })
            .map(createSessionFlowCheckerHot(session))
            .skipFlow { flow, exists: Boolean ->
                if (exists) {
                    flow.checkResolved()
                    FavoriteStatus.Existing
                } else {
                    FavoriteStatus.Failure
                }
            }
            .map(
                session.sites.queryBuilder()
                    .orderDesc(FrequentVisitProperties.INSTANCE.positionProperty)
                    .limit(1)
                    .listFlow()
            )
            .mapWithContext { _, param: List<FrequentVisit> ->
                val item = model!!.copy()
                if (param.isNotEmpty()) {
                    // One step past the current highest position, for example a top row at 7S
                    // gives 8S. In an empty table the copied model keeps its own position.
                    item.position = param[0].position + AppGlobals.getMaxRetries()
                }
                item.createdDate = System.currentTimeMillis()
                item.updateDate = System.currentTimeMillis()
                item.operation = Kind.Secondary.SECONDARY
                item
            }
            .map(session.sites.insertFlow())
            .runBlock { rowId: Long ->
                if (rowId > 0L) FavoriteStatus.Success else FavoriteStatus.Failure
            }
    }

    /**
     * Runs only while the online-config flag is set. It copies every row whose URL
     * UrlUtils.isLegacyUrl accepts, with the logo cleared, position 0 and fresh timestamps, and
     * saves the copies with saveInTx. The chain's own value is always an empty list, and any
     * copies come through the chained flow.
     */
    private fun clearOldSites(session: BrowserDaoSession): TaskChain<Any, List<FrequentVisit>> {
        val flow = TaskChain.createChain<Any, List<FrequentVisit>> { self, _ ->
            if (BrowserSettings.instance.gridSiteOnlineConfigNeedLoaded) {
                val oldDataList = ArrayList<FrequentVisit>()
                self.then(
                    session.sites.queryBuilder()
                        .orderAsc(FrequentVisitProperties.INSTANCE.positionProperty)
                        .orderAsc(FrequentVisitProperties.INSTANCE.createdDateProperty)
                        .listFlow()
                        .map { list: List<FrequentVisit> ->
                            for (item in list) {
                                if (UrlUtils.isLegacyUrl(item.url)) {
                                    val copy = item.copy()
                                    copy.logoUrl = ""
                                    copy.position = 0
                                    copy.createdDate = System.currentTimeMillis()
                                    copy.updateDate = System.currentTimeMillis()
                                    oldDataList.add(copy)
                                }
                            }
                        }
                        .onPost()
                        .onAsync()
                        .map { _: Unit -> session.sites.saveInTx(oldDataList) }
                        .map { _: Unit -> oldDataList }
                )
            }
            // mergeSitesFlow maps this empty list to null before the next step.
            ArrayList<FrequentVisit>()
        }
        return flow
    }

    /**
     * The three outcomes of loadFrequentSites. msg is not read in this object.
     */
    sealed class FavoriteStatus(private val msg: String) {
        object Success : FavoriteStatus("成功")
        object Failure : FavoriteStatus("错误")
        object Existing : FavoriteStatus("已存在")
    }

    /**
     * Runs only while the online-config flag is set. It loads the local sites file, keeps entries
     * whose defAdded is "1", and sorts them with sortList; an empty result calls checkResolved.
     * The direct value is null.
     */
    private fun loadLoggedSites(session: BrowserDaoSession): TaskChain<Any, List<GridSiteData>?> {
        val flow =
            TaskChain.createChainWithValue<List<GridSiteData>?> { f ->
                if (BrowserSettings.instance.gridSiteOnlineConfigNeedLoaded) {
                    f.then(
                        buildSitesFlow()
                            .skipFlow { skip, list: List<GridSiteData>? ->
                                if (list.isNullOrEmpty()) {
                                    skip.checkResolved()
                                    list
                                } else {
                                    // filterTo copies into a new ArrayList, so sortList never
                                    // reorders the list held in sites.
                                    val sorted = sortList(list.filterTo(ArrayList()) { it.defAdded == "1" })
                                    if (sorted.isEmpty()) {
                                        skip.checkResolved()
                                    }
                                    sorted
                                }
                            }
                            .runBlock { it: List<GridSiteData>? -> it }
                    )
                }
                null
            }

        return flow
    }

    /**
     * Also a side effect for the whole object: each run resets sites and adds entries to both logo
     * maps.
     */
    fun buildSitesFlow(): TaskChain<Any, List<GridSiteData>?> {
        val flow =
            TaskChain.createChainWithValue<File> { File(getFavoriteFilePath()) }
                // The sites file is read from local storage and parsed as a list of GridSiteData;
                // a missing or unreadable file gives no list.
                .map { file: File ->
                    val list: List<GridSiteData>? = try {
                        if (file.exists()) Gson().fromJson<List<GridSiteData>>(
                            file.readText(), object : TypeToken<List<GridSiteData>>() {}.type
                        ) else null
                    } catch (e: Exception) {
                        null
                    }
                    if (list != null) {
                        // Stores a copy of the parsed list, so later changes to sites do not touch
                        // the list that is passed on.
                        sites = ArrayList<GridSiteData>().apply { addAll(list) }
                        for (item in list) {
                            logoByUrl[item.url] = item.logo_url
                            // Empty URLs still get a logoByUrl entry, under the empty key, but no
                            // host entry.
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
                    it.setTaskId(maxCount).setMaxParallel(1)
                }

        return flow
    }

    /**
     * Moves one row within an in-memory list and gives it a position between its new neighbours.
     * It falls back to renumbering the whole list when they are too close. Only the moved row is
     * saved on the gap path.
     */
    fun moveItem(session: BrowserDaoSession, mGridSiteModel: ArrayList<FrequentVisit>, indexFrom: Int, indexTo: Int) {
        // The target is clamped to the last index of the list before removal, and bg is also taken
        // before removal. So to == bg means the row goes to the end, after the row that is last
        // once it is removed.
        val to = Math.min(indexTo, mGridSiteModel.lastIndex)
        val bg: Int = mGridSiteModel.lastIndex
        var position: Int
        val task = mGridSiteModel.removeAt(indexFrom)
        var needsUpdatePos = false
        position = task.position
        if (mGridSiteModel.isEmpty()) {
            // The moved item was the only one, so it keeps its own position.
        } else if (to == 0) {
            // Moving to the front places the row one step below the current first row, and the
            // position may become negative.
            position = mGridSiteModel[to].position - AppGlobals.getMaxRetries()
        } else if (to == bg) {
            position = mGridSiteModel[mGridSiteModel.lastIndex].position + AppGlobals.getMaxRetries()
        } else {
            val aboveTask = mGridSiteModel[to - 1]
            val belowTask = mGridSiteModel[to]
            val aboveTaskPos = aboveTask.position
            val belowTaskPos = belowTask.position

            // For example, with step S > 2 and neighbours at 0 and S, moving index 3 to 1 in [0,
            // S, 2S, 3S] gives position S/2. A difference of 2 or less has no usable gap.
            if (belowTaskPos - aboveTaskPos > 2) {
                // Found a gap, fill it with new position
                position = (aboveTaskPos + belowTaskPos) / 2
            } else {
                needsUpdatePos = true
            }
        }

        task.position = position
        mGridSiteModel.add(to, task)

        // Renumbering takes a snapshot of the list including the moved row, so its final index
        // decides its position.
        if (needsUpdatePos) {
            loadSitesWithCount(session)
                .param(mGridSiteModel.toList())
        } else {
            task.updateDate = System.currentTimeMillis()
            task.cnUpdate()
        }
    }

    /**
     * Casts the generated frequentVisitDao to the generic BaseDao type used by every query in this
     * object.
     */
    private val BrowserDaoSession.sites: BaseDao<FrequentVisit, Long>
        @Suppress("UNCHECKED_CAST")
        get() = frequentVisitDao as BaseDao<FrequentVisit, Long>

    /**
     * Resolves under the app's internal files directory, not the cache directory, despite the
     * local name.
     */
    fun getFavoriteFilePath(): String {
        val context = AppContextHolder.getContext()
        val cacheDir = context.filesDir
        return "${cacheDir.path}/grid_site_favorite.json"
    }

    /**
     * Sorts in place and returns the same list. The "show_all_grid_item_tag" entry goes first, and
     * the rest go by ascending numeric order. For example, orders "3" and "1" give 3 - 1 = 2, so
     * the second comes first. A non-numeric order is caught and compares as equal.
     */
    fun sortList(listBean: ArrayList<GridSiteData>): ArrayList<GridSiteData> {
        if (listBean.size == 0) {
            return listBean
        }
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

    /**
     * Counts rows with exactly this URL, of any operation. The count becomes a Boolean in the
     * chained flow, while the step's own value is false.
     */
    fun createSessionFlowChecker(session: BrowserDaoSession): TaskChain<String, Boolean> {
        val flow = TaskChain<String, Boolean>({ self, checkUrl ->
            var boolean = false
            self.then(
                session.sites.queryBuilder()
                    .where(
                        FrequentVisitProperties.INSTANCE.urlProperty.eq(checkUrl)
                    )
                    .countFlow()
                    .map { it: Long -> it > 0 }
            )

            boolean
        })

        return flow
    }

    /**
     * The same check as createSessionFlowChecker, but only primary-operation rows count.
     * loadFrequentSites uses it.
     */
    fun createSessionFlowCheckerHot(session: BrowserDaoSession): TaskChain<String, Boolean> {
        val flow = TaskChain<String, Boolean>({ self, checkUrl ->
            var boolean = false
            self.then(
                session.sites.queryBuilder()
                    .where(
                        FrequentVisitProperties.INSTANCE.urlProperty.eq(checkUrl),
                        FrequentVisitProperties.INSTANCE.operationProperty.eq(Kind.Primary.PRIMARY.id)
                    )
                    .countFlow()
                    .map { it: Long -> it > 0 }
            )

            boolean
        })

        return flow
    }

    /**
     * Writes the locally loaded site list into the table once. New URLs are batch-inserted after
     * the current highest position, and existing ones have their hot and white flags and logo map
     * entries refreshed. It then clears the online-config flag, so later loads skip the merge.
     */
    private fun mergeSitesFlow(session: BrowserDaoSession): TaskChain<Any, List<FrequentVisit>> {
        val flow = clearOldSites(session)
            .map { param: List<FrequentVisit> -> if (param.isEmpty()) null else param }
            // loadLoggedSites ignores its input, which may be null here.
            .map(@Suppress("UNCHECKED_CAST") (loadLoggedSites(session) as TaskChain<Any?, List<GridSiteData>?>))
            .mapFlow { self, list: List<GridSiteData>? ->
                val saveList = ArrayList<FrequentVisit>()
                if (!list.isNullOrEmpty()) {
                    // Only bother merging if we have sites to merge
                    var startPosition = 0
                    self.then(
                        session.sites.queryBuilder()
                            .orderDesc(FrequentVisitProperties.INSTANCE.positionProperty)
                            .limit(1)
                            .listFlow()
                            .map { top: List<FrequentVisit> ->
                                if (top.isNotEmpty()) {
                                    // The first new site starts one step past the highest stored
                                    // position, or at 0 when the table is empty.
                                    startPosition = top[0].position + AppGlobals.getMaxRetries()
                                }
                            }
                            .map { _: Unit -> saveList }
                            .map { _: ArrayList<FrequentVisit> ->
                                val time = System.currentTimeMillis()
                                // Each entry is checked by URL on its own chained flow. saveList
                                // is shared by all of them and inserted only in the later
                                // insertInTx step.
                                list.forEachIndexed { index, item ->
                                    self.then(
                                        TaskChain.createChainWithValue<String> { item.url }
                                            .map(createSessionFlowChecker(session))
                                            .map { exists: Boolean ->
                                                if (!exists) {
                                                    val site = FrequentVisit()
                                                    site.title = item.title
                                                    site.url = item.url
                                                    // isSq, orderIn and isHot are parsed with
                                                    // Integer.valueOf, so each must be a numeric string
                                                    // or the parse throws.
                                                    site.isSq = Integer.valueOf(item.isSq)
                                                    site.type = item.type
                                                    site.order = Integer.valueOf(item.orderIn)
                                                    // Positions keep the file's order. For example, with
                                                    // start T and step S, the third entry (index 2) gets
                                                    // T + 2S, and its creation time is two milliseconds
                                                    // earlier than the first entry's.
                                                    site.position = startPosition + index * AppGlobals.getMaxRetries()
                                                    site.createdDate = time - index
                                                    site.updateDate = time - index
                                                    site.operation = Kind.Secondary.SECONDARY
                                                    site.isHot = Integer.valueOf(item.isHot)
                                                    site.isWhite = item.isWhite == "1"
                                                    saveList.add(site)
                                                } else {
                                                    // Only the highest-positioned row with this URL
                                                    // whose isHot differs from the file value is
                                                    // fetched. When the flags already match, nothing is
                                                    // updated.
                                                    val site = session.sites.queryBuilder()
                                                        .where(
                                                            FrequentVisitProperties.INSTANCE.urlProperty.eq(item.url),
                                                            FrequentVisitProperties.INSTANCE.isHotProperty.notEq(item.isHot)
                                                        )
                                                        .orderDesc(FrequentVisitProperties.INSTANCE.positionProperty)
                                                        .limit(1)
                                                        .unique()
                                                    site?.isHot = Integer.valueOf(item.isHot)
                                                    site?.isWhite = item.isWhite == "1"
                                                    if (site != null) {
                                                        session.sites.update(site)
                                                    }
                                                    // Logos for stored rows are registered under the
                                                    // stored URL, with the file entry's logo_url.
                                                    session.sites.queryBuilder()
                                                        .where(FrequentVisitProperties.INSTANCE.urlProperty.eq(item.url))
                                                        .limit(1)
                                                        .uniqueFlow()
                                                        .map { bookmark: FrequentVisit? ->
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
                                                saveList as List<FrequentVisit>
                                            }
                                    )
                                }
                                saveList
                            }
                            .map { list: ArrayList<FrequentVisit> -> session.sites.insertInTx(list) }
                            .map { _: Unit ->
                                BrowserSettings.instance.gridSiteOnlineConfigNeedLoaded = false
                                saveList as List<FrequentVisit>
                            }
                    )
                }
                saveList as List<FrequentVisit>
            }

        return flow
    }

}

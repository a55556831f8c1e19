package zentetro.norvitix.video.downloader.history

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import zentetro.norvitix.video.dao.DaoManager
import zentetro.norvitix.video.dao.gen.History
import zentetro.norvitix.video.dao.gen.HistoryDao
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors

/**
 * The browsing history: one row per visited address with its title, site icon, first and last
 * visit and visit count. Pages are recorded on a worker thread, in the order they arrive.
 */
class HistoryRepository private constructor() {

    companion object {
        /**
         * The companion object itself, for callers that want an instance.
         */
        @JvmField
        val instance = this

        /** A site visited at least this often counts as frequently visited. */
        private const val FREQUENT_VISIT_COUNT = 3L

        /**
         * A single thread runs the writes one at a time in call order. Two quick visits of a new
         * url therefore give one row counted twice, not two inserts.
         */
        private val writer = Executors.newSingleThreadExecutor { r -> Thread(r, "history-writer") }

        private fun dao(): HistoryDao = DaoManager.INSTANCE.session.historyDao

        private fun columns() = HistoryDao.Properties2.instance

        private fun findByUrl(url: String): History? =
            dao().queryBuilder().where(columns().urlProperty.eq(url)).limit(1).list().firstOrNull() as History?

        /** The newest visit of url, or failing that of any page of its host when byHost is set. */
        private fun findVisit(url: String, byHost: Boolean): History? {
            // The exact address comes first; the host is tried only when it has no row.
            findByUrl(url)?.let { return it }
            if (!byHost) {
                return null
            }
            // An address that has no host finds nothing by host.
            val host = Uri.parse(url).host ?: return null
            // Rows are matched by the stored topLevelDomain, which addEntry sets to the host; the
            // one with the latest updateDate wins.
            return dao().queryBuilder().where(columns().topLevelDomainProperty.eq(host))
                .orderDesc(columns().updateDateProperty).limit(1).list().firstOrNull() as History?
        }

        /**
         * Records a visit of url: a new row, or the existing one with the title and icon
         * refreshed, one more visit counted and the visit time moved to now.
         */
        @JvmStatic
        fun addEntry(url: String?, title: String?, icon: Bitmap?) {
            if (url.isNullOrEmpty()) {
                return
            }
            // Compressed on the caller's thread, so only the bytes cross to the writer. PNG
            // ignores the quality value of 100.
            val logo = icon?.let { bitmap ->
                ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            }
            writer.execute {
                val now = System.currentTimeMillis()
                val existing = findByUrl(url)
                if (existing == null) {
                    val entry = History()
                    entry.url = url
                    entry.title = title ?: ""
                    entry.logoByte = logo
                    entry.topLevelDomain = Uri.parse(url).host ?: ""
                    entry.createdDate = now
                    entry.firstOpen = now
                    entry.updateDate = now
                    entry.openCount = 1
                    dao().insert(entry)
                } else {
                    // A missing title or icon keeps the stored one instead of wiping it.
                    if (!title.isNullOrEmpty()) {
                        existing.title = title
                    }
                    if (logo != null) {
                        existing.logoByte = logo
                    }
                    existing.updateDate = now
                    // Each call counts one visit, so the third visit makes the count 3 and the
                    // page frequent.
                    existing.openCount = existing.openCount + 1
                    dao().update(existing)
                }
            }
        }

        /** The site icon recorded for url, or for its host when byHost is set; null when none is known. */
        @JvmStatic
        fun findLogo(url: String?, byHost: Boolean): Bitmap? {
            if (url.isNullOrEmpty()) {
                return null
            }
            val bytes = findVisit(url, byHost)?.logoByte ?: return null
            // decodeByteArray gives null for bytes it cannot decode.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }

        /** The address of the site icon recorded for url's host. */
        @JvmStatic
        fun findLogoUrl(url: String?): String? {
            if (url.isNullOrEmpty()) {
                return null
            }
            return findVisit(url, true)?.logoUrl?.takeIf { it.isNotEmpty() }
        }

        /** The title recorded for url, or for the latest page of its host. */
        @JvmStatic
        fun popTitle(url: String?): String? {
            if (url.isNullOrEmpty()) {
                return null
            }
            return findVisit(url, true)?.title?.takeIf { it.isNotEmpty() }
        }

        @JvmStatic
        fun isFrequentlyVisited(url: String?): Boolean {
            if (url.isNullOrEmpty()) {
                return false
            }
            // Only the exact address counts, not its host: 3 visits make it frequent, 2 do not.
            return (findByUrl(url)?.openCount ?: 0L) >= FREQUENT_VISIT_COUNT
        }
    }
}

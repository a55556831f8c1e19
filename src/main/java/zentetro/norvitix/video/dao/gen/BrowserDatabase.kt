/*
 * Creates and migrates the SQLite schema of a browser store. An open helper creates every table
 * when the database is first made, and on a schema-version change in either direction it migrates
 * tables through DbMigrator. Each table also has its own version number, stored in the
 * tables_version table. collectPendingTables compares those stored numbers with the hard-coded
 * current ones, returns a TableConfig only for tables whose number is missing or different, and
 * writes the new numbers back. upgradeTables migrates tables_version first and then the pending
 * list, and openBrowserDatabase returns a session over the helper's database.
 */
package zentetro.norvitix.video.dao.gen

import android.content.Context
import android.util.Log
import com.sysatro.cache.sqlite.Database
import com.sysatro.cache.sqlite.DatabaseHelper
import com.sysatro.cache2.DaoBase
import com.sysatro.cache2.DbMigrator
import com.sysatro.cache2.config.TableConfig
import com.sysatro.cache2.scope.ScopeType

/**
 * The 205 given to DaoBase is the same schema version the open helpers pass to DatabaseHelper.
 */
class BrowserDatabase(db: Database) : DaoBase(db, 205) {

    /**
     * Each call builds a new session-scoped BrowserDaoSession over the same database; nothing is
     * cached here.
     */
    fun openSession() = BrowserDaoSession(database, ScopeType.Session)

    companion object SchemaTables {
        // Every call constructs a new helper, BrowserDatabase and session.
        fun openBrowserDatabase(context: Context): BrowserDaoSession {
            val helper = BrowserOpenHelper(context)
            val db = helper.database
            return BrowserDatabase(db).openSession()
        }

        // The ifNotExists flag goes unchanged to all seven table creators, tables_version
        // included; SchemaOpenHelper passes false.
        fun createTables(db: Database, ifNotExists: Boolean) {
            (HistoryDao.Companion).createTable(db, ifNotExists)
            BookmarkDao.tableHelper.createTable(db, ifNotExists)
            FrequentVisitDao.companion.createTable(db, ifNotExists)
            SearchWordDao.helper.createTable(db, ifNotExists)
            OpenHostDao.FACTORY.createTable(db, ifNotExists)
            SyncVersionDao.helper.createTable(db, ifNotExists)
            TablesVersionDao.FACTORY.createTable(db, ifNotExists)
        }

        fun upgradeTables(db: Database) {
            // tables_version
            val tablesVersionTable = TableConfig(db,
                    "tables_version",
                    TablesVersionDao.Properties2.INSTANCE.allColumns)

            tablesVersionTable.createTable = TablesVersionDao.FACTORY::createTable
            tablesVersionTable.defValueFunction = TablesVersionDao.FACTORY::defaultValueOf
            tablesVersionTable.notNullFunction = TablesVersionDao.FACTORY::hasDefaultValue
            // tables_version is migrated before collectPendingTables reads it, because the
            // per-table versions that decide the rest come from this table.
            DbMigrator.INSTANCE.migrate(db, tablesVersionTable)

            // other tables
            val tables = collectPendingTables(db)
            // An empty list means every stored version already matches, so no further migration
            // call is made.
            if (tables.isEmpty()) {
                return
            }

            val tableArray = tables.toTypedArray()
            DbMigrator.INSTANCE.migrate(db, *tableArray)
        }

        // For example, if tables_version holds history=3 and frequent_visit=5, history is skipped
        // because 3 equals 3. frequent_visit is returned because 5 differs from 6, and its entry
        // becomes 6.
        fun collectPendingTables(db: Database): List<TableConfig> {
            val tables = mutableListOf<TableConfig>()
            var ver: Int?
            var newVer: Int
            // The map is keyed by table name. A table with no entry gives null and is always
            // treated as pending.
            val columnTypes = DbMigrator.INSTANCE.readColumnTypes(db, "tables_version")
            // history
            newVer = 3
            ver = columnTypes.get("history")
            // A stored version that is either lower or higher than newVer triggers migration,
            // since only inequality is tested.
            if (ver == null || newVer != ver) {
                val historyTable = TableConfig(db,
                        "history",
                        HistoryDao.Properties2.instance.allColumns)
                historyTable.createTable = HistoryDao.Companion::createTable
                historyTable.defValueFunction = HistoryDao.Companion::getDefaultValue
                historyTable.notNullFunction = HistoryDao.Companion::isRegularColumn
                tables.add(historyTable)
                // Updating the in-memory map lets the single insert at the end store the new
                // number for every pending table.
                columnTypes.put("history", newVer)
            }

            // bookmarks
            newVer = 3
            ver = columnTypes.get("bookmarks")
            if (ver == null || newVer != ver) {
                val bookmarksTable = TableConfig(db,
                        "bookmarks",
                        BookmarkDao.QueryProperties.INSTANCE.allColumns)
                bookmarksTable.createTable = BookmarkDao.tableHelper::createTable
                bookmarksTable.defValueFunction = BookmarkDao.tableHelper::getDefaultValue
                bookmarksTable.notNullFunction = BookmarkDao.tableHelper::isNotNull
                tables.add(bookmarksTable)
                columnTypes.put("bookmarks", newVer)
            }

            // frequent_visit
            newVer = 6
            ver = columnTypes.get("frequent_visit")
            if (ver == null || newVer != ver) {
                val frequentVisitTable = TableConfig(db,
                        "frequent_visit",
                        FrequentVisitDao.FrequentVisitProperties.INSTANCE.allProperties)
                frequentVisitTable.createTable = FrequentVisitDao.companion::createTable
                frequentVisitTable.defValueFunction = FrequentVisitDao.companion::getDefaultValue
                frequentVisitTable.notNullFunction = FrequentVisitDao.companion::isNotNullColumn
                tables.add(frequentVisitTable)
                columnTypes.put("frequent_visit", newVer)
            }

            // search_word
            newVer = 1
            ver = columnTypes.get("search_word")
            if (ver == null || newVer != ver) {
                val searchWordTable = TableConfig(db,
                        "search_word",
                        SearchWordDao.SearchWordProperties.instance.allProperties)
                searchWordTable.createTable = SearchWordDao.helper::createTable
                searchWordTable.defValueFunction = SearchWordDao.helper::getDefaultValue
                searchWordTable.notNullFunction = SearchWordDao.helper::isValueColumn
                tables.add(searchWordTable)
                columnTypes.put("search_word", newVer)
            }

            // open_host
            newVer = 1
            ver = columnTypes.get("open_host")
            if (ver == null || newVer != ver) {
                val openHostTable = TableConfig(db,
                        "open_host",
                        OpenHostDao.Properties2.INSTANCE.allColumns)
                openHostTable.createTable = OpenHostDao.FACTORY::createTable
                openHostTable.defValueFunction = OpenHostDao.FACTORY::defaultValueOf
                openHostTable.notNullFunction = OpenHostDao.FACTORY::hasDefaultValue
                tables.add(openHostTable)
                columnTypes.put("open_host", newVer)
            }

            // sync_version
            newVer = 1
            ver = columnTypes.get("sync_version")
            if (ver == null || newVer != ver) {
                val syncVersionTable = TableConfig(db,
                        "sync_version",
                        SyncVersionDao.SyncVersionProperties.instance.allProperties)
                syncVersionTable.createTable = SyncVersionDao.helper::createTable
                syncVersionTable.defValueFunction = SyncVersionDao.helper::getDefaultValue
                syncVersionTable.notNullFunction = SyncVersionDao.helper::isValueColumn
                tables.add(syncVersionTable)
                columnTypes.put("sync_version" , newVer)
            }

            // store the new table versions
            if (tables.size > 0) {
                // This is written only when at least one table is pending, so an up-to-date
                // database gets no write.
                DbMigrator.INSTANCE.insertValues(db, columnTypes, "tables_version")
            }
            // upgradeTables migrates the returned tables. onCreateTables ignores the list and
            // relies only on the version write above.
            return tables
        }
    }

    abstract class SchemaOpenHelper(context: Context, name: String) : DatabaseHelper(context, name, 205) {
        /**
         * Creates the tables with ifNotExists false, so every table is made fresh.
         */
        override fun onCreateTables(db: Database) {
            Log.i("chainDao", "Creating tables for schema version 205")
            SchemaTables.createTables(db, false)
        }
    }

    class BrowserOpenHelper(context: Context) : SchemaOpenHelper(context, "browser_v2.db") {
        override fun onCreateTables(db: Database) {
            super.onCreateTables(db)
            // On a new database every version is missing, so this call records all current
            // per-table versions. A later upgrade then treats these tables as current, and the
            // returned list is discarded.
            SchemaTables.collectPendingTables(db)
        }

        override fun onDowngradeTables(db: Database, oldVersion: Int, newVersion: Int) {
            // A downgrade runs the same per-table version check as an upgrade; oldVersion and
            // newVersion are not used.
            SchemaTables.upgradeTables(db)
        }

        override fun onUpgradeTables(db: Database, oldVersion: Int, newVersion: Int) {
            Log.i("cnDao", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables")
            // oldVersion and newVersion only feed the log message. Which tables are migrated
            // depends solely on the per-table versions.
            SchemaTables.upgradeTables(db)
        }
    }
    
}

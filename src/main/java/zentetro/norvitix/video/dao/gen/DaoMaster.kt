/*
 * Sets up the download database and keeps its tables in step with SCHEMA_VERSION. The open helper
 * creates the tables on first open and, on any version change, calls dropAllTables, which hands
 * the version table and then any outdated tables to DbMigrator.migrate. Versions are kept per
 * table in tables_version: pendingTables compares the entry for download_data with SCHEMA_VERSION,
 * returns a migration config when they differ and writes the new number back. createSession opens
 * the helper's database and wraps it in a DaoMaster to start a session.
 */
package zentetro.norvitix.video.dao.gen

import android.content.Context
import android.util.Log
import com.sysatro.cache2.DaoBase
import com.sysatro.cache2.DbMigrator
import com.sysatro.cache.sqlite.Database
import com.sysatro.cache.sqlite.DatabaseHelper
import com.sysatro.cache2.config.TableConfig
import com.sysatro.cache2.scope.ScopeType

class DaoMaster : DaoBase {
    abstract class BaseOpenHelper : DatabaseHelper {
        /**
         * Passing SCHEMA_VERSION (14) lets the helper compare it with the stored database version
         * to decide between create, upgrade or downgrade.
         */
        constructor(context: Context, name: String) : super(context, name, SCHEMA_VERSION)

        public override fun onCreateTables(db: Database) {
            Log.i("chainDao", "Creating tables for schema version $SCHEMA_VERSION")
            Tables.createAllTables(db, false)
        }
    }

    open class DownloadOpenHelper(context: Context) :
        BaseOpenHelper(context, "download_v12.db") {
        override fun onCreateTables(db: Database) {
            super.onCreateTables(db)
            // The returned list is ignored here; the call runs only so that tables_version records
            // the current version for download_data after creation.
            pendingTables(db)
        }

        /**
         * Upgrade and downgrade both end in the same migration routine, so the direction and the
         * two version numbers only reach the log.
         */
        override fun onUpgradeTables(db: Database, oldVersion: Int, newVersion: Int) {
            Log.i(
                "cnDao", "Upgrading schema from version " + oldVersion
                        + " to " + newVersion + " by dropping all tables"
            )
            Tables.dropAllTables(db)
        }

        override fun onDowngradeTables(db: Database, oldVersion: Int, newVersion: Int) {
            Tables.dropAllTables(db)
        }
    }

    constructor(db: Database) : super(db, SCHEMA_VERSION)

    fun newSession(): DaoSession {
        // Each call returns a new session over the same database held by this DaoMaster.
        return DaoSession(database, ScopeType.Session)
    }

    companion object Tables {
        const val SCHEMA_VERSION = 14

        fun createAllTables(db: Database, ifNotExists: Boolean) {
            DownloadDataDao.FACTORY.createTable(db, ifNotExists)
            DownloadItemDao.schema.createTable(db, ifNotExists)
        }

        /**
         * Opens the download database and starts a new session on it.
         */
        fun createSession(context: Context): DaoSession = DownloadOpenHelper(context).database.run {
            // A new helper is built on every call, and only the session is handed back to the
            // caller.
            DaoMaster(this).newSession()
        }

        /**
         * Migrates the version table, then every table whose recorded version is outdated.
         */
        fun dropAllTables(db: Database) {
            // The version table is migrated first so that pendingTables can then read it.
            val migration = TableConfig(db, "tables_version", DownloadDataDao.Properties2.INSTANCE.allColumns)
            migration.createTable = DownloadDataDao.FACTORY::createTable
            migration.defValueFunction = DownloadDataDao.FACTORY::defaultValueOf
            migration.notNullFunction = DownloadDataDao.FACTORY::hasDefaultValue
            DbMigrator.INSTANCE.migrate(db, migration)
            val outdatedTables = pendingTables(db)
            // When every recorded version already matches, no further migration runs.
            if (outdatedTables.isEmpty()) {
                return
            }
            DbMigrator.INSTANCE.migrate(db, *outdatedTables.toTypedArray())
        }

        // Collects the tables whose recorded version differs from the schema and stores the new versions
        private fun pendingTables(db: Database): List<TableConfig> {
            val pendingTables = mutableListOf<TableConfig>()
            // Maps each table name to its recorded version.
            val appTables: MutableMap<String, Int> = DbMigrator.INSTANCE.readColumnTypes(db, "tables_version")
            val version = appTables["download_data"]
            // A missing entry or, say, a recorded 12 against a schema of 14 queues the table and
            // sets its entry to 14; the next call then finds 14 and queues nothing.
            if (version == null || SCHEMA_VERSION != version) {
                pendingTables.add(
                    TableConfig(db, "download_data", DownloadItemDao.Properties.INSTANCE.allProperties).apply {
                        createTable = DownloadItemDao.schema::createTable
                        defValueFunction = DownloadItemDao.schema::getDefaultValue
                        notNullFunction = DownloadItemDao.schema::hasIndex
                    }
                )
                appTables.put("download_data", SCHEMA_VERSION)
            }
            // The version table is written only when at least one entry has changed.
            if (pendingTables.size > 0) {
                DbMigrator.INSTANCE.insertValues(db, appTables, "tables_version")
            }
            return pendingTables
        }
    }
}

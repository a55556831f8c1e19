package com.sysatro.cache2.config

import com.sysatro.cache.sqlite.Database
import com.sysatro.cache2.ColumnInfo

/**
 * A table that DbMigrator brings to its current columns: how to create it, the default value of
 * a column and whether a column is NOT NULL.
 */
class TableConfig(val database: Database, val tableName: String, val columns: Array<ColumnInfo>) {
    /**
     * The three hooks start null and are set after construction, never through the constructor.
     */
    var createTable: ((Database, Boolean) -> Unit)? = null
    var defValueFunction: ((ColumnInfo) -> String?)? = null
    var notNullFunction: ((ColumnInfo) -> Boolean)? = null
}

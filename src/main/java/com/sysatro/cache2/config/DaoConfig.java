/*
 * Describes one table for its DAO and derives that table's SQL from the column array given at
 * construction. The constructor picks out the primary-key columns once. selectAll, insertSql,
 * updateSql and deleteSql then build their text from columns and pkColumns on each call, so the
 * "?" placeholders they emit follow those two orders. The scope type is the only mutable state: it
 * stays None until createTable sets it.
 */
package com.sysatro.cache2.config;

import com.sysatro.async.BusyTask;
import com.sysatro.cache.sqlite.Database;
import com.sysatro.cache2.ColumnInfo;
import com.sysatro.cache2.scope.ScopeType;

import java.util.ArrayList;
import java.util.List;

/**
 * One table as its DAO sees it: the database, the table name, the columns in ordinal order and
 * the SQL built from them, and the identity scope chosen for the session.
 */
public final class DaoConfig {
    private final Database database;
    private final String tablename;
    private final ColumnInfo[] columns;
    private final List<ColumnInfo> pkColumns = new ArrayList<>();
    /**
     * Drawn once, when the instance is built, so each DaoConfig keeps the same code for its
     * lifetime.
     */
    private final int code = BusyTask.ID_FACTORY.nextId();
    private ScopeType scopeType = ScopeType.None;

    public DaoConfig(Database database, String tablename, ColumnInfo[] columns) {
        this.database = database;
        this.tablename = tablename;
        this.columns = columns;
        // Key columns are kept in column order, so a composite key binds its values in the order
        // its columns were declared.
        for (ColumnInfo column : columns) {
            if (column.isPrimaryKey()) {
                pkColumns.add(column);
            }
        }
    }

    /** Chooses the identity scope of the table's DAO; the table itself is made by the open helper. */
    public void createTable(ScopeType type) {
        this.scopeType = type;
    }

    public ScopeType getScopeType() {
        return scopeType;
    }

    public Database getDatabase() {
        return database;
    }

    public String getTablename() {
        return tablename;
    }

    public ColumnInfo[] getColumns() {
        return columns;
    }

    public List<ColumnInfo> getPkColumns() {
        return pkColumns;
    }

    /** A code of its own, so that work on this table can be grouped. */
    public int getCode() {
        return code;
    }

    /**
     * The alias T matches the one QueryBuilder puts on its conditions and ORDER BY; for columns id
     * and name of table note this gives SELECT T."id",T."name" FROM "note" T.
     */
    public String selectAll() {
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) sql.append(',');
            sql.append("T.\"").append(columns[i].getColumnName()).append('"');
        }
        return sql.append(" FROM \"").append(tablename).append("\" T").toString();
    }

    public String insertSql(boolean orReplace) {
        StringBuilder sql = new StringBuilder(orReplace ? "INSERT OR REPLACE INTO \"" : "INSERT INTO \"");
        sql.append(tablename).append("\" (");
        StringBuilder values = new StringBuilder();
        // There is one "?" per column in array order, so bound values must follow getColumns();
        // two columns a and b give ("a","b") VALUES (?,?).
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(',');
                values.append(',');
            }
            sql.append('"').append(columns[i].getColumnName()).append('"');
            values.append('?');
        }
        return sql.append(") VALUES (").append(values).append(')').toString();
    }

    public String updateSql() {
        StringBuilder sql = new StringBuilder("UPDATE \"").append(tablename).append("\" SET ");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) sql.append(',');
            sql.append('"').append(columns[i].getColumnName()).append("\"=?");
        }
        // Arguments bind as every column value in column order, then the key values in pkColumns
        // order.
        return sql.append(" WHERE ").append(pkWhere()).toString();
    }

    public String deleteSql() {
        return "DELETE FROM \"" + tablename + "\" WHERE " + pkWhere();
    }

    private String pkWhere() {
        // Both updateSql and deleteSql fail here, at the moment their SQL is built, for a table
        // whose columns mark no primary key.
        if (pkColumns.isEmpty()) {
            throw new IllegalStateException("table " + tablename + " has no primary key");
        }
        StringBuilder where = new StringBuilder();
        for (ColumnInfo column : pkColumns) {
            if (where.length() > 0) where.append(" AND ");
            where.append('"').append(column.getColumnName()).append("\"=?");
        }
        return where.toString();
    }
}

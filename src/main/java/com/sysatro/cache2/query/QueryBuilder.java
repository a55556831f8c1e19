/*
 * Collects query parts in mutable state and renders them only when a query runs. query() joins the
 * stored conditions with AND and binds their values as strings. For row queries it also adds ORDER
 * BY, LIMIT and OFFSET. list, unique and count all go through it, and the flow methods wrap those
 * same calls as chain steps.
 */
package com.sysatro.cache2.query;

import android.database.Cursor;
import android.util.Log;

import com.sysatro.cache2.BaseDao;
import com.sysatro.cache2.ColumnInfo;
import com.sysatro.cache2.DaoException;
import com.sysatro.chain.TaskChain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Builds a SELECT on one DAO's table from conditions (joined by AND), an order and a limit, and
 * runs it now (list, unique, count) or as a chain step (listFlow, uniqueFlow, countFlow).
 */
public final class QueryBuilder<T> {
    /** Log the SQL, and its argument values, of each query. */
    public static boolean LOG_SQL;
    public static boolean LOG_VALUES;

    private final BaseDao<T, ?> dao;
    private final List<Condition> conditions = new ArrayList<>();
    private final StringBuilder orderBy = new StringBuilder();
    /**
     * -1 means not set; query() checks for values of 0 or more.
     */
    private int limit = -1;
    private int offset = -1;

    public QueryBuilder(BaseDao<T, ?> dao) {
        this.dao = dao;
    }

    public QueryBuilder<T> where(Condition condition, Condition... more) {
        conditions.add(condition);
        conditions.addAll(Arrays.asList(more));
        return this;
    }

    /**
     * The OR group becomes one condition among those joined by AND, so where(a).whereOr(b, c)
     * gives a AND (b OR c).
     */
    public QueryBuilder<T> whereOr(Condition first, Condition second, Condition... more) {
        Condition[] all = new Condition[more.length + 2];
        all[0] = first;
        all[1] = second;
        System.arraycopy(more, 0, all, 2, more.length);
        conditions.add(new Condition.Combined(" OR ", all));
        return this;
    }

    public QueryBuilder<T> orderAsc(ColumnInfo... columns) {
        return order(" ASC", columns);
    }

    public QueryBuilder<T> orderDesc(ColumnInfo... columns) {
        return order(" DESC", columns);
    }

    private QueryBuilder<T> order(String direction, ColumnInfo... columns) {
        for (ColumnInfo column : columns) {
            // Repeated calls append, so the first column ordered has the highest sort priority.
            if (orderBy.length() > 0) orderBy.append(',');
            orderBy.append("T.\"").append(column.getColumnName()).append('"').append(direction);
        }
        return this;
    }

    public QueryBuilder<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public QueryBuilder<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    public List<T> list() {
        return dao.toList(query(dao.getMeta().selectAll(), true));
    }

    /** The one matching row, or null; more than one is an error. */
    public T unique() {
        // All matching rows are read so that more than one can be detected.
        List<T> rows = list();
        if (rows.size() > 1) {
            throw new DaoException("Expected unique result, but count was " + rows.size());
        }
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        // ordered is false here, so the conditions apply but ORDER BY, LIMIT and OFFSET do not.
        Cursor cursor = query("SELECT COUNT(*) FROM \"" + dao.getMeta().getTablename() + "\" T", false);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            // The cursor is closed here because, unlike in list(), no toList call takes it over.
            cursor.close();
        }
    }

    public TaskChain<Object, List<T>> listFlow() {
        // The builder is read when the step runs, not when the flow is made, so later changes to
        // it still count.
        return new TaskChain<>((flow, ignored) -> list());
    }

    public TaskChain<Object, T> uniqueFlow() {
        return new TaskChain<>((flow, ignored) -> unique());
    }

    public TaskChain<Object, Long> countFlow() {
        return new TaskChain<>((flow, ignored) -> count());
    }

    private Cursor query(String select, boolean ordered) {
        StringBuilder sql = new StringBuilder(select);
        List<Object> values = new ArrayList<>();
        if (!conditions.isEmpty()) {
            sql.append(" WHERE ");
            for (int i = 0; i < conditions.size(); i++) {
                if (i > 0) sql.append(" AND ");
                // The alias T matches the one in selectAll() and in count's FROM clause.
                conditions.get(i).appendTo(sql, "T");
                conditions.get(i).appendValuesTo(values);
            }
        }
        if (ordered) {
            if (orderBy.length() > 0) sql.append(" ORDER BY ").append(orderBy);
            // SQLite wants LIMIT before OFFSET, so an offset alone is written as LIMIT -1, which
            // SQLite reads as no limit; a limit of 20 with an offset of 40 gives LIMIT 20 OFFSET
            // 40.
            if (limit >= 0 || offset >= 0) sql.append(" LIMIT ").append(limit);
            if (offset >= 0) sql.append(" OFFSET ").append(offset);
        }
        String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = toArg(values.get(i));
        }
        if (LOG_SQL) Log.d("cnDAO", "Built SQL: " + sql);
        if (LOG_VALUES) Log.d("cnDAO", "Values: " + values);
        return dao.getDatabase().rawQuery(sql.toString(), args);
    }

    private static String toArg(Object value) {
        // rawQuery takes string arguments, so a Boolean becomes "1" or "0", a Date becomes its
        // milliseconds since the epoch, and any other value goes through String.valueOf.
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        } else if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }
}

/*
 * Turns WHERE terms into SQL text and bound values through two parallel walks: appendTo writes the
 * text with its "?" marks, and appendValuesTo adds the values in the same order. Simple is a
 * single column term and Combined nests terms in parentheses, so a tree of them flattens into one
 * string and one argument list.
 */
package com.sysatro.cache2.query;

import com.sysatro.cache2.ColumnInfo;

import java.util.Collections;
import java.util.List;

/** A WHERE term on one column; its values go to the query as bound "?" arguments. */
public abstract class Condition {

    /**
     * Callers pair this with appendValuesTo, and the values each term adds must match the "?"
     * marks it wrote, in count and in order.
     */
    public abstract void appendTo(StringBuilder sql, String tableAlias);

    public abstract void appendValuesTo(List<Object> values);

    /** column + operator text, followed by as many values as the operator has "?". */
    public static final class Simple extends Condition {
        private final ColumnInfo column;
        private final String op;
        private final Object[] values;

        /**
         * With alias T, an age column, op "=?" and value 5 give T."age"=? with 5 bound; op "
         * BETWEEN ? AND ?" takes two values.
         */
        public Simple(ColumnInfo column, String op, Object... values) {
            this.column = column;
            this.op = op;
            this.values = values;
        }

        @Override
        public void appendTo(StringBuilder sql, String tableAlias) {
            if (tableAlias != null) {
                sql.append(tableAlias).append('.');
            }
            sql.append('"').append(column.getColumnName()).append('"').append(op);
        }

        @Override
        public void appendValuesTo(List<Object> values) {
            Collections.addAll(values, this.values);
        }
    }

    /** Two or more conditions joined by AND or OR, in parentheses. */
    public static final class Combined extends Condition {
        /**
         * Written between terms exactly as given, so it needs its own spaces, as in " OR ".
         */
        private final String combine;
        private final Condition[] conditions;

        public Combined(String combine, Condition... conditions) {
            this.combine = combine;
            this.conditions = conditions;
        }

        @Override
        public void appendTo(StringBuilder sql, String tableAlias) {
            sql.append('(');
            for (int i = 0; i < conditions.length; i++) {
                if (i > 0) sql.append(combine);
                conditions[i].appendTo(sql, tableAlias);
            }
            sql.append(')');
        }

        @Override
        public void appendValuesTo(List<Object> values) {
            for (Condition condition : conditions) {
                condition.appendValuesTo(values);
            }
        }
    }
}

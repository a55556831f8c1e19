/*
 * Describes one mapped column: its position, Java type, property name, primary-key flag and SQL
 * column name. It also builds Condition.Simple objects that pair the column with an SQL fragment
 * such as "=?". Each of these carries one value, except for isNotNull, whose fragment needs none.
 */
package com.sysatro.cache2;

import com.sysatro.cache2.query.Condition;

import kotlin.jvm.internal.Intrinsics;

public final class ColumnInfo {

  private final int index;
  private final Class<?> type;
  private final String name;
  private final boolean primaryKey;
  private final String columnName;

  public ColumnInfo(int index, Class<?> type, String name, boolean primaryKey, String columnName) {
    Intrinsics.checkParameterIsNotNull(type, "type");
    Intrinsics.checkParameterIsNotNull(name, "name");
    Intrinsics.checkParameterIsNotNull(columnName, "columnName");
    this.index = index;
    this.type = type;
    this.name = name;
    this.primaryKey = primaryKey;
    this.columnName = columnName;
  }

  public final int getIndex() {
    return index;
  }

  public final Class<?> getType() {
    return type;
  }

  public final String getName() {
    return name;
  }

  public final boolean isPrimaryKey() {
    return primaryKey;
  }

  public final String getColumnName() {
    return columnName;
  }

  public final Condition isNotNull() {
    // No value is passed, so the condition holds only the column and the fragment, with nothing to
    // bind.
    return new Condition.Simple(this, " IS NOT NULL");
  }

  public final Condition eq(Object value) {
    Intrinsics.checkParameterIsNotNull(value, "value");
    // The value is not written into the fragment; the "?" marks where it is bound. A null value
    // throws at the check above, before any Condition is built.
    return new Condition.Simple(this, "=?", value);
  }

  public final Condition notEq(Object value) {
    Intrinsics.checkParameterIsNotNull(value, "value");
    return new Condition.Simple(this, "<>?", value);
  }

  public final Condition like(String value) {
    Intrinsics.checkParameterIsNotNull(value, "value");
    // The fragment starts with a space so it can follow the column name directly; any LIKE
    // wildcards must already be in value.
    return new Condition.Simple(this, " LIKE ?", value);
  }

  public final Condition lessThan(Object value) {
    Intrinsics.checkParameterIsNotNull(value, "value");
    return new Condition.Simple(this, "<?", value);
  }
}

/*
 * Turns cursor rows into entities of type T by handing the cursor to the wrapped Dao's toList or
 * toOne. msgCode is copied from the Dao's meta code when the mapper is built.
 */
package com.sysatro.cache2;

import android.database.Cursor;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class EntityMapper<T> {

  private final Dao<T, ?> dao;
  private final int msgCode;

  public final List<T> readList(Cursor cursor) {
    Intrinsics.checkParameterIsNotNull(cursor, "cursor");
    return this.dao.toList(cursor);
  }

  public final T readOne(Cursor cursor) {
    Intrinsics.checkParameterIsNotNull(cursor, "cursor");
    return this.dao.toOne(cursor);
  }

  public EntityMapper(Dao<T, ?> dao) {
    Intrinsics.checkParameterIsNotNull(dao, "dao");
    this.dao = dao;
    this.msgCode = dao.getMeta().getCode();
  }
}

/*
 * Moves SQLite tables to the layout their TableConfig describes while keeping their rows. migrate
 * first makes sure every table exists. It then replaces NULLs in not-null columns, renames each
 * table to a _TEMP name, creates the table again and copies the matching columns back before
 * dropping the temporary table. Each per-config step reads the live column list through
 * getTableColumns. readColumnTypes and insertValues form a separate pair: the first reads one row
 * into a column-to-int map, and the second writes such a map back as a row.
 */
package com.sysatro.cache2;

import android.database.Cursor;
import android.text.TextUtils;

import com.sysatro.cache2.config.TableConfig;
import com.sysatro.cache.sqlite.Database;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DbMigrator {

  /**
   * The only instance, built in the static block below; the private constructor keeps callers from
   * making others.
   */
  public static final DbMigrator INSTANCE;

  // Recreates the tables and copies the old rows over through a temporary table.
  public final void migrate(Database db, TableConfig... configs) {
    Intrinsics.checkParameterIsNotNull(db, "db");
    Intrinsics.checkParameterIsNotNull(configs, "configs");
    // Each step gets its own copy of the configs array, but the TableConfig objects are shared.
    // This first pass runs every createTable function with ifNotExists true before anything is
    // renamed, because ALTER TABLE RENAME on a table that does not exist fails.
    this.createTables(db, true, Arrays.copyOf(configs, configs.length));
    // NULLs are filled in before the rename so the rows copied back later already hold values for
    // not-null columns.
    this.fillNullColumns(db, Arrays.copyOf(configs, configs.length));
    this.renameTablesToTemp(db, Arrays.copyOf(configs, configs.length));
    // Once the old tables carry _TEMP names, the original names are free, and this second call
    // creates each table again from its config.
    this.createTables(db, true, Arrays.copyOf(configs, configs.length));
    this.restoreData(db, Arrays.copyOf(configs, configs.length));
  }

  private final void createTables(Database db, boolean ifNotExists, TableConfig... configs) {
    int count = configs.length;
    if (count == 0)
      return;

    for (TableConfig config : configs) {
      Function2<Database, Boolean, Unit> createTable = config.getCreateTable();
      // Every config must supply a createTable function; the first one that lacks it stops the
      // migration with an IllegalArgumentException.
      if (createTable != null) {
        createTable.invoke(db, ifNotExists);
      } else {
        throw new IllegalArgumentException("createTable can not been null!!");
      }
    }
  }

  private final void fillNullColumns(Database db, TableConfig... configs) {
    for (TableConfig config : configs) {
      final String tableName      = config.getTableName();
      final List<String> colNames = this.getTableColumns(db, tableName);
      int columnCount             = config.getColumns().length;

      for (int index = 0; index < columnCount; ++index) {
        final String columnName = config.getColumns()[index].getColumnName();
        // Only columns that already exist in the current table are updated, since an UPDATE on an
        // absent column would fail.
        if (colNames.contains(columnName)) {
          if (this.isPropertyNotNull(config, config.getColumns()[index])) {
            // For example, take a not-null column "age" in table "user" with no default value.
            // This builds UPDATE "user" SET "age" = '0' WHERE "age" IS NULL; because
            // defaultValueOrZero falls back to "0".
            final String defValue   = this.defaultValueOrZero(config, config.getColumns()[index]);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("UPDATE ");
            stringBuilder.append("\"").append(tableName).append("\"");
            stringBuilder.append(" SET ");
            stringBuilder.append("\"")
                         .append(columnName)
                         .append("\" = '")
                         .append(defValue)
                         .append("' WHERE \"")
                         .append(columnName)
                         .append("\"")
                         .append(" IS NULL;");
            db.execSQL(stringBuilder.toString());
          }
        }
      }
    }
  }
  private final void renameTablesToTemp(Database db, TableConfig... configs) {
    for (TableConfig config : configs) {
      final String tableName       = config.getTableName();
      // The same suffix is used in restoreData, which reads from and drops this temporary table.
      final String tableNameTemp   = config.getTableName() + "_TEMP";
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("ALTER TABLE ").append("\"").append(tableName).append("\"");
      stringBuilder.append(" RENAME TO ").append("\"").append(tableNameTemp).append("\"").append(";");
      String sql = stringBuilder.toString();
      db.execSQL(sql);
    }
  }

  static {
    DbMigrator migrator = new DbMigrator();
    INSTANCE = migrator;
  }

  private final String defaultValueOrZero(TableConfig tableConfig, ColumnInfo columnInfo) {
    final String defaultValue = this.getPropertyDefValue(tableConfig, columnInfo);
    // Both a null and an empty default count as missing, so either one gives "0".
    if (defaultValue != null && defaultValue.length() != 0) {
      return defaultValue;
    }

    return "0";
  }

  private final String getPropertyDefValue(TableConfig tableConfig, ColumnInfo columnInfo) {
    Function1<ColumnInfo, String> defValueFunction = tableConfig.getDefValueFunction();
    if (defValueFunction != null) {
      // The function may return null; restoreData relies on that null to mean that no default is
      // configured.
      String defaultValue = defValueFunction.invoke(columnInfo);
      return defaultValue;
    } else {
      throw new IllegalArgumentException("getPropertyDefValue can not been null!!");
    }
  }

  private final void restoreData(Database db, TableConfig ... configs) {
    for (TableConfig config : configs) {
      final String tableName     = config.getTableName();
      final String tableNameTemp = config.getTableName() + "_TEMP";
      List<String> tableColNames = this.getTableColumns(db,  tableNameTemp);
      List<String> targetCols    = new ArrayList<>(config.getColumns().length);
      List<String> existingCols  = new ArrayList<>(config.getColumns().length);
      int columnCount            = config.getColumns().length;

      for (int index = 0; index < columnCount; ++index) {
        String columnName = config.getColumns()[index].getColumnName();
        // A column present in the old table is copied under its own name, so the insert list and
        // the select list match one for one.
        if (tableColNames.contains(columnName)) {
          targetCols.add("\"" + columnName + "\"");
          existingCols.add("\"" + columnName + "\"");
        } else if (this.isPropertyNotNull(config, config.getColumns()[index])
            && this.getPropertyDefValue(config, config.getColumns()[index]) == null) {
          targetCols.add("\"" + columnName + "\"");
          // For example, suppose "user_TEMP" has "id" and "name", and the config adds a not-null
          // "age" with no default. This builds INSERT INTO "user" ("id","name","age") SELECT
          // "id","name",0 AS "age" FROM "user_TEMP". A new column that is nullable or has a
          // default is left out, so the new table supplies its value.
          existingCols.add("0 AS " + "\"" + columnName + "\"");
        }
      }

      final String joinFlags = TextUtils.join(",", targetCols);
      final String joinValues = TextUtils.join(",", existingCols);
      // With no shared columns no rows are copied, but the temporary table is still dropped below.
      if (targetCols.size() > 0) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("INSERT INTO ").append("\"").append(tableName);
        stringBuilder.append("\" (").append(joinFlags).append(")");
        stringBuilder.append(" SELECT ").append(joinValues);
        stringBuilder.append(" FROM ").append("\"").append(tableNameTemp);
        stringBuilder.append("\"").append(";");
        db.execSQL(stringBuilder.toString());
      }

      final String dropTableStringBuilder = "DROP TABLE " + "\"" + tableNameTemp + "\"";
      db.execSQL(dropTableStringBuilder);
    }
  }

  private final boolean isPropertyNotNull(TableConfig tableConfig, ColumnInfo columnInfo) {
    Function1<ColumnInfo, Boolean> notNullFunction = tableConfig.getNotNullFunction();
    if (notNullFunction != null) {
      Boolean notNull = notNullFunction.invoke(columnInfo);
      return notNull.booleanValue();
    } else {
      throw new IllegalArgumentException("isPropertyNotNull can not been null!!");
    }
  }

  private final List<String> getTableColumns(Database db, String tableName) {
    Cursor cursor = null;
    List<String> columnNames;

    try {
      // With limit 0 the query returns no rows, only the column names. A missing table throws, and
      // the catch turns that into an empty list.
      cursor =  db.rawQuery("SELECT * FROM " + "\"" + tableName + "\" limit 0", null);
      if (cursor != null && cursor.getColumnCount() > 0) {
        final String[] fullNames = cursor.getColumnNames();
        // Arrays.asList gives a fixed-size list; callers only call contains on it.
        columnNames = Arrays.asList(Arrays.copyOf(fullNames, fullNames.length));
      } else {
        columnNames = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
      columnNames   = null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    // Callers always get a list, so a table that cannot be read looks like a table with no
    // columns.
    if (columnNames == null) {
      columnNames = new ArrayList<>();
    }

    return columnNames;
  }

  public final Map<String, Integer> readColumnTypes(Database db, String tableName) {
    Intrinsics.checkParameterIsNotNull(db, "db");
    Intrinsics.checkParameterIsNotNull(tableName, "tableName");
    Hashtable<String, Integer> columnTypes = new Hashtable<>();
    Cursor cursor         = null;

    try {
      cursor = db.rawQuery("SELECT * FROM " + "\"" + tableName + "\" limit 1", null);
      // If the table has no rows, moveToNext is false and the map stays empty.
      if (cursor != null && cursor.getColumnCount() > 0 && cursor.moveToNext()) {
        int columnCount = cursor.getColumnCount();

        for (int colIndex = 0; colIndex < columnCount; ++colIndex) {
          final String columnName = cursor.getColumnName(colIndex);
          // The value in the first row is stored as an int for each column. An exception partway
          // through leaves the entries already put in the map.
          int columnType          = cursor.getInt(colIndex);
          columnTypes.put(columnName, columnType);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return columnTypes;
  }

  public final void insertValues(Database db, Map<String, Integer> columnTypes, String tableName) {
    Intrinsics.checkParameterIsNotNull(db, "db");
    Intrinsics.checkParameterIsNotNull(tableName, "tableName");
    // A null or empty map writes nothing, so no INSERT with an empty column list is built.
    if (columnTypes != null && !columnTypes.isEmpty()) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("INSERT OR REPLACE INTO ").append("\"").append(tableName).append("\"");
      stringBuilder.append(" (");
      List<String> flagList = new ArrayList<>();
      List<String> valueList = new ArrayList<>();
      Iterator<Map.Entry<String, Integer>> iterator = columnTypes.entrySet().iterator();

      while (iterator.hasNext()) {
        Map.Entry<String, Integer> entry = iterator.next();
        flagList.add("\"" + entry.getKey() + "\"");
        // Names and values are added in the same pass over the entries, so the nth column matches
        // the nth quoted value whatever order the map iterates in.
        valueList.add("'" + entry.getValue().intValue() + "'");
      }

      final String joinFlags = TextUtils.join(",", flagList);
      final String joinValues = TextUtils.join(",", valueList);
      stringBuilder.append(joinFlags).append(")");
      stringBuilder.append(" VALUES ");
      stringBuilder.append("(").append(joinValues).append(")").append(";");
      db.execSQL(stringBuilder.toString());
    }
  }

  private DbMigrator() {}
}

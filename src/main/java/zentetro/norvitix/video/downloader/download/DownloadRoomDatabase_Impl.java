/*
 * Room's concrete implementation of DownloadRoomDatabase for schema version 1. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops, opens and validates the single
 * download_data table. The delegate also records the schema identity hash that Room checks on each
 * open. The InvalidationTracker observes download_data, so queries that watch that table are told
 * when it changes. clearAllTables and downloadDao work on the open helper built here.
 */
package zentetro.norvitix.video.downloader.download;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DownloadRoomDatabase_Impl extends DownloadRoomDatabase {
  private volatile DownloadDao _downloadDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built for schema version 1. The two hash strings passed after it are the
    // identities RoomOpenHelper compares against the value stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Unlike the DDL in DownloadRoomDatabase, this schema has a url column and NOT NULL
        // numeric columns with no defaults. It is also the schema that validateMigration expects
        // to find.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `download_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `headerMapFields` TEXT, `method` TEXT, `mimeType` TEXT, `totalBytes` INTEGER NOT NULL, `currentBytes` INTEGER NOT NULL, `status` INTEGER NOT NULL, `title` TEXT, `url` TEXT, `cover` TEXT, `postBody` TEXT, `parentFolder` TEXT, `lastmod` INTEGER NOT NULL, `couldId` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `caller` TEXT, `m3u8` INTEGER, `hideFileFolder` TEXT, `progress` INTEGER NOT NULL, `videoCodec` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash. On later opens RoomOpenHelper reads it to detect a
        // schema that no longer matches.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7cc54cc651a20feebbfbd65252a9757e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `download_data`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added through the builder and may be null when none were
        // added. Each callback is told the file was just created.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set, and the tracker's bookkeeping installed, before user callbacks
        // run, so that any query they make sees a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before a migration runs; they are recreated
        // afterwards if needed.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of download_data column by column. Each entry gives the type,
        // whether the column is NOT NULL, and its primary-key position, which is 1 only for _id.
        // Any difference from the table read from disk, such as a missing url column or a nullable
        // totalBytes, makes the equals check fail. The failure aborts opening with an exception
        // that prints both shapes.
        final HashMap<String, TableInfo.Column> _columnsDownloadData = new HashMap<String, TableInfo.Column>(20);
        _columnsDownloadData.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsDownloadData.put("headerMapFields", new TableInfo.Column("headerMapFields", "TEXT", false, 0));
        _columnsDownloadData.put("method", new TableInfo.Column("method", "TEXT", false, 0));
        _columnsDownloadData.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0));
        _columnsDownloadData.put("totalBytes", new TableInfo.Column("totalBytes", "INTEGER", true, 0));
        _columnsDownloadData.put("currentBytes", new TableInfo.Column("currentBytes", "INTEGER", true, 0));
        _columnsDownloadData.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsDownloadData.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsDownloadData.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsDownloadData.put("cover", new TableInfo.Column("cover", "TEXT", false, 0));
        _columnsDownloadData.put("postBody", new TableInfo.Column("postBody", "TEXT", false, 0));
        _columnsDownloadData.put("parentFolder", new TableInfo.Column("parentFolder", "TEXT", false, 0));
        _columnsDownloadData.put("lastmod", new TableInfo.Column("lastmod", "INTEGER", true, 0));
        _columnsDownloadData.put("couldId", new TableInfo.Column("couldId", "INTEGER", true, 0));
        _columnsDownloadData.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsDownloadData.put("caller", new TableInfo.Column("caller", "TEXT", false, 0));
        _columnsDownloadData.put("m3u8", new TableInfo.Column("m3u8", "INTEGER", false, 0));
        _columnsDownloadData.put("hideFileFolder", new TableInfo.Column("hideFileFolder", "TEXT", false, 0));
        _columnsDownloadData.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0));
        _columnsDownloadData.put("videoCodec", new TableInfo.Column("videoCodec", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadData = new TableInfo("download_data", _columnsDownloadData, _foreignKeysDownloadData, _indicesDownloadData);
        final TableInfo _existingDownloadData = TableInfo.read(_db, "download_data");
        if (! _infoDownloadData.equals(_existingDownloadData)) {
          throw new IllegalStateException("Migration didn't properly handle download_data(zentetro.norvitix.video.downloader.download.DownloadItem).\n"
                  + " Expected:\n" + _infoDownloadData + "\n"
                  + " Found:\n" + _existingDownloadData);
        }
      }
    }, "7cc54cc651a20feebbfbd65252a9757e", "9b1d3a08abd46de738fd04f30ad19d8b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so the only observed table is download_data.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "download_data");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the delete and VACUUM block on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction, and the finally block always ends it, whether the
      // delete succeeded or threw.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `download_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint writes pending pages into the main file so VACUUM can shrink it.
      // VACUUM is skipped while an outer transaction is still open, because SQLite cannot vacuum
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DownloadDao downloadDao() {
    // Lazy creation with double-checked locking. The volatile field lets the unlocked fast path
    // see a fully built DAO, and the check inside the lock stops two threads from each creating
    // one.
    if (_downloadDao != null) {
      return _downloadDao;
    } else {
      synchronized(this) {
        if(_downloadDao == null) {
          _downloadDao = new DownloadDao_Impl(this);
        }
        return _downloadDao;
      }
    }
  }
}

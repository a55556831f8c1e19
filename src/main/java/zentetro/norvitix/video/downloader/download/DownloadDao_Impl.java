/*
 * Stores and reads download records in the SQLite table download_data through Room. The
 * constructor builds three statement adapters: insert-or-replace, delete by _id, and update by
 * _id. Each adapter binds a DownloadItem's fields to numbered placeholders in one fixed column
 * order, and each write method wraps its adapter call in its own transaction. Each read method
 * acquires a pooled RoomSQLiteQuery, binds its arguments, runs it through DBUtil.query, resolves
 * column indexes by name and copies rows into new DownloadItem objects, closing the cursor and
 * releasing the statement in a finally block. Every query sorts by lastmod descending, so the
 * single-row finders return the most recent matching record.
 */
package zentetro.norvitix.video.downloader.download;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Each public method runs against the one database handle given at construction, so all reads and
 * writes here share that database's transactions and connection handling.
 */
public final class DownloadDao_Impl implements DownloadDao {
    /**
     * Shared by the three adapters and every query method; transactions are begun and ended on it.
     */
    private final RoomDatabase __db;

    /**
     * Writes items with INSERT OR REPLACE, so saving an item whose id already exists overwrites
     * that row rather than failing.
     */
    private final EntityInsertionAdapter __insertionAdapterOfDownloadItem;
    /**
     * Removes rows by primary key only; no other field of the passed item affects which row goes.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDownloadItem;
    /**
     * Rewrites every column of the row whose _id equals the item's id.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfDownloadItem;

    public DownloadDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The statement text and the bind order below must list the same 20 columns in the same
        // order. Adding a field to DownloadItem means changing both, plus the update adapter and
        // every read mapping.
        this.__insertionAdapterOfDownloadItem = new EntityInsertionAdapter<DownloadItem>(__db) {

            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an item that still has id 0 is
                // inserted without an explicit key. Any non-zero id is stored as given, and OR
                // REPLACE then replaces an existing row with that id.
                return "INSERT OR REPLACE INTO `download_data`(`_id`,`headerMapFields`,`method`,`mimeType`,`totalBytes`,`currentBytes`,`status`,`title`,`url`,`cover`,`postBody`,`parentFolder`,`lastmod`,`couldId`,`duration`,`caller`,`m3u8`,`hideFileFolder`,`progress`,`videoCodec`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
                // Placeholder 1 is _id, the value nullif checks. An item with id 0 is bound as 0
                // here and becomes NULL only inside the SQL.
                stmt.bindLong(1, value.id);
                // Each nullable text field is bound with bindNull when absent and bindString
                // otherwise, so a null field is stored as SQL NULL.
                if (value.header == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.header);
                }
                if (value.method == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.method);
                }
                if (value.mimeType == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.mimeType);
                }
                // Primitive numeric fields cannot be null, so they are bound directly. Their zero
                // default is stored as 0, not NULL.
                stmt.bindLong(5, value.totalBytes);
                stmt.bindLong(6, value.currentBytes);
                // status is read back with getInt, so values stored here must fit in an int to
                // round-trip unchanged.
                stmt.bindLong(7, value.status);
                if (value.title == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.title);
                }
                if (value.url == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.url);
                }
                if (value.cover == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.cover);
                }
                if (value.postBody == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.postBody);
                }
                if (value.parentFolder == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.parentFolder);
                }
                // lastmod is the sort key of every query in this class. The record with the
                // largest value counts as the newest.
                stmt.bindLong(13, value.lastmod);
                // couldId is the column matched by findDownloadItemData.
                stmt.bindLong(14, value.couldId);
                stmt.bindLong(15, value.duration);
                // caller follows the same null-to-NULL rule as the other text fields.
                if (value.caller == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.caller);
                }

                // m3u8 is a nullable Boolean with three states. true is stored as 1, false as 0,
                // and null as SQL NULL, so "unknown" stays distinct from false.
                final Integer _tmp;
                // Example: Boolean.TRUE gives 1 and Boolean.FALSE gives 0.
                // findM3U8DownloadItemData only matches rows with m3u8 = 1, so items saved with
                // false or null are never returned by it.
                _tmp = value.m3u8 == null ? null : (value.m3u8 ? 1 : 0);
                if (_tmp == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindLong(17, _tmp);
                }
                // hideFileFolder is the lookup key of findM3U8DownloadItemData; a null here can
                // still be found, because that query compares with IS.
                if (value.hideFileFolder == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.hideFileFolder);
                }
                // progress is bound as a long but read back with getInt.
                stmt.bindLong(19, value.progress);
                if (value.videoCodec == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.videoCodec);
                }
            }
        };
        // The delete statement needs only the id. An item whose id matches no row is skipped
        // without error.
        this.__deletionAdapterOfDownloadItem = new EntityDeletionOrUpdateAdapter<DownloadItem>(__db) {
            @Override
            public String createQuery() {
                // Only _id decides the match, so a stale copy of an item still deletes the current
                // row with the same id.
                return "DELETE FROM `download_data` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
                // A single placeholder; it must match the one ? in the DELETE text.
                stmt.bindLong(1, value.id);
            }
        };
        // UPDATE OR ABORT makes a constraint violation abort the statement and raise an exception.
        // The surrounding transaction then rolls back.
        this.__updateAdapterOfDownloadItem = new EntityDeletionOrUpdateAdapter<DownloadItem>(__db) {
            @Override
            public String createQuery() {
                // _id appears in both SET and WHERE, which gives 21 placeholders. The first 20
                // follow the insert column order, and the last selects the row.
                return "UPDATE OR ABORT `download_data` SET `_id` = ?,`headerMapFields` = ?,`method` = ?,`mimeType` = ?,`totalBytes` = ?,`currentBytes` = ?,`status` = ?,`title` = ?,`url` = ?,`cover` = ?,`postBody` = ?,`parentFolder` = ?,`lastmod` = ?,`couldId` = ?,`duration` = ?,`caller` = ?,`m3u8` = ?,`hideFileFolder` = ?,`progress` = ?,`videoCodec` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
                // Placeholders 1 to 20 are bound exactly as in the insert adapter, so the two must
                // be edited together.
                stmt.bindLong(1, value.id);
                if (value.header == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.header);
                }
                if (value.method == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.method);
                }
                if (value.mimeType == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.mimeType);
                }
                stmt.bindLong(5, value.totalBytes);
                stmt.bindLong(6, value.currentBytes);
                // status is written as part of the full-row update, so callers change state by
                // updating the whole item.
                stmt.bindLong(7, value.status);
                if (value.title == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.title);
                }
                if (value.url == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.url);
                }
                if (value.cover == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.cover);
                }
                if (value.postBody == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.postBody);
                }
                if (value.parentFolder == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.parentFolder);
                }
                // Every update rewrites lastmod with the item's current value, which can change
                // where the row sorts in later queries.
                stmt.bindLong(13, value.lastmod);
                stmt.bindLong(14, value.couldId);
                stmt.bindLong(15, value.duration);
                if (value.caller == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.caller);
                }

                final Integer _tmp;
                // Same three-state mapping as on insert: true gives 1, false gives 0, null gives
                // NULL.
                _tmp = value.m3u8 == null ? null : (value.m3u8 ? 1 : 0);
                if (_tmp == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindLong(17, _tmp);
                }
                if (value.hideFileFolder == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.hideFileFolder);
                }
                // progress and currentBytes are overwritten in full on each update; nothing here
                // adds to the stored values.
                stmt.bindLong(19, value.progress);
                if (value.videoCodec == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.videoCodec);
                }
                // The WHERE placeholder reuses the item's own id. Setting _id to the same value
                // means an update never moves a row to a new key. An id with no row updates
                // nothing and raises no error.
                stmt.bindLong(21, value.id);
            }
        };
    }

    /**
     * Inserts every passed item in one transaction. If any insert throws, none of them are kept.
     */
    @Override
    public void insertItem(DownloadItem... downloadItem) {
        // Room's guard that throws if this blocking call runs while a suspending transaction is
        // open on the database.
        __db.assertNotSuspendingTransaction();
        // The transaction must begin before the adapter runs, so the whole batch commits or rolls
        // back together.
        __db.beginTransaction();
        try {
            // Each item goes through the INSERT OR REPLACE statement. The row ids produced are not
            // returned to the caller.
            __insertionAdapterOfDownloadItem.insert(downloadItem);
            // Reached only if every insert succeeded. Without this mark, endTransaction rolls
            // back.
            __db.setTransactionSuccessful();
        } finally {
            // Always runs, so the transaction is closed even when an insert throws. It commits
            // only if the transaction was marked successful.
            __db.endTransaction();
        }
    }

    /**
     * Deletes each passed item by id in one transaction. The count of removed rows from
     * handleMultiple is dropped.
     */
    @Override
    public void delete(DownloadItem... downloadItem) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the DELETE once per item. An empty array performs no statements
            // and commits an empty transaction.
            __deletionAdapterOfDownloadItem.handleMultiple(downloadItem);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * List form of delete, with the same single-transaction, all-or-nothing behaviour.
     */
    @Override
    public void deleteList(List<DownloadItem> downloadItem) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Items in the list that were already removed simply match no row.
            __deletionAdapterOfDownloadItem.handleMultiple(downloadItem);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Updates each item's row by id in one transaction. Items without a matching row are ignored
     * rather than inserted.
     */
    @Override
    public void updateItem(DownloadItem... downloadItem) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A constraint failure on any item throws from here. setTransactionSuccessful is then
            // skipped and earlier updates in the batch roll back.
            __updateAdapterOfDownloadItem.handleMultiple(downloadItem);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * List form of updateItem, with the same transaction and missing-row behaviour.
     */
    @Override
    public void updateList(List<DownloadItem> downloadItem) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The number of updated rows is not reported, so callers cannot tell from this method
            // whether a row existed.
            __updateAdapterOfDownloadItem.handleMultiple(downloadItem);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the newest row whose couldId equals the argument, or null when there is none. The
     * int argument is widened to long for the comparison.
     */
    @Override
    public DownloadItem findDownloadItemData(int couldid) {
        // limit 1 together with order by lastmod desc picks a single record when several rows
        // share the same couldId.
        final String _sql = "SELECT * FROM download_data where couldId = ? order by lastmod desc limit 1";
        // The pooled statement must be released after use; the finally block below does that on
        // every path.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Placeholder indexes start at 1, not 0.
        _statement.bindLong(_argIndex, couldid);
        __db.assertNotSuspendingTransaction();
        // The cursor is opened outside any transaction started here, so each read sees the
        // committed state at query time.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Each column index is looked up once before reading rows. getColumnIndexOrThrow
            // throws if the table lacks a column, instead of reading the wrong one.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfHeaderMapFields = CursorUtil.getColumnIndexOrThrow(_cursor, "headerMapFields");
            final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            final int _cursorIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBytes");
            final int _cursorIndexOfCurrentBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "currentBytes");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
            final int _cursorIndexOfPostBody = CursorUtil.getColumnIndexOrThrow(_cursor, "postBody");
            final int _cursorIndexOfParentFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "parentFolder");
            final int _cursorIndexOfLastmod = CursorUtil.getColumnIndexOrThrow(_cursor, "lastmod");
            final int _cursorIndexOfCouldId = CursorUtil.getColumnIndexOrThrow(_cursor, "couldId");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfCaller = CursorUtil.getColumnIndexOrThrow(_cursor, "caller");
            final int _cursorIndexOfM3u8 = CursorUtil.getColumnIndexOrThrow(_cursor, "m3u8");
            final int _cursorIndexOfHideFileFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "hideFileFolder");
            final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
            final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
            final DownloadItem _result;
            // moveToFirst is false on an empty result, and that case yields null. Callers must
            // check for null.
            if(_cursor.moveToFirst()) {
                _result = new DownloadItem();
                // The _id column maps to field id, and the next line maps headerMapFields to field
                // header. These are the only two fields whose names differ from their columns.
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.header = _cursor.getString(_cursorIndexOfHeaderMapFields);
                _result.method = _cursor.getString(_cursorIndexOfMethod);
                _result.mimeType = _cursor.getString(_cursorIndexOfMimeType);
                _result.totalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
                _result.currentBytes = _cursor.getLong(_cursorIndexOfCurrentBytes);
                // status is read as an int, matching the int arguments of findRunningItems.
                _result.status = _cursor.getInt(_cursorIndexOfStatus);
                _result.title = _cursor.getString(_cursorIndexOfTitle);
                _result.url = _cursor.getString(_cursorIndexOfUrl);
                _result.cover = _cursor.getString(_cursorIndexOfCover);
                _result.postBody = _cursor.getString(_cursorIndexOfPostBody);
                _result.parentFolder = _cursor.getString(_cursorIndexOfParentFolder);
                _result.lastmod = _cursor.getLong(_cursorIndexOfLastmod);
                // couldId is read as a long, although findDownloadItemData takes an int.
                _result.couldId = _cursor.getLong(_cursorIndexOfCouldId);
                _result.duration = _cursor.getInt(_cursorIndexOfDuration);
                _result.caller = _cursor.getString(_cursorIndexOfCaller);
                // The NULL check has to come before getInt, because getInt on a NULL column
                // returns 0, which would turn an unknown m3u8 into false.
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfM3u8)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfM3u8);
                }
                // Any non-zero stored value becomes true. For example, 1 gives true, 0 gives false
                // and NULL gives null.
                _result.m3u8 = _tmp == null ? null : _tmp != 0;
                _result.hideFileFolder = _cursor.getString(_cursorIndexOfHideFileFolder);
                _result.progress = _cursor.getInt(_cursorIndexOfProgress);
                _result.videoCodec = _cursor.getString(_cursorIndexOfVideoCodec);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement goes back to the pool, and both happen
            // even if mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the newest row marked m3u8 = 1 whose hideFileFolder matches the argument, or null.
     * Rows with m3u8 stored as 0 or NULL are never returned.
     */
    @Override
    public DownloadItem findM3U8DownloadItemData(String hideFileFolder) {
        // IS compares NULL-safely. A null argument matches rows whose hideFileFolder is NULL,
        // while = with NULL would match nothing.
        final String _sql = "SELECT * FROM download_data where m3u8 = 1 and hideFileFolder IS ? order by lastmod desc limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null key must be bound with bindNull so that the IS comparison can match NULL rows.
        if (hideFileFolder == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hideFileFolder);
        }
        __db.assertNotSuspendingTransaction();
        // Same read path as findDownloadItemData: at most one row, because of limit 1.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfHeaderMapFields = CursorUtil.getColumnIndexOrThrow(_cursor, "headerMapFields");
            final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            final int _cursorIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBytes");
            final int _cursorIndexOfCurrentBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "currentBytes");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
            final int _cursorIndexOfPostBody = CursorUtil.getColumnIndexOrThrow(_cursor, "postBody");
            final int _cursorIndexOfParentFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "parentFolder");
            final int _cursorIndexOfLastmod = CursorUtil.getColumnIndexOrThrow(_cursor, "lastmod");
            final int _cursorIndexOfCouldId = CursorUtil.getColumnIndexOrThrow(_cursor, "couldId");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfCaller = CursorUtil.getColumnIndexOrThrow(_cursor, "caller");
            final int _cursorIndexOfM3u8 = CursorUtil.getColumnIndexOrThrow(_cursor, "m3u8");
            final int _cursorIndexOfHideFileFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "hideFileFolder");
            final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
            final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
            final DownloadItem _result;
            // If no row qualifies, null is returned rather than an empty item.
            if(_cursor.moveToFirst()) {
                _result = new DownloadItem();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.header = _cursor.getString(_cursorIndexOfHeaderMapFields);
                _result.method = _cursor.getString(_cursorIndexOfMethod);
                _result.mimeType = _cursor.getString(_cursorIndexOfMimeType);
                _result.totalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
                _result.currentBytes = _cursor.getLong(_cursorIndexOfCurrentBytes);
                _result.status = _cursor.getInt(_cursorIndexOfStatus);
                _result.title = _cursor.getString(_cursorIndexOfTitle);
                _result.url = _cursor.getString(_cursorIndexOfUrl);
                _result.cover = _cursor.getString(_cursorIndexOfCover);
                _result.postBody = _cursor.getString(_cursorIndexOfPostBody);
                _result.parentFolder = _cursor.getString(_cursorIndexOfParentFolder);
                _result.lastmod = _cursor.getLong(_cursorIndexOfLastmod);
                _result.couldId = _cursor.getLong(_cursorIndexOfCouldId);
                _result.duration = _cursor.getInt(_cursorIndexOfDuration);
                _result.caller = _cursor.getString(_cursorIndexOfCaller);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfM3u8)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfM3u8);
                }
                // In this query a returned row always has m3u8 stored as 1, so the mapped value
                // here is true.
                _result.m3u8 = _tmp == null ? null : _tmp != 0;
                _result.hideFileFolder = _cursor.getString(_cursorIndexOfHideFileFolder);
                _result.progress = _cursor.getInt(_cursorIndexOfProgress);
                _result.videoCodec = _cursor.getString(_cursorIndexOfVideoCodec);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Cleanup mirrors the other finders: close the cursor, then release the statement.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the newest row with exactly this url, or null. Passing null looks up rows with no
     * url.
     */
    @Override
    public DownloadItem findItemByUrl(String url) {
        // IS gives an exact, NULL-safe string match, so URLs that differ only in case or trailing
        // characters do not match.
        final String _sql = "SELECT * FROM download_data where url IS ? order by lastmod desc limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null url is bound as NULL, which IS treats as equal to a stored NULL.
        if (url == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, url);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfHeaderMapFields = CursorUtil.getColumnIndexOrThrow(_cursor, "headerMapFields");
            final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            final int _cursorIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBytes");
            final int _cursorIndexOfCurrentBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "currentBytes");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
            final int _cursorIndexOfPostBody = CursorUtil.getColumnIndexOrThrow(_cursor, "postBody");
            final int _cursorIndexOfParentFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "parentFolder");
            final int _cursorIndexOfLastmod = CursorUtil.getColumnIndexOrThrow(_cursor, "lastmod");
            final int _cursorIndexOfCouldId = CursorUtil.getColumnIndexOrThrow(_cursor, "couldId");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfCaller = CursorUtil.getColumnIndexOrThrow(_cursor, "caller");
            final int _cursorIndexOfM3u8 = CursorUtil.getColumnIndexOrThrow(_cursor, "m3u8");
            final int _cursorIndexOfHideFileFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "hideFileFolder");
            final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
            final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
            final DownloadItem _result;
            // Only the first row of the ordered result is read; older rows with the same url are
            // ignored.
            if(_cursor.moveToFirst()) {
                _result = new DownloadItem();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.header = _cursor.getString(_cursorIndexOfHeaderMapFields);
                _result.method = _cursor.getString(_cursorIndexOfMethod);
                _result.mimeType = _cursor.getString(_cursorIndexOfMimeType);
                _result.totalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
                _result.currentBytes = _cursor.getLong(_cursorIndexOfCurrentBytes);
                _result.status = _cursor.getInt(_cursorIndexOfStatus);
                _result.title = _cursor.getString(_cursorIndexOfTitle);
                _result.url = _cursor.getString(_cursorIndexOfUrl);
                _result.cover = _cursor.getString(_cursorIndexOfCover);
                _result.postBody = _cursor.getString(_cursorIndexOfPostBody);
                _result.parentFolder = _cursor.getString(_cursorIndexOfParentFolder);
                _result.lastmod = _cursor.getLong(_cursorIndexOfLastmod);
                _result.couldId = _cursor.getLong(_cursorIndexOfCouldId);
                _result.duration = _cursor.getInt(_cursorIndexOfDuration);
                _result.caller = _cursor.getString(_cursorIndexOfCaller);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfM3u8)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfM3u8);
                }
                _result.m3u8 = _tmp == null ? null : _tmp != 0;
                _result.hideFileFolder = _cursor.getString(_cursorIndexOfHideFileFolder);
                _result.progress = _cursor.getInt(_cursorIndexOfProgress);
                _result.videoCodec = _cursor.getString(_cursorIndexOfVideoCodec);
            } else {
                // No matching url gives null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row whose title equals the first argument and whose parentFolder equals the
     * second, newest first. The result is never null.
     */
    @Override
    public List<DownloadItem> findItemByFileName(String hideString, String folder) {
        // Both comparisons use IS, so a null title or folder matches stored NULLs. There is no
        // limit, so duplicates all come back.
        final String _sql = "SELECT * FROM download_data where title IS ? and parentFolder IS ? order by lastmod desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // The first argument binds to title and the second to parentFolder; passing them in the
        // other order matches different rows.
        int _argIndex = 1;
        if (hideString == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hideString);
        }
        // The second placeholder is bound independently, so either argument may be null on its
        // own.
        _argIndex = 2;
        if (folder == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, folder);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfHeaderMapFields = CursorUtil.getColumnIndexOrThrow(_cursor, "headerMapFields");
            final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            final int _cursorIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBytes");
            final int _cursorIndexOfCurrentBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "currentBytes");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
            final int _cursorIndexOfPostBody = CursorUtil.getColumnIndexOrThrow(_cursor, "postBody");
            final int _cursorIndexOfParentFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "parentFolder");
            final int _cursorIndexOfLastmod = CursorUtil.getColumnIndexOrThrow(_cursor, "lastmod");
            final int _cursorIndexOfCouldId = CursorUtil.getColumnIndexOrThrow(_cursor, "couldId");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfCaller = CursorUtil.getColumnIndexOrThrow(_cursor, "caller");
            final int _cursorIndexOfM3u8 = CursorUtil.getColumnIndexOrThrow(_cursor, "m3u8");
            final int _cursorIndexOfHideFileFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "hideFileFolder");
            final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
            final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
            // The list is sized to the row count up front. It stays empty, not null, when nothing
            // matches.
            final List<DownloadItem> _result = new ArrayList<DownloadItem>(_cursor.getCount());
            // A new cursor sits before the first row, so moveToNext visits every row starting with
            // the first.
            while(_cursor.moveToNext()) {
                final DownloadItem _item;
                _item = new DownloadItem();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.header = _cursor.getString(_cursorIndexOfHeaderMapFields);
                _item.method = _cursor.getString(_cursorIndexOfMethod);
                _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
                _item.totalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
                _item.currentBytes = _cursor.getLong(_cursorIndexOfCurrentBytes);
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _item.cover = _cursor.getString(_cursorIndexOfCover);
                _item.postBody = _cursor.getString(_cursorIndexOfPostBody);
                _item.parentFolder = _cursor.getString(_cursorIndexOfParentFolder);
                _item.lastmod = _cursor.getLong(_cursorIndexOfLastmod);
                _item.couldId = _cursor.getLong(_cursorIndexOfCouldId);
                _item.duration = _cursor.getInt(_cursorIndexOfDuration);
                _item.caller = _cursor.getString(_cursorIndexOfCaller);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfM3u8)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfM3u8);
                }
                // Same three-state m3u8 mapping as the single-row finders.
                _item.m3u8 = _tmp == null ? null : _tmp != 0;
                _item.hideFileFolder = _cursor.getString(_cursorIndexOfHideFileFolder);
                _item.progress = _cursor.getInt(_cursorIndexOfProgress);
                _item.videoCodec = _cursor.getString(_cursorIndexOfVideoCodec);
                // Rows are added in cursor order, which keeps the newest-first ordering from the
                // SQL.
                _result.add(_item);
            }
            // The cursor is still closed in finally after this return.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns all rows whose status equals either argument, newest first. Passing the same value
     * twice is the same as querying for one status.
     */
    @Override
    public List<DownloadItem> findRunningItems(int status_1, int status_2) {
        // The or covers exactly two status values; a third state would need another placeholder
        // and another argument.
        final String _sql = "SELECT * FROM download_data where status = ? or status = ? order by lastmod desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Status values are widened from int to long for binding and compared with the integer
        // status column.
        _statement.bindLong(_argIndex, status_1);
        _argIndex = 2;
        _statement.bindLong(_argIndex, status_2);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfHeaderMapFields = CursorUtil.getColumnIndexOrThrow(_cursor, "headerMapFields");
            final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            final int _cursorIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBytes");
            final int _cursorIndexOfCurrentBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "currentBytes");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
            final int _cursorIndexOfPostBody = CursorUtil.getColumnIndexOrThrow(_cursor, "postBody");
            final int _cursorIndexOfParentFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "parentFolder");
            final int _cursorIndexOfLastmod = CursorUtil.getColumnIndexOrThrow(_cursor, "lastmod");
            final int _cursorIndexOfCouldId = CursorUtil.getColumnIndexOrThrow(_cursor, "couldId");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfCaller = CursorUtil.getColumnIndexOrThrow(_cursor, "caller");
            final int _cursorIndexOfM3u8 = CursorUtil.getColumnIndexOrThrow(_cursor, "m3u8");
            final int _cursorIndexOfHideFileFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "hideFileFolder");
            final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
            final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
            // An empty list comes back when no row has either status.
            final List<DownloadItem> _result = new ArrayList<DownloadItem>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DownloadItem _item;
                _item = new DownloadItem();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.header = _cursor.getString(_cursorIndexOfHeaderMapFields);
                _item.method = _cursor.getString(_cursorIndexOfMethod);
                _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
                _item.totalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
                _item.currentBytes = _cursor.getLong(_cursorIndexOfCurrentBytes);
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _item.cover = _cursor.getString(_cursorIndexOfCover);
                _item.postBody = _cursor.getString(_cursorIndexOfPostBody);
                _item.parentFolder = _cursor.getString(_cursorIndexOfParentFolder);
                _item.lastmod = _cursor.getLong(_cursorIndexOfLastmod);
                _item.couldId = _cursor.getLong(_cursorIndexOfCouldId);
                _item.duration = _cursor.getInt(_cursorIndexOfDuration);
                _item.caller = _cursor.getString(_cursorIndexOfCaller);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfM3u8)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfM3u8);
                }
                // Each row's m3u8 is rebuilt from its own column, so NULL rows give null here too.
                _item.m3u8 = _tmp == null ? null : _tmp != 0;
                _item.hideFileFolder = _cursor.getString(_cursorIndexOfHideFileFolder);
                _item.progress = _cursor.getInt(_cursorIndexOfProgress);
                _item.videoCodec = _cursor.getString(_cursorIndexOfVideoCodec);
                // Each row becomes a separate DownloadItem, so changing one does not affect the
                // others until it is written back.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Loads every row of the table, newest first. The whole result is read into memory in one
     * pass.
     */
    @Override
    public List<DownloadItem> getAllData() {
        final String _sql = "SELECT * FROM download_data order by lastmod desc";
        // The query has no placeholders, so the statement is acquired with zero arguments and
        // nothing is bound.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfHeaderMapFields = CursorUtil.getColumnIndexOrThrow(_cursor, "headerMapFields");
            final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            final int _cursorIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBytes");
            final int _cursorIndexOfCurrentBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "currentBytes");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
            final int _cursorIndexOfPostBody = CursorUtil.getColumnIndexOrThrow(_cursor, "postBody");
            final int _cursorIndexOfParentFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "parentFolder");
            final int _cursorIndexOfLastmod = CursorUtil.getColumnIndexOrThrow(_cursor, "lastmod");
            final int _cursorIndexOfCouldId = CursorUtil.getColumnIndexOrThrow(_cursor, "couldId");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfCaller = CursorUtil.getColumnIndexOrThrow(_cursor, "caller");
            final int _cursorIndexOfM3u8 = CursorUtil.getColumnIndexOrThrow(_cursor, "m3u8");
            final int _cursorIndexOfHideFileFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "hideFileFolder");
            final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
            final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
            // The list is sized to the full row count, which grows with the table.
            final List<DownloadItem> _result = new ArrayList<DownloadItem>(_cursor.getCount());
            // Every row is materialised before returning; none are read lazily.
            while(_cursor.moveToNext()) {
                final DownloadItem _item;
                _item = new DownloadItem();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.header = _cursor.getString(_cursorIndexOfHeaderMapFields);
                _item.method = _cursor.getString(_cursorIndexOfMethod);
                _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
                _item.totalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
                _item.currentBytes = _cursor.getLong(_cursorIndexOfCurrentBytes);
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _item.cover = _cursor.getString(_cursorIndexOfCover);
                _item.postBody = _cursor.getString(_cursorIndexOfPostBody);
                _item.parentFolder = _cursor.getString(_cursorIndexOfParentFolder);
                _item.lastmod = _cursor.getLong(_cursorIndexOfLastmod);
                _item.couldId = _cursor.getLong(_cursorIndexOfCouldId);
                _item.duration = _cursor.getInt(_cursorIndexOfDuration);
                _item.caller = _cursor.getString(_cursorIndexOfCaller);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfM3u8)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfM3u8);
                }
                // Same NULL-safe Boolean mapping as the other readers.
                _item.m3u8 = _tmp == null ? null : _tmp != 0;
                _item.hideFileFolder = _cursor.getString(_cursorIndexOfHideFileFolder);
                _item.progress = _cursor.getInt(_cursorIndexOfProgress);
                _item.videoCodec = _cursor.getString(_cursorIndexOfVideoCodec);
                _result.add(_item);
            }
            // An empty table gives an empty list.
            return _result;
        } finally {
            _cursor.close();
            // Releasing after closing returns the pooled statement even when reading a row throws.
            _statement.release();
        }
    }
}

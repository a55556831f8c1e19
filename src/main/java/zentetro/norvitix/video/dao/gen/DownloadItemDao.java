/*
 * Persists DownloadItemData entities in the SQLite table download_data. Schema creates the table,
 * Properties describes its 44 columns, bindValues writes an entity into a prepared statement, and
 * readDownloadItem and readEntity rebuild an entity from a cursor row. The column ordinals in
 * Properties are the contract these paths share: a field with ordinal k is bound at statement
 * index k + 1 and read from cursor column offset + k. Status and afterEffects are stored as
 * integers through two mapper objects held in fields, and booleans are stored as 0 or 1. An entity
 * inserted with a null id gets its key back through updateKeyAfterInsert, and attachEntity gives
 * an entity a reference to the session.
 */
package zentetro.norvitix.video.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.sysatro.cache2.AbstractDao;
import com.sysatro.cache2.ColumnInfo;
import com.sysatro.cache2.DaoObserver;
import com.sysatro.cache2.DaoRegistry;
import com.sysatro.cache2.LiveQuery;
import com.sysatro.cache2.config.DaoConfig;
import com.sysatro.cache.sqlite.Database;
import com.sysatro.cache.sqlite.Statement;
import com.sysatro.observable.StickyFlowObserver;
import com.sysatro.chain.TaskChain;
import java.util.List;
import kotlin.Unit;

public final class DownloadItemDao extends AbstractDao {

    /**
     * Turns the entity's status into the integer written to column status (getKey in bindValues)
     * and an integer back into a status (fieldAt in both readers). When the column is NULL, the
     * readers instead ask a fresh mapper for fieldAt(1), which matches the table's DEFAULT 1.
     */
    private final DownloadItemFieldMapper statusConverter = new DownloadItemFieldMapper();
    /**
     * Same role for afterEffects: getKey when binding index 22, propertyAt when reading. A NULL
     * column falls back to propertyAt(0), which matches the table's DEFAULT 0.
     */
    private final DownloadItemPropertyMapper afterEffectsConverter = new DownloadItemPropertyMapper();

    /**
     * Schema's constructor is private, so code outside this class reaches the table definition and
     * the per-column defaults through this shared instance.
     */
    public static final Schema schema = new Schema();

    /**
     * Kept with its own type because attachEntity hands it to each entity, while the base
     * constructor only receives it cast to DaoRegistry.
     */
    private final DaoSession daoSession;

    // Untyped entry points of the base class, forwarding to the typed implementations below.
    @Override
    public void attachEntity(Object entity) {
        // Each cast assumes the base class passes DownloadItemData; any other object fails here
        // with a ClassCastException before the typed method runs.
        attachEntity((DownloadItemData) entity);
    }

    @Override
    public Object getKey(Object entity) {
        return getKey((DownloadItemData) entity);
    }

    @Override
    public boolean hasId(Object entity) {
        return hasId((DownloadItemData) entity);
    }

    @Override
    public Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((DownloadItemData) entity, rowId);
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (DownloadItemData) entity, offset);
    }

    @Override
    public void bindValues(SQLiteStatement statement, Object entity) {
        bindValues(statement, (DownloadItemData) entity);
    }

    @Override
    public void bindValues(Statement statement, Object entity) {
        bindValues(statement, (DownloadItemData) entity);
    }

    /**
     * Reads only the key column at offset, without building an entity.
     */
    @Override
    public Object readKey(Cursor cursor, int offset) {
        // Yields null when the key column is NULL, which readId maps explicitly instead of
        // returning 0.
        return readId(cursor, offset);
    }

    @Override
    public Object readEntity(Cursor cursor, int offset) {
        // Always builds a new object; the three-argument readEntity overload is the one that
        // refills an existing entity in place.
        return readDownloadItem(cursor, offset);
    }

    public final void addObserver(AfterEffects observer) {
        // The cast is checked at runtime, so the observer object itself must be a
        // StickyFlowObserver or this throws ClassCastException.
        super.addObserver((StickyFlowObserver) observer);
    }

    public final void addObserver(Status observer) {
        // Same runtime cast as the AfterEffects overload; a Status instance passed here must also
        // be a StickyFlowObserver.
        super.addObserver((StickyFlowObserver) observer);
    }

    public final void removeObserver(Status observer) {
        super.removeObserver((StickyFlowObserver) observer);
    }

    /** A chain step that deletes the rows it is given, in one transaction. */
    public final TaskChain<List<DownloadItemData>, Unit> deleter() {
        // Each call returns a new step object. The first lambda argument is ignored, and the whole
        // list goes to deleteInTx. Returning Unit.INSTANCE gives the step the Unit output its type
        // declares.
        return new TaskChain<>((flow, items) -> {
            deleteInTx(items);
            return Unit.INSTANCE;
        });
    }

    /** A chain step that writes back the rows it is given, in one transaction. */
    public final TaskChain<List<DownloadItemData>, Unit> listUpdater() {
        // Mirrors deleter, but passes the list to updateInTx and likewise ignores the first lambda
        // argument.
        return new TaskChain<>((flow, items) -> {
            updateInTx(items);
            return Unit.INSTANCE;
        });
    }

    /**
     * Each ColumnInfo takes the ordinal used by the bind and read code, the Java type, the
     * property name, a flag set only for id, and the SQL column name. The property and column
     * names differ for id (_id), header (headerMapFields), isM3u8 (m3u8), m3u8Folder
     * (hideFileFolder) and url (uri).
     */
    public static final class Properties {
        /**
         * The constructor is private, so this is the only Properties object.
         */
        public static final Properties INSTANCE = new Properties();

        /**
         * The fields are declared in alphabetical order of name, not by ordinal. Only the first
         * constructor argument fixes a column's position in the bind and read code.
         */
        private static final ColumnInfo accessFlagProperty = new ColumnInfo(22, Integer.TYPE, "accessFlag", false, "accessFlag");
        private static final ColumnInfo addPlaylistTimeProperty = new ColumnInfo(24, Long.TYPE, "addPlaylistTime", false, "addPlaylistTime");
        private static final ColumnInfo addPrivateTimeProperty = new ColumnInfo(25, Long.TYPE, "addPrivateTime", false, "addPrivateTime");
        private static final ColumnInfo afterEffectsProperty = new ColumnInfo(21, Integer.TYPE, "afterEffects", false, "afterEffects");
        private static final ColumnInfo audioPathProperty = new ColumnInfo(37, String.class, "audioPath", false, "audioPath");
        private static final ColumnInfo averageSpeedProperty = new ColumnInfo(40, Long.TYPE, "averageSpeed", false, "averageSpeed");
        private static final ColumnInfo callerProperty = new ColumnInfo(13, String.class, "caller", false, "caller");
        private static final ColumnInfo coverProperty = new ColumnInfo(23, String.class, "cover", false, "cover");
        private static final ColumnInfo currentBytesProperty = new ColumnInfo(5, Long.TYPE, "currentBytes", false, "currentBytes");
        private static final ColumnInfo durationProperty = new ColumnInfo(12, Integer.TYPE, "duration", false, "duration");
        private static final ColumnInfo groupIdProperty = new ColumnInfo(35, String.class, "groupId", false, "groupId");
        private static final ColumnInfo groupStatusProperty = new ColumnInfo(36, Integer.TYPE, "groupStatus", false, "groupStatus");
        private static final ColumnInfo groupTypeProperty = new ColumnInfo(34, Integer.TYPE, "groupType", false, "groupType");
        private static final ColumnInfo headerProperty = new ColumnInfo(1, String.class, "header", false, "headerMapFields");
        /**
         * Ordinal 0 and the only column with the key flag set; it backs the _id INTEGER PRIMARY
         * KEY AUTOINCREMENT column that createTable declares.
         */
        private static final ColumnInfo idProperty = new ColumnInfo(0, Long.TYPE, "id", true, "_id");
        private static final ColumnInfo isGroupTaskProperty = new ColumnInfo(33, Boolean.TYPE, "isGroupTask", false, "isGroupTask");
        private static final ColumnInfo isM3u8Property = new ColumnInfo(15, Boolean.TYPE, "isM3u8", false, "m3u8");
        private static final ColumnInfo lastDownloadTimeProperty = new ColumnInfo(28, Long.TYPE, "lastDownloadTime", false, "lastDownloadTime");
        private static final ColumnInfo lastRealResumeTimeProperty = new ColumnInfo(41, Long.TYPE, "lastRealResumeTime", false, "lastRealResumeTime");
        private static final ColumnInfo lastResumeTimeProperty = new ColumnInfo(27, Long.TYPE, "lastResumeTime", false, "lastResumeTime");
        private static final ColumnInfo lastmodProperty = new ColumnInfo(11, Long.TYPE, "lastmod", false, "lastmod");
        private static final ColumnInfo m3u8FolderProperty = new ColumnInfo(16, String.class, "m3u8Folder", false, "hideFileFolder");
        private static final ColumnInfo m3u8RemainCountProperty = new ColumnInfo(42, Long.TYPE, "m3u8RemainCount", false, "m3u8RemainCount");
        private static final ColumnInfo m3u8TotalCountProperty = new ColumnInfo(43, Long.TYPE, "m3u8TotalCount", false, "m3u8TotalCount");
        private static final ColumnInfo md5Property = new ColumnInfo(29, String.class, "md5", false, "md5");
        private static final ColumnInfo methodProperty = new ColumnInfo(2, String.class, "method", false, "method");
        private static final ColumnInfo mimeTypeProperty = new ColumnInfo(3, String.class, "mimeType", false, "mimeType");
        private static final ColumnInfo okTaskIdProperty = new ColumnInfo(38, Integer.TYPE, "okTaskId", false, "okTaskId");
        private static final ColumnInfo parentFolderProperty = new ColumnInfo(10, String.class, "parentFolder", false, "parentFolder");
        private static final ColumnInfo postBodyProperty = new ColumnInfo(9, String.class, "postBody", false, "postBody");
        private static final ColumnInfo progressProperty = new ColumnInfo(17, Integer.TYPE, "progress", false, "progress");
        private static final ColumnInfo resolutionProperty = new ColumnInfo(31, String.class, "resolution", false, "resolution");
        private static final ColumnInfo sourceFlagProperty = new ColumnInfo(26, Integer.TYPE, "sourceFlag", false, "sourceFlag");
        private static final ColumnInfo sourceProperty = new ColumnInfo(30, String.class, "source", false, "source");
        private static final ColumnInfo srcIdProperty = new ColumnInfo(20, String.class, "srcId", false, "srcId");
        private static final ColumnInfo srcUrlProperty = new ColumnInfo(19, String.class, "srcUrl", false, "srcUrl");
        private static final ColumnInfo srcUrlTitleProperty = new ColumnInfo(39, String.class, "srcUrlTitle", false, "srcUrlTitle");
        private static final ColumnInfo startDownloadTimeProperty = new ColumnInfo(32, Long.TYPE, "startDownloadTime", false, "startDownloadTime");
        private static final ColumnInfo statusProperty = new ColumnInfo(6, Integer.TYPE, "status", false, "status");
        private static final ColumnInfo supportReDownloadProperty = new ColumnInfo(14, Boolean.TYPE, "supportReDownload", false, "supportReDownload");
        private static final ColumnInfo titleProperty = new ColumnInfo(7, String.class, "title", false, "title");
        private static final ColumnInfo totalBytesProperty = new ColumnInfo(4, Long.TYPE, "totalBytes", false, "totalBytes");
        private static final ColumnInfo urlProperty = new ColumnInfo(8, String.class, "url", false, "uri");
        private static final ColumnInfo videoCodecProperty = new ColumnInfo(18, String.class, "videoCodec", false, "videoCodec");

        private Properties() {
        }

        /**
         * Typed getters exist for a subset of columns; any other column is reachable only through
         * getAllProperties.
         */
        public final ColumnInfo getIdProperty() {
            return idProperty;
        }

        public final ColumnInfo getStatusProperty() {
            return statusProperty;
        }

        public final ColumnInfo getTitleProperty() {
            return titleProperty;
        }

        public final ColumnInfo getUrlProperty() {
            return urlProperty;
        }

        public final ColumnInfo getParentFolderProperty() {
            return parentFolderProperty;
        }

        public final ColumnInfo getLastmodProperty() {
            return lastmodProperty;
        }

        public final ColumnInfo getAccessFlagProperty() {
            return accessFlagProperty;
        }

        public final ColumnInfo getAddPlaylistTimeProperty() {
            return addPlaylistTimeProperty;
        }

        public final ColumnInfo getAddPrivateTimeProperty() {
            return addPrivateTimeProperty;
        }

        public final ColumnInfo getSourceFlagProperty() {
            return sourceFlagProperty;
        }

        public final ColumnInfo getLastResumeTimeProperty() {
            return lastResumeTimeProperty;
        }

        public final ColumnInfo getStartDownloadTimeProperty() {
            return startDownloadTimeProperty;
        }

        public final ColumnInfo getGroupTypeProperty() {
            return groupTypeProperty;
        }

        public final ColumnInfo getGroupStatusProperty() {
            return groupStatusProperty;
        }

        public final ColumnInfo getGroupIdProperty() {
            return groupIdProperty;
        }

        public final ColumnInfo getLastDownloadTimeProperty() {
            return lastDownloadTimeProperty;
        }

        /**
         * Lists the columns in ordinal order 0 to 43, so array index equals ordinal, and it builds
         * a fresh array on each call. A new column needs ordinal 44 appended here and matching
         * changes in both bindValues methods, both readers, createTable and, if it has a default,
         * getDefaultValue.
         */
        public final ColumnInfo[] getAllProperties() {
            return new ColumnInfo[]{idProperty, headerProperty, methodProperty, mimeTypeProperty, totalBytesProperty, currentBytesProperty, statusProperty, titleProperty, urlProperty, postBodyProperty, parentFolderProperty, lastmodProperty, durationProperty, callerProperty, supportReDownloadProperty, isM3u8Property, m3u8FolderProperty, progressProperty, videoCodecProperty, srcUrlProperty, srcIdProperty, afterEffectsProperty, accessFlagProperty, coverProperty, addPlaylistTimeProperty, addPrivateTimeProperty, sourceFlagProperty, lastResumeTimeProperty, lastDownloadTimeProperty, md5Property, sourceProperty, resolutionProperty, startDownloadTimeProperty, isGroupTaskProperty, groupTypeProperty, groupIdProperty, groupStatusProperty, audioPathProperty, okTaskIdProperty, srcUrlTitleProperty, averageSpeedProperty, lastRealResumeTimeProperty, m3u8RemainCountProperty, m3u8TotalCountProperty};
        }
    }

    /**
     * Holds the table DDL and per-column default values.
     */
    public static final class Schema {

        private Schema() {
        }

        // Returns null for properties without a default value.
        public final String getDefaultValue(ColumnInfo columnInfo) {
            String defaultValue;
            // Switches on the property name from getName, not the SQL column name. For example,
            // the isM3u8 property matches case isM3u8 and yields "0", although its column is
            // called m3u8. Header, method, title and other unlisted names reach the default case
            // and yield null, which differs from the empty string returned for groupId or source.
            switch (columnInfo.getName()) {
                case "currentBytes":
                    defaultValue = "0";
                    break;
                case "supportReDownload":
                    defaultValue = "1";
                    break;
                case "m3u8RemainCount":
                    defaultValue = "0";
                    break;
                case "m3u8TotalCount":
                    defaultValue = "0";
                    break;
                case "addPlaylistTime":
                    defaultValue = "0";
                    break;
                case "addPrivateTime":
                    defaultValue = "0";
                    break;
                case "startDownloadTime":
                    defaultValue = "0";
                    break;
                case "lastResumeTime":
                    defaultValue = "0";
                    break;
                case "lastDownloadTime":
                    defaultValue = "0";
                    break;
                case "lastRealResumeTime":
                    defaultValue = "0";
                    break;
                case "caller":
                    // The same text the readers substitute when the caller column is NULL.
                    defaultValue = "webpage";
                    break;
                case "lastmod":
                    defaultValue = "0";
                    break;
                case "status":
                    // Agrees with the table's DEFAULT 1 for status and with the readers' fallback
                    // fieldAt(1).
                    defaultValue = "1";
                    break;
                case "duration":
                    defaultValue = "0";
                    break;
                case "isGroupTask":
                    defaultValue = "0";
                    break;
                case "groupType":
                    defaultValue = "0";
                    break;
                case "groupId":
                    defaultValue = "";
                    break;
                case "groupStatus":
                    defaultValue = "0";
                    break;
                case "progress":
                    defaultValue = "0";
                    break;
                case "isM3u8":
                    defaultValue = "0";
                    break;
                case "okTaskId":
                    defaultValue = "";
                    break;
                case "totalBytes":
                    defaultValue = "0";
                    break;
                case "md5":
                    defaultValue = "--";
                    break;
                case "accessFlag":
                    defaultValue = "1";
                    break;
                case "source":
                    defaultValue = "";
                    break;
                case "resolution":
                    defaultValue = "";
                    break;
                case "afterEffects":
                    defaultValue = "0";
                    break;
                case "audioPath":
                    defaultValue = "";
                    break;
                case "sourceFlag":
                    defaultValue = "0";
                    break;
                case "srcUrlTitle":
                    defaultValue = "";
                    break;
                case "averageSpeed":
                    defaultValue = "0";
                    break;
                default:
                    defaultValue = null;
                    break;
            }
            return defaultValue;
        }

        public final boolean hasIndex(ColumnInfo columnInfo) {
            // Returns false for every column, so no column is reported as indexed.
            columnInfo.getName();
            return false;
        }

        /**
         * Builds one CREATE TABLE statement and runs it through database.execSQL. With ifNotExists
         * false, SQLite rejects the statement if download_data already exists. With true, that
         * case becomes a no-op.
         */
        public final void createTable(Database database, boolean ifNotExists) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ");
            sb.append(ifNotExists ? "IF NOT EXISTS " : "");
            // Table and column names are double-quoted, which SQLite treats as identifiers.
            sb.append("\"download_data\" (");
            // With INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns a new rowid when _id is
            // inserted as NULL and does not reuse the rowids of deleted rows.
            sb.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,");
            sb.append("\"headerMapFields\" TEXT,");
            sb.append("\"method\" TEXT,");
            sb.append("\"mimeType\" TEXT,");
            sb.append("\"totalBytes\" INTEGER DEFAULT 0 ,");
            sb.append("\"currentBytes\" INTEGER DEFAULT 0 ,");
            // Columns are declared in a different order from their ordinals. For example,
            // averageSpeed is declared seventh but has ordinal 40. The positional bind and read
            // code therefore needs statements and queries that list columns in ordinal order; a
            // cursor in declaration order would put averageSpeed where status is read.
            sb.append("\"averageSpeed\" INTEGER DEFAULT 0 ,");
            sb.append("\"lastRealResumeTime\" INTEGER DEFAULT 0 ,");
            sb.append("\"status\" INTEGER DEFAULT 1 ,");
            sb.append("\"title\" TEXT,");
            sb.append("\"uri\" TEXT,");
            sb.append("\"postBody\" TEXT,");
            sb.append("\"parentFolder\" TEXT,");
            sb.append("\"lastmod\" INTEGER DEFAULT 0 ,");
            sb.append("\"duration\" INTEGER DEFAULT 0 ,");
            sb.append("\"caller\" TEXT DEFAULT webpage ,");
            sb.append("\"supportReDownload\" INTEGER DEFAULT 1 ,");
            // Backs the isM3u8 property. Booleans live in INTEGER columns as 0 or 1, matching the
            // 1 : 0 binds and the getShort(...) != 0 reads.
            sb.append("\"m3u8\" INTEGER DEFAULT 0 ,");
            sb.append("\"m3u8RemainCount\" INTEGER DEFAULT 0 ,");
            sb.append("\"m3u8TotalCount\" INTEGER DEFAULT 0 ,");
            sb.append("\"isGroupTask\" INTEGER DEFAULT 0 ,");
            sb.append("\"groupType\" INTEGER DEFAULT 0 ,");
            sb.append("\"groupStatus\" INTEGER DEFAULT 0 ,");
            sb.append("\"groupId\" TEXT,");
            sb.append("\"audioPath\" TEXT,");
            // Backs the m3u8Folder property, which is ordinal 16 and statement index 17.
            sb.append("\"hideFileFolder\" TEXT,");
            sb.append("\"okTaskId\" INTEGER DEFAULT 0 ,");
            sb.append("\"progress\" INTEGER DEFAULT 0 ,");
            sb.append("\"videoCodec\" TEXT,");
            sb.append("\"srcUrl\" TEXT,");
            sb.append("\"srcId\" TEXT,");
            sb.append("\"srcUrlTitle\" TEXT,");
            sb.append("\"accessFlag\" INTEGER DEFAULT 1 ,");
            sb.append("\"cover\" TEXT,");
            sb.append("\"md5\" TEXT,");
            sb.append("\"source\" TEXT,");
            sb.append("\"resolution\" TEXT,");
            sb.append("\"addPlaylistTime\" INTEGER DEFAULT 0 ,");
            sb.append("\"addPrivateTime\" INTEGER DEFAULT 0 ,");
            sb.append("\"sourceFlag\" INTEGER DEFAULT 0 ,");
            sb.append("\"lastResumeTime\" INTEGER DEFAULT 0 ,");
            sb.append("\"lastDownloadTime\" INTEGER DEFAULT 0 ,");
            sb.append("\"startDownloadTime\" INTEGER DEFAULT 0 ,");
            // The last column has no trailing comma. Appending a column means adding a comma to
            // this line and keeping this shape on the new last line.
            sb.append("\"afterEffects\" INTEGER DEFAULT 0 ");
            sb.append(");");
            database.execSQL(sb.toString());
        }
    }

    /**
     * A DaoObserver typed with the entity and its Long key, matching the type of getKey.
     */
    public static class AfterEffects extends DaoObserver<DownloadItemData, Long> {
    }

    /**
     * Abstract, so callers pass their own subclass to addObserver and removeObserver.
     */
    public static abstract class Status extends LiveQuery<DownloadItemData> {
    }

    public DownloadItemDao(DaoConfig daoConfig, DaoSession daoSession) {
        // The session is the registry the base class is built with; the cast needs DaoSession to
        // be a DaoRegistry at runtime.
        super(daoConfig, (DaoRegistry) daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Writes all 44 columns at index = ordinal + 1; for example, totalBytes has ordinal 4 and is
     * bound at 5. This must stay identical to the SQLiteStatement overload below, and the
     * statement it fills has to list its columns in ordinal order.
     */
    protected void bindValues(Statement statement, DownloadItemData downloadItemData) {
        long groupTask;
        // Runs before clearBindings and before every getter, so whatever it changes on the entity
        // is what gets written.
        downloadItemData.beforeBindValues();
        // Clearing first matters because nullable fields below are skipped when null. Without it,
        // a reused statement could keep a previous entity's value in those slots instead of NULL.
        statement.clearBindings();
        Long id = downloadItemData.getId();
        // An unsaved entity leaves slot 1 unbound, so _id goes in as NULL and the database assigns
        // the key, which updateKeyAfterInsert then copies back.
        if (id != null) {
            statement.bindLong(1, id.longValue());
        }
        String header = downloadItemData.getHeader();
        if (header != null) {
            statement.bindString(2, header);
        }
        String method = downloadItemData.getMethod();
        if (method != null) {
            statement.bindString(3, method);
        }
        String mimeType = downloadItemData.getMimeType();
        if (mimeType != null) {
            statement.bindString(4, mimeType);
        }
        statement.bindLong(5, downloadItemData.getTotalBytes());
        statement.bindLong(6, downloadItemData.getCurrentBytes());
        // The mapper's key is unboxed with intValue, so getKey must return a non-null Integer for
        // every status.
        statement.bindLong(7, this.statusConverter.getKey(downloadItemData.getStatus()).intValue());
        String title = downloadItemData.getTitle();
        if (title != null) {
            statement.bindString(8, title);
        }
        String url = downloadItemData.getUrl();
        if (url != null) {
            statement.bindString(9, url);
        }
        String postBody = downloadItemData.getPostBody();
        if (postBody != null) {
            statement.bindString(10, postBody);
        }
        String parentFolder = downloadItemData.getParentFolder();
        if (parentFolder != null) {
            statement.bindString(11, parentFolder);
        }
        statement.bindLong(12, downloadItemData.getLastmod());
        statement.bindLong(13, downloadItemData.getDuration());
        // Unlike title or url, caller is bound with no null check, so getCaller is expected to
        // return a non-null string. The same holds for videoCodec, srcUrl, srcId, source,
        // resolution and srcUrlTitle below.
        statement.bindString(14, downloadItemData.getCaller());
        // Booleans become 1 or 0, the form the readers decode with getShort(...) != 0.
        statement.bindLong(15, downloadItemData.getSupportReDownload() ? 1 : 0);
        statement.bindLong(16, downloadItemData.isM3u8() ? 1 : 0);
        String m3u8Folder = downloadItemData.getM3u8Folder();
        if (m3u8Folder != null) {
            statement.bindString(17, m3u8Folder);
        }
        statement.bindLong(18, downloadItemData.getProgress());
        statement.bindString(19, downloadItemData.getVideoCodec());
        statement.bindString(20, downloadItemData.getSrcUrl());
        statement.bindString(21, downloadItemData.getSrcId());
        // Same non-null key requirement as status, here for afterEffects at ordinal 21.
        statement.bindLong(22, this.afterEffectsConverter.getKey(downloadItemData.getAfterEffects()).intValue());
        statement.bindLong(23, downloadItemData.getAccessFlag());
        String cover = downloadItemData.getCover();
        if (cover != null) {
            statement.bindString(24, cover);
        }
        statement.bindLong(25, downloadItemData.getAddPlaylistTime());
        statement.bindLong(26, downloadItemData.getAddPrivateTime());
        statement.bindLong(27, downloadItemData.getSourceFlag());
        statement.bindLong(28, downloadItemData.getLastResumeTime());
        statement.bindLong(29, downloadItemData.getLastDownloadTime());
        String md5 = downloadItemData.getMd5();
        if (md5 != null) {
            statement.bindString(30, md5);
        }
        statement.bindString(31, downloadItemData.getSource());
        statement.bindString(32, downloadItemData.getResolution());
        statement.bindLong(33, downloadItemData.getStartDownloadTime());
        if (downloadItemData.isGroupTask()) {
            groupTask = 1;
        } else {
            groupTask = 0;
        }
        // The local only carries the 1 or 0 for isGroupTask into index 34.
        statement.bindLong(34, groupTask);
        statement.bindLong(35, downloadItemData.getGroupType());
        // groupStatus (ordinal 36) is bound before groupId (ordinal 35). The index, not the order
        // of calls, decides the column, so this order is harmless.
        statement.bindLong(37, downloadItemData.getGroupStatus());
        String groupId = downloadItemData.getGroupId();
        if (groupId != null) {
            statement.bindString(36, groupId);
        }
        String audioPath = downloadItemData.getAudioPath();
        if (audioPath != null) {
            statement.bindString(38, audioPath);
        }
        statement.bindLong(39, downloadItemData.getOkTaskId());
        statement.bindString(40, downloadItemData.getSrcUrlTitle());
        statement.bindLong(41, downloadItemData.getAverageSpeed());
        statement.bindLong(42, downloadItemData.getLastRealResumeTime());
        statement.bindLong(43, downloadItemData.getM3u8RemainCount());
        statement.bindLong(44, downloadItemData.getM3u8TotalCount());
    }

    /**
     * Same mapping as the Statement overload, written against Android's SQLiteStatement; any
     * change to one must be copied to the other.
     */
    protected void bindValues(SQLiteStatement statement, DownloadItemData downloadItemData) {
        long groupTask;
        downloadItemData.beforeBindValues();
        // On Android's SQLiteStatement, clearBindings resets every parameter to NULL, which is
        // what the skipped null fields rely on.
        statement.clearBindings();
        Long id = downloadItemData.getId();
        if (id != null) {
            statement.bindLong(1, id.longValue());
        }
        String header = downloadItemData.getHeader();
        if (header != null) {
            statement.bindString(2, header);
        }
        String method = downloadItemData.getMethod();
        if (method != null) {
            statement.bindString(3, method);
        }
        String mimeType = downloadItemData.getMimeType();
        if (mimeType != null) {
            statement.bindString(4, mimeType);
        }
        statement.bindLong(5, downloadItemData.getTotalBytes());
        statement.bindLong(6, downloadItemData.getCurrentBytes());
        statement.bindLong(7, this.statusConverter.getKey(downloadItemData.getStatus()).intValue());
        String title = downloadItemData.getTitle();
        if (title != null) {
            statement.bindString(8, title);
        }
        String url = downloadItemData.getUrl();
        if (url != null) {
            statement.bindString(9, url);
        }
        String postBody = downloadItemData.getPostBody();
        if (postBody != null) {
            statement.bindString(10, postBody);
        }
        String parentFolder = downloadItemData.getParentFolder();
        if (parentFolder != null) {
            statement.bindString(11, parentFolder);
        }
        statement.bindLong(12, downloadItemData.getLastmod());
        statement.bindLong(13, downloadItemData.getDuration());
        // Android's bindString throws IllegalArgumentException for a null value, so getCaller must
        // return non-null here. The same applies to videoCodec, srcUrl, srcId, source, resolution
        // and srcUrlTitle below.
        statement.bindString(14, downloadItemData.getCaller());
        statement.bindLong(15, downloadItemData.getSupportReDownload() ? 1 : 0);
        statement.bindLong(16, downloadItemData.isM3u8() ? 1 : 0);
        String m3u8Folder = downloadItemData.getM3u8Folder();
        if (m3u8Folder != null) {
            statement.bindString(17, m3u8Folder);
        }
        statement.bindLong(18, downloadItemData.getProgress());
        statement.bindString(19, downloadItemData.getVideoCodec());
        statement.bindString(20, downloadItemData.getSrcUrl());
        statement.bindString(21, downloadItemData.getSrcId());
        statement.bindLong(22, this.afterEffectsConverter.getKey(downloadItemData.getAfterEffects()).intValue());
        statement.bindLong(23, downloadItemData.getAccessFlag());
        String cover = downloadItemData.getCover();
        if (cover != null) {
            statement.bindString(24, cover);
        }
        statement.bindLong(25, downloadItemData.getAddPlaylistTime());
        statement.bindLong(26, downloadItemData.getAddPrivateTime());
        statement.bindLong(27, downloadItemData.getSourceFlag());
        statement.bindLong(28, downloadItemData.getLastResumeTime());
        statement.bindLong(29, downloadItemData.getLastDownloadTime());
        String md5 = downloadItemData.getMd5();
        if (md5 != null) {
            statement.bindString(30, md5);
        }
        statement.bindString(31, downloadItemData.getSource());
        statement.bindString(32, downloadItemData.getResolution());
        statement.bindLong(33, downloadItemData.getStartDownloadTime());
        if (downloadItemData.isGroupTask()) {
            groupTask = 1;
        } else {
            groupTask = 0;
        }
        statement.bindLong(34, groupTask);
        statement.bindLong(35, downloadItemData.getGroupType());
        // As in the other overload, index 37 is groupStatus and 36 is groupId; the call order is
        // irrelevant.
        statement.bindLong(37, downloadItemData.getGroupStatus());
        String groupId = downloadItemData.getGroupId();
        if (groupId != null) {
            statement.bindString(36, groupId);
        }
        String audioPath = downloadItemData.getAudioPath();
        if (audioPath != null) {
            statement.bindString(38, audioPath);
        }
        statement.bindLong(39, downloadItemData.getOkTaskId());
        statement.bindString(40, downloadItemData.getSrcUrlTitle());
        statement.bindLong(41, downloadItemData.getAverageSpeed());
        statement.bindLong(42, downloadItemData.getLastRealResumeTime());
        statement.bindLong(43, downloadItemData.getM3u8RemainCount());
        statement.bindLong(44, downloadItemData.getM3u8TotalCount());
    }

    protected void attachEntity(DownloadItemData downloadItemData) {
        // The base attach runs first; the entity is then given the typed session kept by this DAO.
        super.attachEntity(downloadItemData);
        downloadItemData.__setDaoSession(this.daoSession);
    }

    public Long getKey(DownloadItemData downloadItemData) {
        // Null for an entity not yet stored, which is also the case hasId reports as false.
        return downloadItemData.getId();
    }

    protected boolean hasId(DownloadItemData downloadItemData) {
        // A null id is what marks an entity as not yet inserted; bindValues leaves slot 1 NULL in
        // exactly this case.
        return downloadItemData.getId() != null;
    }

    @Override
    public boolean isEntityUpdateable() {
        // Returns true, so entities of this type are reported as updateable.
        return true;
    }

    /**
     * Builds a new entity from the row. Column k of the entity is read at cursor column offset + k;
     * with offset = 0, status is read from cursor column 6.
     */
    public DownloadItemData readDownloadItem(Cursor cursor, int offset) {
        // Arguments follow the DownloadItemData constructor's parameter order, which here equals
        // ordinal order. NULL columns get fallbacks: title and url stay null, caller becomes
        // webpage, videoCodec, md5 and similar strings become "", and numbers become 0. For
        // example, a row whose supportReDownload column is NULL yields true, because isNull
        // short-circuits the OR, while a stored 0 yields false.
        return new DownloadItemData(
                cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4),
                cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5),
                cursor.isNull(offset + 6) ? new DownloadItemFieldMapper().fieldAt(1) : this.statusConverter.fieldAt(cursor.getInt(offset + 6)),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.isNull(offset + 11) ? 0 : cursor.getLong(offset + 11),
                cursor.isNull(offset + 12) ? 0 : cursor.getInt(offset + 12),
                cursor.isNull(offset + 13) ? "webpage" : cursor.getString(offset + 13),
                cursor.isNull(offset + 14) || cursor.getShort(offset + 14) != 0,
                !cursor.isNull(offset + 15) && cursor.getShort(offset + 15) != 0,
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
                cursor.isNull(offset + 17) ? 0 : cursor.getInt(offset + 17),
                cursor.isNull(offset + 18) ? "" : cursor.getString(offset + 18),
                cursor.isNull(offset + 19) ? "" : cursor.getString(offset + 19),
                cursor.isNull(offset + 20) ? "" : cursor.getString(offset + 20),
                cursor.isNull(offset + 21) ? new DownloadItemPropertyMapper().propertyAt(0) : this.afterEffectsConverter.propertyAt(cursor.getInt(offset + 21)),
                cursor.isNull(offset + 22) ? 1 : cursor.getLong(offset + 22),
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23),
                cursor.isNull(offset + 24) ? 0 : cursor.getLong(offset + 24),
                cursor.isNull(offset + 25) ? 0 : cursor.getLong(offset + 25),
                cursor.isNull(offset + 26) ? 0 : cursor.getInt(offset + 26),
                cursor.isNull(offset + 27) ? 0 : cursor.getLong(offset + 27),
                cursor.isNull(offset + 28) ? 0 : cursor.getLong(offset + 28),
                cursor.isNull(offset + 29) ? "" : cursor.getString(offset + 29),
                cursor.isNull(offset + 30) ? "" : cursor.getString(offset + 30),
                cursor.isNull(offset + 31) ? "" : cursor.getString(offset + 31),
                cursor.isNull(offset + 32) ? 0 : cursor.getLong(offset + 32),
                !cursor.isNull(offset + 33) && cursor.getShort(offset + 33) != 0,
                cursor.isNull(offset + 34) ? 0 : cursor.getInt(offset + 34),
                cursor.isNull(offset + 35) ? "" : cursor.getString(offset + 35),
                cursor.isNull(offset + 36) ? 0 : cursor.getInt(offset + 36),
                cursor.isNull(offset + 37) ? "" : cursor.getString(offset + 37),
                cursor.isNull(offset + 38) ? 0 : cursor.getInt(offset + 38),
                cursor.isNull(offset + 39) ? "" : cursor.getString(offset + 39),
                cursor.isNull(offset + 40) ? 0 : cursor.getLong(offset + 40),
                cursor.isNull(offset + 41) ? 0 : cursor.getLong(offset + 41),
                cursor.isNull(offset + 42) ? 0 : cursor.getLong(offset + 42),
                cursor.isNull(offset + 43) ? 0 : cursor.getLong(offset + 43));
    }

    /**
     * Refills an existing entity from the same row layout as readDownloadItem, calling one setter
     * per column.
     */
    protected void readEntity(Cursor cursor, DownloadItemData downloadItemData, int offset) {
        downloadItemData.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        downloadItemData.setHeader(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        downloadItemData.setMethod(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        downloadItemData.setMimeType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        downloadItemData.setTotalBytes(cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4));
        // Unlike the other setters, setCurrentBytes and setProgress take a second argument, passed
        // as true here.
        downloadItemData.setCurrentBytes(cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5), true);
        // A NULL status column falls back to fieldAt(1), the same value that the table default and
        // getDefaultValue give.
        downloadItemData.setStatus(cursor.isNull(offset + 6) ? new DownloadItemFieldMapper().fieldAt(1) : this.statusConverter.fieldAt(cursor.getInt(offset + 6)));
        downloadItemData.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        downloadItemData.setUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        downloadItemData.setPostBody(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        downloadItemData.setParentFolder(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        downloadItemData.setLastmod(cursor.isNull(offset + 11) ? 0 : cursor.getLong(offset + 11));
        downloadItemData.setDuration(cursor.isNull(offset + 12) ? 0 : cursor.getInt(offset + 12));
        if (cursor.isNull(offset + 13)) {
            downloadItemData.setCaller("webpage");
        } else {
            String caller = cursor.getString(offset + 13);
            downloadItemData.setCaller(caller);
        }
        // NULL reads as true, in line with DEFAULT 1 for supportReDownload. Otherwise any nonzero
        // short is true: 0 gives false and 1 gives true.
        downloadItemData.setSupportReDownload(cursor.isNull(offset + 14) || cursor.getShort(offset + 14) != 0);
        // Here NULL reads as false, because the isNull test is negated and combined with AND.
        downloadItemData.setM3u8(!cursor.isNull(offset + 15) && cursor.getShort(offset + 15) != 0);
        downloadItemData.setM3u8Folder(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        downloadItemData.setProgress(cursor.isNull(offset + 17) ? 0 : cursor.getInt(offset + 17), true);
        if (cursor.isNull(offset + 18)) {
            downloadItemData.setVideoCodec("");
        } else {
            String videoCodec = cursor.getString(offset + 18);
            downloadItemData.setVideoCodec(videoCodec);
        }
        if (cursor.isNull(offset + 19)) {
            downloadItemData.setSrcUrl("");
        } else {
            String srcUrl = cursor.getString(offset + 19);
            downloadItemData.setSrcUrl(srcUrl);
        }
        if (cursor.isNull(offset + 20)) {
            downloadItemData.setSrcId("");
        } else {
            String srcId = cursor.getString(offset + 20);
            downloadItemData.setSrcId(srcId);
        }
        // A NULL column maps to propertyAt(0), in line with the afterEffects DEFAULT 0.
        downloadItemData.setAfterEffects(cursor.isNull(offset + 21) ? new DownloadItemPropertyMapper().propertyAt(0) : this.afterEffectsConverter.propertyAt(cursor.getInt(offset + 21)));
        downloadItemData.setAccessFlag(cursor.isNull(offset + 22) ? 0 : cursor.getLong(offset + 22));
        downloadItemData.setCover(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        downloadItemData.setAddPlaylistTime(cursor.isNull(offset + 24) ? 0 : cursor.getLong(offset + 24));
        downloadItemData.setAddPrivateTime(cursor.isNull(offset + 25) ? 0 : cursor.getLong(offset + 25));
        downloadItemData.setSourceFlag(cursor.isNull(offset + 26) ? 0 : cursor.getInt(offset + 26));
        downloadItemData.setLastResumeTime(cursor.isNull(offset + 27) ? 0 : cursor.getLong(offset + 27));
        downloadItemData.setLastDownloadTime(cursor.isNull(offset + 28) ? 0 : cursor.getLong(offset + 28));
        // A NULL md5 becomes the empty string, as the constructor path in readDownloadItem also
        // does.
        downloadItemData.setMd5(cursor.isNull(offset + 29) ? "" : cursor.getString(offset + 29));
        if (cursor.isNull(offset + 30)) {
            downloadItemData.setSource("");
        } else {
            String source = cursor.getString(offset + 30);
            downloadItemData.setSource(source);
        }
        if (cursor.isNull(offset + 31)) {
            downloadItemData.setResolution("");
        } else {
            String resolution = cursor.getString(offset + 31);
            downloadItemData.setResolution(resolution);
        }
        downloadItemData.setStartDownloadTime(cursor.isNull(offset + 32) ? 0 : cursor.getLong(offset + 32));
        // Starts false and turns true only for a non-NULL, nonzero column 33, so NULL and 0 both
        // leave it false.
        boolean groupTask = false;
        if (!cursor.isNull(offset + 33) && cursor.getShort(offset + 33) != 0) {
            groupTask = true;
        }
        downloadItemData.setGroupTask(groupTask);
        downloadItemData.setGroupType(cursor.isNull(offset + 34) ? 0 : cursor.getInt(offset + 34));
        // groupStatus (offset + 36) is set before groupId (offset + 35). Each setter reads its own
        // explicit offset, so the order does not affect the result.
        downloadItemData.setGroupStatus(cursor.isNull(offset + 36) ? 0 : cursor.getInt(offset + 36));
        downloadItemData.setGroupId(cursor.isNull(offset + 35) ? "" : cursor.getString(offset + 35));
        downloadItemData.setAudioPath(cursor.isNull(offset + 37) ? "" : cursor.getString(offset + 37));
        downloadItemData.setOkTaskId(cursor.isNull(offset + 38) ? 0 : cursor.getInt(offset + 38));
        if (cursor.isNull(offset + 39)) {
            downloadItemData.setSrcUrlTitle("");
        } else {
            String srcUrlTitle = cursor.getString(offset + 39);
            downloadItemData.setSrcUrlTitle(srcUrlTitle);
        }
        downloadItemData.setAverageSpeed(cursor.isNull(offset + 40) ? 0 : cursor.getLong(offset + 40));
        downloadItemData.setLastRealResumeTime(cursor.isNull(offset + 41) ? 0 : cursor.getLong(offset + 41));
        downloadItemData.setM3u8RemainCount(cursor.isNull(offset + 42) ? 0 : cursor.getLong(offset + 42));
        downloadItemData.setM3u8TotalCount(cursor.isNull(offset + 43) ? 0 : cursor.getLong(offset + 43));
    }

    public Long readId(Cursor cursor, int offset) {
        // Reads only the key column; for example, offset 0 and a stored 5 give Long 5, and NULL
        // gives null.
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }

    protected Long updateKeyAfterInsert(DownloadItemData downloadItemData, long rowId) {
        // Stores the database-assigned row id in the entity and returns it boxed. For example, a
        // rowId of 12 makes getKey return 12 and hasId return true afterwards.
        downloadItemData.setId(rowId);
        return Long.valueOf(rowId);
    }
}

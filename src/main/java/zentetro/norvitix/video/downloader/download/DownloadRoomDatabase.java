/*
 * Keeps one shared Room database, stored in "download.db", that exposes the DownloadDao for
 * download records. Callers go through getInstance, which builds the database on first use and
 * returns the same object afterwards. The build registers MIGRATION_1_2 and also allows
 * destructive fallback. When Room finds no migration path for a version change, it drops the
 * tables and recreates them, so stored downloads are lost.
 */
package zentetro.norvitix.video.downloader.download;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

abstract public class DownloadRoomDatabase extends RoomDatabase {


    public abstract DownloadDao downloadDao();
    private static DownloadRoomDatabase sInstance;

    /**
     * Raw DDL for the download_data table, run only by MIGRATION_1_2. Because it uses IF NOT
     * EXISTS, it has no effect when the table is already present.
     */
    public static final String DOWNLOAD_CREATE =
            "CREATE TABLE IF NOT EXISTS \"download_data\" ("
            + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"headerMapFields\" TEXT,\"method\" TEXT,\"mimeType\" TEXT,"
            + "\"totalBytes\" INTEGER DEFAULT 0 ,\"currentBytes\" INTEGER DEFAULT 0 ,"
            + "\"status\" INTEGER DEFAULT 1 ,\"title\" TEXT,\"uri\" TEXT,\"postBody\" TEXT,"
            + "\"parentFolder\" TEXT,\"lastmod\" INTEGER DEFAULT 0 ,\"couldId\" INTEGER,"
            + "\"duration\" INTEGER DEFAULT 0 ,\"caller\" TEXT DEFAULT 'webpage' ,\"supportReDownload\" INTEGER DEFAULT 1 ,"
            + "\"m3u8\" INTEGER DEFAULT 0 ,\"hideFileFolder\" TEXT,\"progress\" INTEGER DEFAULT 0 ,"
            + "\"cover\" TEXT,\"videoCodec\" TEXT);";

    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(DOWNLOAD_CREATE);
        }
    };

    /**
     * Runs under the class lock because the method is static synchronized, so at most one build
     * happens. The application context is passed so the singleton never holds on to an Activity.
     */
    private static synchronized void initInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadRoomDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(),
                            DownloadRoomDatabase.class, "download.db")
                            .addMigrations(MIGRATION_1_2)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
    }

    /**
     * Each call enters the synchronized initializer before returning the shared instance.
     */
    public static DownloadRoomDatabase getInstance(Context context) {
        initInstance(context);
        return sInstance;
    }


}

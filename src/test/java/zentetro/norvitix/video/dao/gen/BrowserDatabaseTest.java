/*
 * Builds browser_v2.db by hand in an older layout before DaoManager's session is asked for, so
 * opening the session has to migrate that file and not create a fresh one. The history table and
 * its entry in tables_version are expected to be brought up to date with the old row kept, and a
 * table the file lacked is expected to appear. The test then writes through the session's DAOs and
 * reads back through query builders keyed on url and random id. Last, it deletes a history row
 * through the entity itself.
 */
package zentetro.norvitix.video.dao.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.sysatro.cache2.DbMigrator;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zentetro.norvitix.video.dao.DaoManager;

/**
 * browser_v2.db as the screens reach it through DaoManager: an older file has its outdated table
 * migrated alone with its rows kept, and history and bookmarks are written and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserDatabaseTest {

    @Test
    @SuppressWarnings("unchecked")
    public void anOlderFileIsMigratedTableByTableAndTakesNewRows() {
        Application app = RuntimeEnvironment.getApplication();
        // The file is written and closed before getSession is called, so the session's first open
        // meets this layout.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("browser_v2.db"), null);
        // This history table has fewer columns than the current History constructor takes; its
        // date column holds 5, which is expected back as the update date.
        old.execSQL("CREATE TABLE \"history\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"title\" TEXT NOT NULL ,\"url\" TEXT NOT NULL ,\"logoUrl\" TEXT NOT NULL ,\"logo\" BLOB,\"created\" INTEGER NOT NULL DEFAULT 0 ,\"date\" INTEGER NOT NULL DEFAULT 0)");
        old.execSQL("INSERT INTO \"history\" (\"title\", \"url\", \"logoUrl\", \"date\") VALUES ('Old', 'https://old.example/', '', 5)");
        old.execSQL("CREATE TABLE \"tables_version\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"history\" INTEGER NOT NULL DEFAULT 0)");
        // tables_version holds one column per table; the value 2 recorded under history is read
        // back as 3 once the session has opened the file.
        old.execSQL("INSERT INTO \"tables_version\" (\"history\") VALUES (2)");
        old.setVersion(204);
        old.close();

        // Opening the session here is what runs the migration checked by the assertions below.
        BrowserDaoSession session = DaoManager.INSTANCE.getSession();
        List<History> rows = session.getHistoryDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals("https://old.example/", rows.get(0).getUrl());
        // The old date value 5 comes back as the update date, and the open count, which the old
        // table lacked, reads 0.
        assertEquals(5L, rows.get(0).getUpdateDate());
        assertEquals(0L, rows.get(0).getOpenCount());
        // The history entry moving from 2 to 3 shows that the migrator records its work per table.
        assertEquals(Integer.valueOf(3), DbMigrator.INSTANCE.readColumnTypes(session.getDatabase(), "tables_version").get("history"));
        // a table the old file never had is there now
        assertEquals(0L, session.getSearchWordDao().count());

        // The null id is left for the database to assign, and visit.getId() is used later to load
        // the row.
        History visit = new History(null, "Example", "https://www.example.com/", "", null, 1L, 2L, 1L, 1L, "example.com");
        session.getHistoryDao().insert(visit);
        session.getBookmarkDao().insert(new Bookmark(null, "Docs", "https://docs.example/", 1L, 1L, "", 0, 0L, false, null, Kind.Secondary.SECONDARY, 7L));
        List<History> byUrl = session.getHistoryDao().queryBuilder()
                .where(HistoryDao.Properties2.instance.getUrlProperty().eq("https://www.example.com/")).list();
        assertEquals("example.com", byUrl.get(0).getTopLevelDomain());
        // unique() is expected to find exactly the bookmark whose random id is the 7 passed as the
        // last constructor argument.
        Bookmark bookmark = (Bookmark) session.getBookmarkDao().queryBuilder()
                .where(BookmarkDao.QueryProperties.INSTANCE.getRandomId().eq(7L)).unique();
        assertEquals("Docs", bookmark.getTitle());

        // The entity deletes its own row, and load returning null confirms that the row is gone
        // from the table.
        visit.cnDelete();
        assertNull(session.getHistoryDao().load(visit.getId()));
    }
}

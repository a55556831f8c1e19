/*
 * Exercises the download DAO over download_v12.db. Rows built by item are inserted, filtered on
 * the stored status id, and updated and deleted through the entities themselves. Each change is
 * checked by rereading from a session made afresh by DaoMaster.Tables.createSession. The file is
 * then replaced by a hand-made older layout, and a new session is expected to keep its row, fill a
 * new column with its default and record the current schema version. A second test checks that a
 * row's private flag survives its play-list flag being set and then cleared.
 */
package zentetro.norvitix.video.dao.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zentetro.norvitix.video.dao.DaoManager;

/**
 * download_v12.db, which the application opens at start through DaoManager (MainApplication pauses
 * the tasks left running): the download list's rows, and an older file brought to the current schema.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDatabaseTest {

    /**
     * Builds an unsaved row whose url ends in the title, so a row that is found can be matched to
     * the one written; the parent folder and status are the only other fields set.
     */
    private static DownloadItemData item(String title, DownloadItemData.TaskStatus status) {
        DownloadItemData item = new DownloadItemData();
        item.setTitle(title);
        item.setUrl("https://media.example/" + title);
        item.setParentFolder("/sdcard/Download");
        item.setStatus(status);
        return item;
    }

    @Test
    public void rowsAreWrittenFoundByStatusUpdatedAndDeletedAndAnOlderFileIsBroughtUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The file exists before the DAO is touched, which shows the application's start has
        // already opened it.
        assertTrue(app.getDatabasePath("download_v12.db").exists());
        DownloadItemDao dao = DaoManager.INSTANCE.getDatabase().getDownloadDao();
        DownloadItemData running = item("a.mp4", DownloadItemData.TaskStatus.RunningStatus.INSTANCE);
        DownloadItemData paused = item("b.mp4", DownloadItemData.TaskStatus.PausedStatus.INSTANCE);
        // insert returns the new row id, which is positive once the row is written.
        assertTrue(dao.insert(running) > 0);
        dao.insert(paused);

        // The status column stores the TaskStatus id, so the filter compares against getId() and
        // not the object; only the running row matches.
        @SuppressWarnings("unchecked")
        List<DownloadItemData> found = dao.queryBuilder()
                .where(DownloadItemDao.Properties.INSTANCE.getStatusProperty().eq(DownloadItemData.TaskStatus.RunningStatus.INSTANCE.getId()))
                .list();
        assertEquals(1, found.size());
        assertEquals("https://media.example/a.mp4", found.get(0).getUrl());

        paused.setStatus(DownloadItemData.TaskStatus.SucceededStatus.INSTANCE);
        // cnUpdate writes the new status through the entity, and a freshly made session reads it
        // back from the file and not from the changed object.
        paused.cnUpdate();
        DownloadItemData reread = (DownloadItemData) DaoMaster.Tables.createSession(app).getDownloadDao().load(paused.getId());
        assertEquals(DownloadItemData.TaskStatus.SucceededStatus.INSTANCE, reread.getStatus());

        running.cnDelete();
        assertNull(dao.load(running.getId()));
        // Only the former paused row, now succeeded, remains.
        assertEquals(1, dao.count());

        // An older file in its place, as DaoManager opens it (DaoMaster.createSession).
        app.deleteDatabase("download_v12.db");
        // This older table has only uri, title and status and no caller column; tables_version
        // records 13 for download_data, and the file's version is set to 13 as well.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("download_v12.db"), null);
        old.execSQL("CREATE TABLE \"download_data\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"uri\" TEXT, \"title\" TEXT, \"status\" INTEGER)");
        old.execSQL("INSERT INTO \"download_data\" (\"uri\", \"title\", \"status\") VALUES ('https://media.example/old.mp4', 'old.mp4', 8)");
        old.execSQL("CREATE TABLE \"tables_version\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"download_data\" INTEGER NOT NULL DEFAULT 0)");
        old.execSQL("INSERT INTO \"tables_version\" (\"download_data\") VALUES (13)");
        old.setVersion(13);
        old.close();

        // A new session, opened the same way DaoManager opens it, is what migrates the replaced
        // file.
        dao = DaoMaster.Tables.createSession(app).getDownloadDao();
        @SuppressWarnings("unchecked")
        List<DownloadItemData> rows = dao.loadAll();
        assertEquals(1, rows.size());
        assertEquals("old.mp4", rows.get(0).getTitle());
        // The status value stored in the old row is expected to read back as SucceededStatus.
        assertEquals(DownloadItemData.TaskStatus.SucceededStatus.INSTANCE, rows.get(0).getStatus());
        // a column the old file lacked reads back with its default
        assertEquals("webpage", rows.get(0).getCaller());
        // After migration, the table's entry in tables_version equals DaoMaster.SCHEMA_VERSION.
        assertEquals(Integer.valueOf(DaoMaster.SCHEMA_VERSION),
                com.sysatro.cache2.DbMigrator.INSTANCE.readColumnTypes(dao.getDatabase(), "tables_version").get("download_data"));
    }

    @Test
    public void aPrivateRowTakenOffThePlayListStaysPrivate() {
        DownloadItemDao dao = DaoManager.INSTANCE.getDatabase().getDownloadDao();
        DownloadItemData row = item("c.mp4", DownloadItemData.TaskStatus.SucceededStatus.INSTANCE);
        row.setPrivateStatus(true);
        row.setPlayListStatus(true);
        // Setting and then clearing the play-list flag must leave the private flag set, and the
        // reload below checks this in the stored row.
        row.setPlayListStatus(false);
        dao.insert(row);
        assertTrue(((DownloadItemData) dao.load(row.getId())).privateStatus());
    }
}

/*
 * Opens each of two database sessions the first time it is asked for and then keeps it for the
 * life of the process: the browser session from BrowserDatabase and the download session from
 * DaoMaster. Each getter checks for null, then checks again inside its own lock, so concurrent
 * first calls open the database once. After each open, QueryBuilder SQL and value logging is
 * turned off.
 */
package zentetro.norvitix.video.dao;

import zentetro.norvitix.video.dao.gen.BrowserDatabase;
import zentetro.norvitix.video.dao.gen.DaoMaster;
import zentetro.norvitix.video.dao.gen.DaoSession;
import zentetro.norvitix.video.dao.gen.BrowserDaoSession;

import com.sysatro.cache2.query.QueryBuilder;
import zentetro.norvitix.video.downloader.AppGlobals;

import java.util.HashMap;
import java.util.Objects;

/**
 * Lazily creates and holds the app's database sessions.
 */
public final class DaoManager {

    /**
     * The only instance, since the constructor is private; all state is static, so every caller
     * shares the same sessions.
     */
    public static final DaoManager INSTANCE = new DaoManager();


    private static DaoSession downloadSession;

    private static BrowserDaoSession session;

    private static HashMap<String, BrowserDaoSession> sessionCache = new HashMap<>();

    // Locks
    private static final Object sessionLock = new Object();

    /**
     * Kept apart from sessionLock, so opening the download database never waits on the browser
     * database or the other way round.
     */
    private static final Object databaseLock = new Object();

    private DaoManager() {
    }



    public final BrowserDaoSession getSession() {
        if (session == null) {
            synchronized (sessionLock) {
                if (session == null) {
                    // Uses the application context, so the session does not hold on to any
                    // Activity.
                    session = BrowserDatabase.SchemaTables.openBrowserDatabase(AppGlobals.getAppContext());
                    // Logging is switched off only when a session is created, so it applies from
                    // the first open onward.
                    QueryBuilder.LOG_SQL = false;
                    QueryBuilder.LOG_VALUES = false;

                }
            }

        }
        return session;
    }

    public final DaoSession getDatabase() {
        if (downloadSession == null) {
            synchronized (databaseLock) {
                if (downloadSession == null) {
                    downloadSession = DaoMaster.Tables.createSession(AppGlobals.getAppContext());
                    QueryBuilder.LOG_SQL = false;
                    QueryBuilder.LOG_VALUES = false;
                }
            }
        }

        return downloadSession;
    }

    /**
     * 得到Session
     */
    public final BrowserDaoSession getSessionForUse() {
        return getSession();
    }

    public final boolean isCurrentSession(BrowserDaoSession session) {

        // Compares with Objects.equals, so passing null returns true while the browser session has
        // not been opened yet.
        if (Objects.equals(DaoManager.session, session)) {
            return true;
        }

        return false;
    }

}

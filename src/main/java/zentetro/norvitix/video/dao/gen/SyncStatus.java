/*
 * Holds one row of integer counters keyed by a nullable Long id: history plus countA to countE,
 * which the getters and setters expose under the names Bookmarks, FrequentVisit, SearchWord,
 * OpenHost and SyncVersion. attachSession links the instance to a BrowserDaoSession and caches
 * that session's TablesVersionDao, and beforeBindValues is an empty hook.
 */
package zentetro.norvitix.video.dao.gen;

public final class SyncStatus {
    public static final SyncStatus.SyncStatusHelper helper = new SyncStatus.SyncStatusHelper();
    private BrowserDaoSession daoSession;
    private TablesVersionDao relatedDao;
    private Long id;
    private int history;
    private int countA;
    private int countB;
    private int countC;
    private int countD;
    private int countE;

    public final Long getId() {
        return this.id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final int getHistory() {
        return this.history;
    }

    public final void setHistory(int history) {
        this.history = history;
    }

    public final int getBookmarks() {
        return this.countA;
    }

    public final void setBookmarks(int countA) {
        this.countA = countA;
    }

    public final int getFrequentVisit() {
        return this.countB;
    }

    public final void setFrequentVisit(int countB) {
        this.countB = countB;
    }

    public final int getSearchWord() {
        return this.countC;
    }

    public final void setSearchWord(int countC) {
        this.countC = countC;
    }

    public final int getOpenHost() {
        return this.countD;
    }

    public final void setOpenHost(int countD) {
        this.countD = countD;
    }

    public final int getSyncVersion() {
        return this.countE;
    }

    public final void setSyncVersion(int countE) {
        this.countE = countE;
    }

    /**
     * Leaves id null and every counter 0, the Java defaults for these fields.
     */
    public SyncStatus() {
    }

    /**
     * Counter arguments follow the getter order: countA is Bookmarks, countB FrequentVisit, countC
     * SearchWord, countD OpenHost, countE SyncVersion.
     */
    public SyncStatus(Long id, int history, int countA, int countB, int countC, int countD, int countE) {
        this.id = id;
        this.history = history;
        this.countA = countA;
        this.countB = countB;
        this.countC = countC;
        this.countD = countD;
        this.countE = countE;
    }

    /**
     * The session is stored before getTablesVersionDao is called, so a null session throws with
     * daoSession already set to null.
     */
    public final void attachSession(BrowserDaoSession daoSession) {
        this.daoSession = daoSession;
        this.relatedDao = daoSession.getTablesVersionDao();
    }

    public final void beforeBindValues() {
    }

    public static final class SyncStatusHelper {
        private SyncStatusHelper() {
        }
    }
}

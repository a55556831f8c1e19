/*
 * Holds one stored host string keyed by a nullable Long id. attachSession links an instance to a
 * BrowserDaoSession and caches that session's OpenHostDao, and beforeBindValues is an empty hook.
 */
package zentetro.norvitix.video.dao.gen;

public final class Host {
    public static final HostHelper helper = new HostHelper();
    private BrowserDaoSession daoSession;
    private OpenHostDao sessionDao;
    private Long id;
    private String host;

    public final Long getId() {
        return this.id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final String getHost() {
        return this.host;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public Host() {
    }

    public Host(Long id, String host) {
        this.id = id;
        this.host = host;
    }

    /**
     * Assigns daoSession before calling getOpenHostDao, so a null session throws
     * NullPointerException with daoSession already set to null.
     */
    public final void attachSession(BrowserDaoSession session) {
        this.daoSession = session;
        this.sessionDao = session.getOpenHostDao();
    }

    public final void beforeBindValues() {
    }

    public static final class HostHelper {
        private HostHelper() {
        }
    }
}

/*
 * Mutable record of a titled url with an update time and a BookmarkType, whose factory yields only
 * the Url singleton (id 0) or the Folder singleton (id 1). title and url start empty and, like
 * type, reject null through their setters, while id may stay null. The session and search-word DAO
 * fields stay null until attach runs.
 */
package zentetro.norvitix.video.dao.gen;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Entity holding an id, title, url, update time and BookmarkType. attach links it to a BrowserDaoSession
 * and caches that session's search-word DAO.
 */
public final class HistoryRecord {
    public static final HistoryRecord.Companion companion = new HistoryRecord.Companion((DefaultConstructorMarker) null);
    private Long id;
    private String title = "";
    private String url = "";
    private long updateDate;
    /**
     * Never null once the record is constructed: both constructors set it, and the setter rejects
     * null.
     */
    private HistoryRecord.BookmarkType type;
    private BrowserDaoSession daoSession;
    private SearchWordDao searchWordDao;

    public final Long getId() {
        return this.id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "<set-?>");
        this.url = url;
    }

    public final long getUpdateDate() {
        return this.updateDate;
    }

    public final void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public final HistoryRecord.BookmarkType getType() {
        return this.type;
    }

    public final void setType(HistoryRecord.BookmarkType type) {
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }

    public HistoryRecord() {
        // The default type is SearchTypeConverter's mapping of 0, so a record created empty gets
        // the same type as a stored 0.
        this.type = new SearchTypeConverter().fromDatabaseValue(0);
    }

    public HistoryRecord(Long id, String title, String url, long updateDate, HistoryRecord.BookmarkType type) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(type, "type");
        // The type argument replaces this default a few lines down, so only the no-argument
        // constructor keeps it.
        this.type = new SearchTypeConverter().fromDatabaseValue(0);
        this.id = id;
        this.title = title;
        this.url = url;
        this.updateDate = updateDate;
        this.type = type;
    }

    public final void beforeBindValues() {
    }

    public final void attach(BrowserDaoSession daoSession) {
        Intrinsics.checkNotNullParameter(daoSession, "daoSession");
        this.daoSession = daoSession;
        // The DAO is fetched once and cached. If the session's DAO changes later, this record does
        // not see it until attach is called again.
        this.searchWordDao = daoSession.getSearchWordDao();
    }

    /**
     * Each type carries an int id, 0 for Url and 1 for Folder, and TypeFactory.forId maps these
     * ids back to the types.
     */
    public abstract static class BookmarkType {
        public static final HistoryRecord.BookmarkType.TypeFactory factory = new HistoryRecord.BookmarkType.TypeFactory((DefaultConstructorMarker) null);
        private final int id;

        private BookmarkType(int id) {
            this.id = id;
        }

        public BookmarkType(int id, DefaultConstructorMarker marker) {
            this(id);
        }

        public final int getId() {
            return this.id;
        }


        public static final class Folder extends HistoryRecord.BookmarkType {
            /**
             * The only Folder instance, because the class is final and its constructor is private.
             * Its id is always 1.
             */
            public static final HistoryRecord.BookmarkType.Folder FOLDER = new HistoryRecord.BookmarkType.Folder();

            private Folder() {
                super(1, (DefaultConstructorMarker) null);
            }
        }

        public static final class Url extends HistoryRecord.BookmarkType {
            public static final HistoryRecord.BookmarkType.Url URL = new HistoryRecord.BookmarkType.Url();

            private Url() {
                super(0, (DefaultConstructorMarker) null);
            }
        }

        public static final class TypeFactory {
            /**
             * Maps 0 to Url.URL and 1 to Folder.FOLDER. Any other id, such as 2 or -1, throws
             * IllegalArgumentException, so stored ids must stay 0 or 1.
             */
            public final HistoryRecord.BookmarkType forId(int id) {
                HistoryRecord.BookmarkType type;
                if (id == 0) {
                    type = HistoryRecord.BookmarkType.Url.URL;
                } else {
                    if (id != 1) {
                        throw new IllegalArgumentException("type id error!");
                    }

                    type = HistoryRecord.BookmarkType.Folder.FOLDER;
                }

                return type;
            }

            private TypeFactory() {
            }

            public TypeFactory(DefaultConstructorMarker marker) {
                this();
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

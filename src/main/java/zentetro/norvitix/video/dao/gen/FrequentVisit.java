/*
 * Holds one row's values in fields that start from fixed defaults: empty strings, order -1, and
 * colour, kind and id values taken from converters at key 0. cnUpdate only works after
 * attachDaoSession has linked a DAO. getLogoUrlOrDefault falls back to GridSiteManager when no
 * logo URL is stored. copy() makes a detached duplicate of part of the fields.
 */
package zentetro.norvitix.video.dao.gen;

import com.sysatro.cache2.DaoException;

import zentetro.norvitix.video.downloader.home.gridsite.GridSiteManager;

/**
 * Row of the "frequent_visit" table: a site of the home grid. After attachDaoSession it can write itself back through the session's
 * FrequentVisitDao.
 */
public final class FrequentVisit {

    public static final Companion companion = new Companion(null);


    private String type;

    private int icon;

    private boolean expanded;

    private boolean pinned;

    private boolean hidden;

    /**
     * Defaults to -1 in both constructors.
     */
    private int order;

    private Long id;

    /**
     * 标题
     */
    private String title;

    private String logoUrl;

    private int colorRes;

    private String url;

    private int viewType;

    /**
     * Span 数量
     */
    private int spanCount;

    /**
     * 是否是收藏夹的
     */
    private boolean favorite;

    /**
     * 创建时间
     */
    private long createdAt;

    /**
     * 修改时间
     */
    private long updatedAt;

    private int sortWeight;

    private int position;

    private Kind operation;

    private long progress;

    private boolean deleted;

    public FrequentVisit() {
        this.type = "";
        this.order = -1;
        this.title = "";
        this.logoUrl = "";
        // The colour, kind and progress defaults come from converters at key 0, so they match
        // whatever those converters produce for that key.
        this.colorRes = new LogoColorConverter().resolveLogoColor(0);
        this.url = "";
        this.operation = new KindHelper().kindFromId(0);
        this.progress = new RandomIdConverter().resolveRandomId(0L);
    }

    /**
     * Applies the same defaults as the no-argument constructor and then overwrites them with the
     * arguments. type, order, icon, expanded, pinned, hidden and deleted are not parameters and
     * keep their defaults. Arguments are stored as given, including null.
     */
    public FrequentVisit(Long id, String title, String logoUrl, int colorRes, String url, long createdAt,
            long updatedAt, int position, Kind operation, long progress, int viewType, int spanCount,
            int sortWeight, boolean favorite) {
        this.type = "";
        this.order = -1;
        this.title = "";
        this.logoUrl = "";
        this.colorRes = new LogoColorConverter().resolveLogoColor(0);
        this.url = "";
        this.operation = new KindHelper().kindFromId(0);
        this.progress = new RandomIdConverter().resolveRandomId(0L);
        this.id = id;
        this.title = title;
        this.logoUrl = logoUrl;
        this.colorRes = colorRes;
        this.url = url;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.position = position;
        this.operation = operation;
        this.progress = progress;
        this.viewType = viewType;
        this.spanCount = spanCount;
        this.sortWeight = sortWeight;
        this.favorite = favorite;
    }


    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final void setIcon(int icon) {
        this.icon = icon;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public final boolean isPinned() {
        return this.pinned;
    }

    public final void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public final int getOrder() {
        return this.order;
    }

    public final void setOrder(int order) {
        this.order = order;
    }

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
        this.title = title;
    }

    public final String getLogoUrl() {
        return this.logoUrl;
    }

    public final void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public final int getDefaultLogoColor() {
        // getDefaultLogoColor and setDefaultLogoColor read and write the colorRes field.
        return this.colorRes;
    }

    public final void setDefaultLogoColor(int colorRes) {
        this.colorRes = colorRes;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    /**
     * The accessors below keep their own names but act on other fields: getIsSq on viewType,
     * getIsHot on spanCount, isWhite on favorite, getIsFrequent on sortWeight and getRandomId on
     * progress.
     */
    public final int getIsSq() {
        return this.viewType;
    }

    public final void setIsSq(int viewType) {
        this.viewType = viewType;
    }

    public final int getIsHot() {
        return this.spanCount;
    }

    public final void setIsHot(int spanCount) {
        this.spanCount = spanCount;
    }

    public final boolean isWhite() {
        return this.favorite;
    }

    public final void setWhite(boolean favorite) {
        this.favorite = favorite;
    }

    public final long getCreatedDate() {
        return this.createdAt;
    }

    public final void setCreatedDate(long createdAt) {
        this.createdAt = createdAt;
    }

    public final long getUpdateDate() {
        return this.updatedAt;
    }

    public final void setUpdateDate(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public final int getIsFrequent() {
        return this.sortWeight;
    }

    public final void setIsFrequent(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final Kind getOperation() {
        return this.operation;
    }

    public final void setOperation(Kind operation) {
        this.operation = operation;
    }

    public final long getRandomId() {
        return this.progress;
    }

    public final void setRandomId(long progress) {
        this.progress = progress;
    }

    public final boolean isDeleted() {
        return this.deleted;
    }

    public final void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }


    private BrowserDaoSession daoSession;
    private FrequentVisitDao itemDao;




    /**
     * daoSession must be non-null, because its FrequentVisitDao is fetched right away and cached
     * in itemDao.
     */
    public final void attachDaoSession(BrowserDaoSession daoSession) {
        this.daoSession = daoSession;
        this.itemDao = daoSession.getFrequentVisitDao();
    }

    /**
     * Throws DaoException unless attachDaoSession ran first; otherwise it hands this entity to the
     * DAO's updater.
     */
    public final void cnUpdate() {
        this.__throwIfDetached();
        FrequentVisitDao dao = this.itemDao;
        dao.getUpdater().param(this);
    }

    private void __throwIfDetached() {
        if (this.itemDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    /**
     * Copies title, logo URL, colour, URL, viewType, dates, position, deleted, operation, progress
     * and favorite. All other fields keep constructor defaults, so the copy has a null id, order
     * -1 and no attached session.
     */
    public final FrequentVisit copy() {
        FrequentVisit ret = new FrequentVisit();
        ret.title = this.title;
        ret.logoUrl = this.logoUrl;
        ret.colorRes = this.colorRes;
        ret.url = this.url;
        ret.viewType = this.viewType;
        ret.createdAt = this.createdAt;
        ret.updatedAt = this.updatedAt;
        ret.position = this.position;
        ret.deleted = this.deleted;
        ret.operation = this.operation;
        ret.progress = this.progress;
        ret.favorite = this.favorite;
        return ret;
    }

    /**
     * Needs a non-null logoUrl, since it calls length() on it. A stored non-empty logo URL is
     * returned unchanged; an empty one triggers a lookup by URL.
     */
    public final String getLogoUrlOrDefault() {
        String result;
        String logo;
        if (this.logoUrl.length() == 0) {
            logo = GridSiteManager.INSTANCE.getLogoByUrl(this.url);
            if (logo == null) {
                // Reached only when the exact-URL lookup found nothing; it retries by host, with
                // false as the second argument.
                logo = GridSiteManager.INSTANCE.findLogoByHost(this.url, false);
            }

            // With both lookups null, the result is "", never null.
            result = logo != null ? logo : "";
        } else {
            result = this.logoUrl;
        }

        return result;
    }

    public final void beforeBindValues() {

    }


    /**
     * Has no members. The shared instance above is built with a null marker argument, and that
     * constructor only calls the private no-argument one.
     */
    public static final class Companion {


        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}

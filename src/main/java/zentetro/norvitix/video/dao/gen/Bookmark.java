/*
 * Holds one bookmark or bookmark folder as a mutable record that can be linked to its DAO. Both
 * constructors first set defaults: empty strings, sortIndex 1, the operation kind for id 0, and a
 * randomId taken from System.nanoTime(). The full constructor then overwrites every field except
 * tag, sortIndex and loaded. attachDaoSession must run before cnUpdate; without it cnUpdate throws
 * DaoException, and with it cnUpdate passes the record to the DAO's updater.
 */
package zentetro.norvitix.video.dao.gen;

import com.sysatro.cache2.DaoException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Bookmark {
   /**
    * Boxed so it can be null, and neither constructor requires a value.
    */
   private Long id;
   private String title;
   private String url;
   private long createdDate;
   private long updateDate;
   private String logoUrl;
   private int position;
   private long parentId;
   private boolean folder;
   private boolean loaded;
   private byte[] logoByte;
   private Kind operation;
   private long randomId;
   private String tag;
   private int sortIndex;
   /**
    * Both stay null until attachDaoSession runs; dao is the field cnUpdate checks.
    */
   private BrowserDaoSession daoSession;
   private BookmarkDao dao;
   /**
    * Public, and no method of this class reads or writes it.
    */
   public boolean selected;
   public static final Bookmark.BookmarkEntityCompanion companion = new Bookmark.BookmarkEntityCompanion(null);

   public final Long getId() {
      return this.id;
   }

   public final void setId(Long id) {
      this.id = id;
   }

   /**
    * Leaves id, tag and logoByte null. randomId gets the clock value, because RandomIdConverter
    * maps 0 to System.nanoTime(), so each new Bookmark carries the time of its construction.
    */
   public Bookmark() {
      this.title = "";
      this.url = "";
      this.logoUrl = "";
      this.operation = new KindHelper().kindFromId(0);
      this.randomId = new RandomIdConverter().resolveRandomId(0L);
      this.sortIndex = 1;
   }

   /**
    * Rejects a null title, url, logoUrl or operation before anything is assigned; id and logoByte
    * may be null.
    */
   public Bookmark(Long id, String title, String url, long createdDate, long updateDate, String logoUrl, int position, long parentId, boolean folder, byte[] logoByte, Kind operation, long randomId) {
      Intrinsics.checkNotNullParameter(title, "title");
      Intrinsics.checkNotNullParameter(url, "url");
      Intrinsics.checkNotNullParameter(logoUrl, "logoUrl");
      Intrinsics.checkNotNullParameter(operation, "operation");
      // The defaults are set first and then replaced below. The clock value read for randomId is
      // therefore discarded, while sortIndex stays 1, tag stays null and loaded stays false.
      this.title = "";
      this.url = "";
      this.logoUrl = "";
      this.operation = new KindHelper().kindFromId(0);
      this.randomId = new RandomIdConverter().resolveRandomId(0L);
      this.sortIndex = 1;
      this.id = id;
      this.title = title;
      this.url = url;
      this.createdDate = createdDate;
      this.updateDate = updateDate;
      this.logoUrl = logoUrl;
      this.position = position;
      this.parentId = parentId;
      this.folder = folder;
      this.logoByte = logoByte;
      this.operation = operation;
      this.randomId = randomId;
   }

   public final String getTitle() {
      return this.title;
   }

   /**
    * Rejects null, as do setUrl, setLogoUrl and setOperation; the other setters accept any value.
    */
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

   public final long getCreatedDate() {
      return this.createdDate;
   }

   public final void setCreatedDate(long createdDate) {
      this.createdDate = createdDate;
   }

   public final long getUpdateDate() {
      return this.updateDate;
   }

   public final void setUpdateDate(long updateDate) {
      this.updateDate = updateDate;
   }

   public final String getLogoUrl() {
      return this.logoUrl;
   }

   public final void setLogoUrl(String logoUrl) {
      Intrinsics.checkNotNullParameter(logoUrl, "<set-?>");
      this.logoUrl = logoUrl;
   }

   public final int getPosition() {
      return this.position;
   }

   public final void setPosition(int position) {
      this.position = position;
   }

   public final void setParentId(long parentId) {
      this.parentId = parentId;
   }

   public final long getParentId() {
      return this.parentId;
   }

   public final boolean isFolder() {
      return this.folder;
   }

   public final void setFolder(boolean folder) {
      this.folder = folder;
   }

   public final boolean isLoaded() {
      return this.loaded;
   }

   public final byte[] getLogoByte() {
      return this.logoByte;
   }

   /**
    * Stores the caller's array itself, so later changes to that array show through getLogoByte.
    */
   public final void setLogoByte(byte[] logoByte) {
      this.logoByte = logoByte;
   }

   public final Kind getOperation() {
      return this.operation;
   }

   public final void setOperation(Kind operation) {
      Intrinsics.checkNotNullParameter(operation, "<set-?>");
      this.operation = operation;
   }

   public final long getRandomId() {
      return this.randomId;
   }

   public final void setRandomId(long randomId) {
      this.randomId = randomId;
   }

   public final String getTag() {
      return this.tag;
   }

   public final void setTag(String tag) {
      this.tag = tag;
   }

   public final int getSortIndex() {
      return this.sortIndex;
   }

   public final void setSortIndex(int sortIndex) {
      this.sortIndex = sortIndex;
   }

   /**
    * Caches the session's BookmarkDao, and cnUpdate uses this cached reference.
    */
   public final void attachDaoSession(BrowserDaoSession daoSession) {
      Intrinsics.checkNotNullParameter(daoSession, "daoSession");
      this.daoSession = daoSession;
      this.dao = daoSession.getBookmarkDao();
   }

   /**
    * Fails with DaoException when no session is attached; otherwise it hands this entity to param
    * on the DAO's updater.
    */
   public final void cnUpdate() {
      this.__throwIfDetached();
      BookmarkDao dao = this.dao;
      Intrinsics.checkNotNull(dao);
      dao.getUpdater().param(this);
   }

   private final void __throwIfDetached() {
      if (this.dao == null) {
         throw new DaoException("Entity is detached from DAO context");
      }
   }

   /**
    * Empty, so calling it leaves the entity unchanged.
    */
   public final void beforeBindValues() {
   }

   /**
    * Empty holder behind the static companion field, with no state or methods.
    */
   public static final class BookmarkEntityCompanion {
      private BookmarkEntityCompanion() {
      }

      public BookmarkEntityCompanion(DefaultConstructorMarker marker) {
         this();
      }
   }
}

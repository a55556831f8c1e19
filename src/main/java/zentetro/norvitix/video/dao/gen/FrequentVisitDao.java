/*
 * Persists FrequentVisit records in a SQLite table. FrequentVisitTable builds the table,
 * FrequentVisitProperties describes its fourteen columns, and the DAO converts between rows and
 * entities. Writes go through bindValues, which clears old bindings and binds every field,
 * skipping the id when the entity has none; after an insert, updateKeyAfterInsert copies the new
 * row id into the entity. Reads go through createEntity or readEntity, whose converters replace a
 * stored 0 for logo colour or randomId with a fresh value. Every attached entity also receives the
 * session, and each untyped override casts to FrequentVisit and delegates to its typed version.
 */
package zentetro.norvitix.video.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.sysatro.observable.StickyFlowObserver;
import com.sysatro.cache.sqlite.Database;
import com.sysatro.cache.sqlite.Statement;
import com.sysatro.cache2.AbstractDao;
import com.sysatro.cache2.ColumnInfo;
import com.sysatro.cache2.LiveQuery;
import com.sysatro.cache2.config.DaoConfig;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * DAO that maps FrequentVisit to the "frequent_visit" table. Cursor reads use offsets 0 to 13 and
 * statement binds use indexes 1 to 14, so a column at offset n is always bound at n + 1.
 */
public final class FrequentVisitDao extends AbstractDao {
   /**
    * Shared helper for table creation and column defaults, reached through this static field.
    */
   public static final FrequentVisitDao.FrequentVisitTable companion = new FrequentVisitDao.FrequentVisitTable(null);
   /**
    * Converters used on every bind and read. Binds store values unchanged, while reads call
    * resolve methods that replace a stored 0.
    */
   private final LogoColorConverter logoColorConverter = new LogoColorConverter();
   private final KindHelper operationConverter = new KindHelper();
   private final RandomIdConverter randomIdConverter = new RandomIdConverter();
   private final BrowserDaoSession daoSession;

   /**
    * Each untyped override below casts to FrequentVisit before delegating, so passing any other
    * type fails with ClassCastException.
    */
   @Override
   public void attachEntity(Object entity) {
      this.attachEntity((FrequentVisit)entity);
   }

   @Override
   public Object getKey(Object entity) {
      return this.getKey((FrequentVisit)entity);
   }

   @Override
   public boolean hasKey(Object entity) {
      return this.hasKey((FrequentVisit)entity);
   }

   @Override
   public Object updateKeyAfterInsert(Object entity, long rowId) {
      return this.updateKeyAfterInsert((FrequentVisit)entity, rowId);
   }

   @Override
   public void readEntity(Cursor cursor, Object entity, int offset) {
      this.readEntity(cursor, (FrequentVisit)entity, offset);
   }

   @Override
   public void bindValues(SQLiteStatement statement, Object entity) {
      this.bindValues(statement, (FrequentVisit)entity);
   }

   @Override
   public void bindValues(Statement statement, Object entity) {
      this.bindValues(statement, (FrequentVisit)entity);
   }

   /**
    * Reads only the key column at the given offset, without building an entity.
    */
   @Override
   public Object readKey(Cursor cursor, int offset) {
      return this.readId(cursor, offset);
   }

   @Override
   public Object readEntity(Cursor cursor, int offset) {
      return this.createEntity(cursor, offset);
   }

   /**
    * Accepts only FrequentVisitQueryBase and passes it to AbstractDao as a StickyFlowObserver;
    * unregisterObserver mirrors this.
    */
   public final void registerObserver(FrequentVisitDao.FrequentVisitQueryBase observer) {
      Intrinsics.checkNotNullParameter(observer, "observer");
      super.registerObserver((StickyFlowObserver)observer);
   }

   public final void unregisterObserver(FrequentVisitDao.FrequentVisitQueryBase observer) {
      Intrinsics.checkNotNullParameter(observer, "observer");
      super.unregisterObserver((StickyFlowObserver)observer);
   }

   /**
    * The session goes to AbstractDao and is also kept here for attachEntity.
    */
   public FrequentVisitDao(DaoConfig config, BrowserDaoSession daoSession) {
      super(config, daoSession);
      Intrinsics.checkNotNullParameter(config, "config");
      Intrinsics.checkNotNullParameter(daoSession, "daoSession");
      this.daoSession = daoSession;
   }

   protected void bindValues(Statement statement, FrequentVisit entity) {
      Intrinsics.checkNotNullParameter(statement, "stmt");
      Intrinsics.checkNotNullParameter(entity, "entity");
      // The hook runs before any field is read, so whatever it changes on the entity ends up in
      // the bound row.
      entity.beforeBindValues();
      // Clearing first means that a null id leaves parameter 1 unbound, rather than holding the id
      // from the previous bind.
      statement.clearBindings();
      Long id = entity.getId();
      // A null id is skipped, not bound as 0.
      if (id != null) {
         statement.bindLong(1, id.longValue());
      }

      statement.bindString(2, entity.getTitle());
      statement.bindString(3, entity.getLogoUrl());
      // boxInt returns the colour unchanged, so a colour of 0 is stored as 0 and becomes a random
      // colour on the next read.
      statement.bindLong(4, this.logoColorConverter.boxInt(entity.getDefaultLogoColor()).intValue());
      statement.bindString(5, entity.getUrl());
      statement.bindLong(6, entity.getCreatedDate());
      statement.bindLong(7, entity.getUpdateDate());
      statement.bindLong(8, entity.getPosition());
      // Stores the operation's int id from KindHelper; the read methods map it back with
      // kindFromId.
      statement.bindLong(9, this.operationConverter.idOf(entity.getOperation()).intValue());
      // Stored unchanged; only reading turns 0 into a clock value.
      statement.bindLong(10, this.randomIdConverter.boxLong(entity.getRandomId()));
      statement.bindLong(11, entity.getIsSq());
      statement.bindLong(12, entity.getIsHot());
      statement.bindLong(13, entity.getIsFrequent());
      // A boolean is stored as 1 or 0, and the read methods treat any nonzero value as true.
      statement.bindLong(14, entity.isWhite() ? 1L : 0L);
   }

   /**
    * Same bindings as the Statement version above, but for a platform SQLiteStatement. A change to
    * either version must also be made to the other.
    */
   protected void bindValues(SQLiteStatement statement, FrequentVisit entity) {
      Intrinsics.checkNotNullParameter(statement, "stmt");
      Intrinsics.checkNotNullParameter(entity, "entity");
      entity.beforeBindValues();
      statement.clearBindings();
      Long id = entity.getId();
      if (id != null) {
         statement.bindLong(1, id.longValue());
      }

      statement.bindString(2, entity.getTitle());
      statement.bindString(3, entity.getLogoUrl());
      statement.bindLong(4, this.logoColorConverter.boxInt(entity.getDefaultLogoColor()).intValue());
      statement.bindString(5, entity.getUrl());
      statement.bindLong(6, entity.getCreatedDate());
      statement.bindLong(7, entity.getUpdateDate());
      statement.bindLong(8, entity.getPosition());
      statement.bindLong(9, this.operationConverter.idOf(entity.getOperation()).intValue());
      statement.bindLong(10, this.randomIdConverter.boxLong(entity.getRandomId()));
      statement.bindLong(11, entity.getIsSq());
      statement.bindLong(12, entity.getIsHot());
      statement.bindLong(13, entity.getIsFrequent());
      statement.bindLong(14, entity.isWhite() ? 1L : 0L);
   }

   /**
    * Registers the entity with AbstractDao first, then gives it this DAO's session.
    */
   protected void attachEntity(FrequentVisit entity) {
      Intrinsics.checkNotNullParameter(entity, "entity");
      super.attachEntity(entity);
      entity.attachDaoSession(this.daoSession);
   }

   /**
    * Returns null for SQL NULL rather than 0, so a row without a key stays distinguishable.
    */
   public Long readId(Cursor cursor, int offset) {
      Intrinsics.checkNotNullParameter(cursor, "cursor");
      int index = offset + 0;
      Long id;
      if (cursor.isNull(index)) {
         id = null;
      } else {
         id = cursor.getLong(index);
      }

      return id;
   }

   /**
    * Builds a new entity, reading each column at its ColumnInfo ordinal added to offset.
    */
   public FrequentVisit createEntity(Cursor cursor, int offset) {
      Intrinsics.checkNotNullParameter(cursor, "cursor");
      int index = offset + 0;
      Long id;
      if (cursor.isNull(index)) {
         id = null;
      } else {
         id = cursor.getLong(index);
      }

      // Title, logo and url must be non-null; a SQL NULL in any of them makes the check throw.
      String title = cursor.getString(offset + 1);
      Intrinsics.checkNotNullExpressionValue(title, "cursor.getString(offset + 1)");
      String logoUrl = cursor.getString(offset + 2);
      Intrinsics.checkNotNullExpressionValue(logoUrl, "cursor.getString(offset + 2)");
      // A stored 0 becomes a randomly chosen parsed colour. Any other value is kept, for example
      // -16777216 for opaque black.
      int defaultLogoColor = this.logoColorConverter.resolveLogoColor(cursor.getInt(offset + 3));
      String url = cursor.getString(offset + 4);
      Intrinsics.checkNotNullExpressionValue(url, "cursor.getString(offset + 4)");
      // A randomId of 0 becomes System.nanoTime() on every read, so a row holding 0 shows a new id
      // each time it is loaded until the entity is bound and written again. isWhite is true for
      // any nonzero short.
      return new FrequentVisit(id, title, logoUrl, defaultLogoColor, url, cursor.getLong(offset + 5), cursor.getLong(offset + 6), cursor.getInt(offset + 7), this.operationConverter.kindFromId(cursor.getInt(offset + 8)), this.randomIdConverter.resolveRandomId(cursor.getLong(offset + 9)), cursor.getInt(offset + 10), cursor.getInt(offset + 11), cursor.getInt(offset + 12), cursor.getShort(offset + 13) != 0);
   }

   /**
    * Fills an existing entity in place, using the same offsets and conversions as createEntity;
    * the two methods must stay in step.
    */
   protected void readEntity(Cursor cursor, FrequentVisit entity, int offset) {
      Intrinsics.checkNotNullParameter(cursor, "cursor");
      Intrinsics.checkNotNullParameter(entity, "entity");
      int index = offset + 0;
      Long id;
      if (cursor.isNull(index)) {
         id = null;
      } else {
         id = cursor.getLong(index);
      }

      entity.setId(id);
      String value = cursor.getString(offset + 1);
      Intrinsics.checkNotNullExpressionValue(value, "cursor.getString(offset + 1)");
      entity.setTitle(value);
      value = cursor.getString(offset + 2);
      Intrinsics.checkNotNullExpressionValue(value, "cursor.getString(offset + 2)");
      entity.setLogoUrl(value);
      entity.setDefaultLogoColor(this.logoColorConverter.resolveLogoColor(cursor.getInt(offset + 3)));
      value = cursor.getString(offset + 4);
      Intrinsics.checkNotNullExpressionValue(value, "cursor.getString(offset + 4)");
      entity.setUrl(value);
      entity.setCreatedDate(cursor.getLong(offset + 5));
      entity.setUpdateDate(cursor.getLong(offset + 6));
      entity.setPosition(cursor.getInt(offset + 7));
      entity.setOperation(this.operationConverter.kindFromId(cursor.getInt(offset + 8)));
      entity.setRandomId(this.randomIdConverter.resolveRandomId(cursor.getLong(offset + 9)));
      entity.setIsSq(cursor.getInt(offset + 10));
      entity.setIsHot(cursor.getInt(offset + 11));
      entity.setIsFrequent(cursor.getInt(offset + 12));
      entity.setWhite(cursor.getShort(offset + 13) != 0);
   }

   /**
    * Writes the new row id into the entity, so that hasKey and getKey see it from then on.
    */
   protected Long updateKeyAfterInsert(FrequentVisit entity, long rowId) {
      Intrinsics.checkNotNullParameter(entity, "entity");
      entity.setId(rowId);
      return rowId;
   }

   public Long getKey(FrequentVisit entity) {
      Intrinsics.checkNotNullParameter(entity, "entity");
      return entity.getId();
   }

   /**
    * True once an id is set, whether by the caller, a read or updateKeyAfterInsert.
    */
   protected boolean hasKey(FrequentVisit entity) {
      Intrinsics.checkNotNullParameter(entity, "entity");
      return entity.getId() != null;
   }

   @Override
   public boolean isEntityUpdateable() {
      return true;
   }

   /**
    * In each ColumnInfo, the first argument is the offset the read methods use and the last is the
    * column name used in CREATE TABLE. Only idProperty passes true, and it maps to "_id".
    */
   public static final class FrequentVisitProperties {
      public static final FrequentVisitDao.FrequentVisitProperties INSTANCE = new FrequentVisitDao.FrequentVisitProperties();
      private static final ColumnInfo idProperty = new ColumnInfo(0, Long.TYPE, "id", true, "_id");
      private static final ColumnInfo titleProperty = new ColumnInfo(1, String.class, "title", false, "title");
      private static final ColumnInfo logoUrlProperty = new ColumnInfo(2, String.class, "logoUrl", false, "logo");
      private static final ColumnInfo defaultLogoColorProperty = new ColumnInfo(3, Integer.TYPE, "defaultLogoColor", false, "defLogoColor");
      private static final ColumnInfo urlProperty = new ColumnInfo(4, String.class, "url", false, "url");
      private static final ColumnInfo createdDateProperty = new ColumnInfo(5, Long.TYPE, "createdDate", false, "created");
      private static final ColumnInfo updateDateProperty = new ColumnInfo(6, Long.TYPE, "updateDate", false, "updDate");
      private static final ColumnInfo positionProperty = new ColumnInfo(7, Integer.TYPE, "position", false, "pos");
      private static final ColumnInfo operationProperty = new ColumnInfo(8, Integer.TYPE, "operation", false, "operation");
      private static final ColumnInfo randomIdProperty = new ColumnInfo(9, Long.TYPE, "randomId", false, "randomId");
      private static final ColumnInfo isSqProperty = new ColumnInfo(10, Integer.TYPE, "isSq", false, "isSq");
      /**
       * The property name is "is_hot", not camel case like isSq or isFrequent, and getDefaultValue
       * and isNotNullColumn switch on exactly that spelling.
       */
      private static final ColumnInfo isHotProperty = new ColumnInfo(11, Integer.TYPE, "is_hot", false, "is_hot");
      private static final ColumnInfo isFrequentProperty = new ColumnInfo(12, Integer.TYPE, "isFrequent", false, "isFrequent");
      private static final ColumnInfo isWhiteProperty = new ColumnInfo(13, Boolean.TYPE, "isWhite", false, "isWhite");

      private FrequentVisitProperties() {
      }

      public final ColumnInfo getIdProperty() {
         return idProperty;
      }

      public final ColumnInfo getUrlProperty() {
         return urlProperty;
      }

      public final ColumnInfo getCreatedDateProperty() {
         return createdDateProperty;
      }

      public final ColumnInfo getPositionProperty() {
         return positionProperty;
      }

      public final ColumnInfo getOperationProperty() {
         return operationProperty;
      }

      public final ColumnInfo getIsHotProperty() {
         return isHotProperty;
      }

      public final ColumnInfo getIsFrequentProperty() {
         return isFrequentProperty;
      }

      /**
       * Builds a new array on each call, in ordinal order 0 to 13, so one caller's changes to it
       * do not reach another's.
       */
      public final ColumnInfo[] getAllProperties() {
         return new ColumnInfo[]{idProperty, titleProperty, logoUrlProperty, defaultLogoColorProperty, urlProperty, createdDateProperty, updateDateProperty, positionProperty, operationProperty, randomIdProperty, isSqProperty, isHotProperty, isFrequentProperty, isWhiteProperty};
      }
   }

   public static final class FrequentVisitTable {
      private FrequentVisitTable() {
      }

      /**
       * The case labels are property names, the third ColumnInfo argument, such as "createdDate"
       * rather than the column name "created". Numeric properties give "0", while id, title,
       * logoUrl and url give null; for example, positionProperty yields "0" and urlProperty yields
       * null.
       */
      public final String getDefaultValue(ColumnInfo property) {
         Intrinsics.checkNotNullParameter(property, "property");
         String name = property.getName();
         String defaultValue = "0";
         switch (name) {
            case "is_hot":
            case "createdDate":
            case "updateDate":
            case "isSq":
            case "defaultLogoColor":
            case "randomId":
            case "position":
            case "operation":
            case "isFrequent":
            case "isWhite":
               return defaultValue;
            default:
               break;
         }

         return null;
      }

      /**
       * Of the fourteen properties, only "id" falls through to false, which matches the NOT NULL
       * constraints in createTable.
       */
      public final boolean isNotNullColumn(ColumnInfo property) {
         Intrinsics.checkNotNullParameter(property, "property");
         String name = property.getName();
         boolean notNull = true;
         switch (name) {
            case "is_hot":
            case "createdDate":
            case "updateDate":
            case "url":
            case "isSq":
            case "title":
            case "defaultLogoColor":
            case "randomId":
            case "logoUrl":
            case "position":
            case "operation":
            case "isFrequent":
            case "isWhite":
               return notNull;
            default:
               break;
         }

         return false;
      }

      /**
       * With ifNotExists set, the statement includes IF NOT EXISTS, so running it against a
       * database that already has the table does not fail; without it, SQLite rejects a second
       * creation.
       */
      public final void createTable(Database db, boolean ifNotExists) {
         Intrinsics.checkNotNullParameter(db, "db");
         StringBuilder sb = new StringBuilder();
         sb.append("CREATE TABLE ");
         sb.append(ifNotExists ? "IF NOT EXISTS " : "");
         sb.append("\"");
         sb.append("frequent_visit");
         sb.append("\"");
         sb.append(" (");
         // Because the column is INTEGER PRIMARY KEY, SQLite assigns _id when it is left NULL,
         // which pairs with bindValues skipping a null id.
         sb.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,");
         sb.append("\"title\" TEXT NOT NULL ,");
         sb.append("\"logo\" TEXT NOT NULL ,");
         sb.append("\"defLogoColor\" INTEGER NOT NULL DEFAULT 0 ,");
         sb.append("\"url\" TEXT NOT NULL ,");
         sb.append("\"created\" INTEGER NOT NULL DEFAULT 0 ,");
         sb.append("\"updDate\" INTEGER NOT NULL DEFAULT 0 ,");
         sb.append("\"pos\" INTEGER NOT NULL DEFAULT 0 ,");
         sb.append("\"operation\" INTEGER NOT NULL DEFAULT 0 ,");
         sb.append("\"isSq\" INTEGER NOT NULL DEFAULT 0 ,");
         sb.append("\"is_hot\" INTEGER NOT NULL DEFAULT 0 ,");
         sb.append("\"isFrequent\" INTEGER NOT NULL DEFAULT 0 ,");
         sb.append("\"isWhite\" INTEGER NOT NULL DEFAULT 0 ,");
         // randomId is the last column here but has ordinal 9 in FrequentVisitProperties, and the
         // read offsets follow the ordinal, not this table order.
         sb.append("\"randomId\" INTEGER NOT NULL DEFAULT 0 ");
         sb.append(");");
         db.execSQL(sb.toString());
      }

      public FrequentVisitTable(DefaultConstructorMarker marker) {
         this();
      }
   }

   /**
    * Typed query base accepted by registerObserver and unregisterObserver; it adds nothing to
    * LiveQuery.
    */
   public abstract static class FrequentVisitQueryBase extends LiveQuery<FrequentVisit> {
   }
}

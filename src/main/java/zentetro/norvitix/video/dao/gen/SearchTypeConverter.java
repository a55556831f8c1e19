package zentetro.norvitix.video.dao.gen;

// Maps HistoryRecord.BookmarkType to its integer column value and back
public final class SearchTypeConverter{
    public Integer toDatabaseValue(HistoryRecord.BookmarkType entityProperty) {
        return entityProperty.getId();
    }

    public HistoryRecord.BookmarkType fromDatabaseValue(int databaseValue) {
        // Lookup goes through the type factory.
        HistoryRecord.BookmarkType code = HistoryRecord.BookmarkType.factory.forId(databaseValue);
        return code;
    }
}

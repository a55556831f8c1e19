package zentetro.norvitix.video.dao.gen;

// Maps HistoryRecord.SearchType to its integer column value and back
public final class SearchTypeConverter{
    public Integer toDatabaseValue(HistoryRecord.SearchType entityProperty) {
        return entityProperty.getId();
    }

    public HistoryRecord.SearchType fromDatabaseValue(int databaseValue) {
        // Lookup goes through the LOOKUP constant's fromValue.
        HistoryRecord.SearchType code = HistoryRecord.SearchType.LOOKUP.fromValue(databaseValue);
        return code;
    }
}

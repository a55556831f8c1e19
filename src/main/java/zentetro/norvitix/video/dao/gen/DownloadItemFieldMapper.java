package zentetro.norvitix.video.dao.gen;

import runtime.jvm.internal.NullChecks;

public final class DownloadItemFieldMapper {
   /**
    * Returns the column's id, used as its stored key.
    */
   public Integer getKey(DownloadItemData.DownloadItemColumn entityProperty) {
      NullChecks.checkNotNullParameter(entityProperty, "entityProperty");
      return entityProperty.getId();
   }

   /**
    * Maps a stored index back to the matching column.
    */
   public DownloadItemData.DownloadItemColumn fieldAt(int index) {
      return DownloadItemData.DownloadItemColumn.Companion2.fromIndex(index);
   }
}

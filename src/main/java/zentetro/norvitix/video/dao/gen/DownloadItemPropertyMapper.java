package zentetro.norvitix.video.dao.gen;

import runtime.jvm.internal.NullChecks;

public final class DownloadItemPropertyMapper {
   /**
    * Returns the property's id, used as its stored key.
    */
   public Integer getKey(DownloadItemData.DownloadItemProperty entityProperty) {
      NullChecks.checkNotNullParameter(entityProperty, "entityProperty");
      return entityProperty.getId();
   }

   /**
    * Maps a stored index back to the matching property.
    */
   public DownloadItemData.DownloadItemProperty propertyAt(int index) {
      return DownloadItemData.DownloadItemProperty.Companion.fromIndex(index);
   }
}

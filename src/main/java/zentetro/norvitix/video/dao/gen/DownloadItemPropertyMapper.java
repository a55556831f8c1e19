/*
 * Converts AfterEffect values to and from integer ids: getKey reads an effect's id, and propertyAt
 * looks up an effect by its id.
 */
package zentetro.norvitix.video.dao.gen;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadItemPropertyMapper {
   public Integer getKey(DownloadItemData.AfterEffect entityProperty) {
      Intrinsics.checkNotNullParameter(entityProperty, "entityProperty");
      return entityProperty.getId();
   }

   public DownloadItemData.AfterEffect propertyAt(int index) {
      return DownloadItemData.AfterEffect.Companion.fromId(index);
   }
}

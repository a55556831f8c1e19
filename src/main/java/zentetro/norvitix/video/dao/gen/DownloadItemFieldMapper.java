/*
 * Converts TaskStatus values to and from integer ids: getKey reads a status's id, and fieldAt
 * looks up a status by its id.
 */
package zentetro.norvitix.video.dao.gen;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadItemFieldMapper {
   public Integer getKey(DownloadItemData.TaskStatus entityProperty) {
      Intrinsics.checkNotNullParameter(entityProperty, "entityProperty");
      return entityProperty.getId();
   }

   public DownloadItemData.TaskStatus fieldAt(int index) {
      return DownloadItemData.TaskStatus.Companion2.fromId(index);
   }
}

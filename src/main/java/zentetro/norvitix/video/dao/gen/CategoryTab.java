/*
 * Holds a category tab's display data: a title, logo URLs, a sort key and a background colour,
 * plus three int ids. The five string fields carry Gson's @Expose, so a Gson instance built to
 * require that annotation serialises only those fields and skips the ids.
 */
package zentetro.norvitix.video.dao.gen;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryTab {
   @com.google.gson.annotations.Expose
   private String title;
   @com.google.gson.annotations.Expose
   private String logo_url;
   @com.google.gson.annotations.Expose
   private String sort;
   @com.google.gson.annotations.Expose
   private String logo_url_white;
   @com.google.gson.annotations.Expose
   private String bg_color;
   private int primaryId;
   private int secondaryId;
   private int index;

   public CategoryTab(String title, int primaryId, int secondaryId, String bg_color) {
      Intrinsics.checkNotNullParameter(title, "title");
      Intrinsics.checkNotNullParameter(bg_color, "bg_color");
      // Defaults are set first. logo_url, sort and logo_url_white stay empty and index stays -1
      // until setIndex runs. The "#ff6d00" default for bg_color is replaced by the non-null
      // argument.
      this.title = "";
      this.logo_url = "";
      this.sort = "";
      this.logo_url_white = "";
      this.bg_color = "#ff6d00";
      this.primaryId = -1;
      this.secondaryId = -1;
      this.index = -1;
      this.title = title;
      this.primaryId = primaryId;
      this.secondaryId = secondaryId;
      this.bg_color = bg_color;
   }

   public final String getTitle() {
      return this.title;
   }

   public final String getLogo_url() {
      return this.logo_url;
   }

   public final String getBgColor() {
      return this.bg_color;
   }

   public final int getPrimaryId() {
      return this.primaryId;
   }

   public final int getIndex() {
      return this.index;
   }

   public final void setIndex(int index) {
      this.index = index;
   }
}

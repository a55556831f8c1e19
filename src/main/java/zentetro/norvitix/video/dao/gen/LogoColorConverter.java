package zentetro.norvitix.video.dao.gen;

import android.graphics.Color;
import zentetro.norvitix.video.downloader.home.gridsite.GridSiteManager;

public final class LogoColorConverter {
   public Integer resolveLogoColor(int databaseValue) {
      // A stored 0 means no colour was saved, so a fresh one is picked.
      return databaseValue == 0 ? Color.parseColor(GridSiteManager.INSTANCE.randomColor()) : databaseValue;
   }

   /**
    * Only boxes the value. The colour is stored unchanged, including 0.
    */
   public Integer boxInt(int type) {
      return type;
   }
}

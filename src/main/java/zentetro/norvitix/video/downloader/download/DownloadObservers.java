package zentetro.norvitix.video.downloader.download;

import androidx.lifecycle.const_;

import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.dao.gen.observer.QueryObserver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

public final class DownloadObservers {
   public static final DownloadObservers.Factory instance = new DownloadObservers.Factory((DefaultConstructorMarker)null);

   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker constructorMarker) {
         this();
      }

      // Default-arguments bridge: bit 4 defaults the tag, bit 8 defaults the clear callback
      public static QueryObserver createObserver$default(
         DownloadObservers.Factory factory,
         List downloadArray,
         const_ downloadItems,
         String tag,
         Function0 clear,
         int mask,
         Object marker
      ) {
         if ((mask & 4) != 0) {
            tag = "Download";
         }

         if ((mask & 8) != 0) {
            clear = new Function0<Unit>() {
               @Override
               public Unit invoke() {
                  return Unit.INSTANCE;
               }
            };
         }

         return factory.observeList(downloadArray, downloadItems, tag, clear);
      }

      public final QueryObserver observeList(
         List<DownloadItemData> downloadArray, const_<List<DownloadItemData>> downloadItems, String tag, Function0<Unit> clear
      ) {
         return this.observeListAndItem(downloadArray, downloadItems, (const_)null, tag, clear);
      }

      public final QueryObserver observeListAndItem(
         List<DownloadItemData> downloadArray,
         const_<List<DownloadItemData>> downloadItems,
         const_<DownloadItemData> selectedItem,
         String tag,
         Function0<Unit> clear
      ) {
         return (QueryObserver)(new DownloadListObserver(tag, downloadArray, downloadItems, clear, selectedItem));
      }
   }
}

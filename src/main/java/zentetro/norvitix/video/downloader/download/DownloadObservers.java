/*
 * Factory entry points that build a DownloadListObserver and return it typed as the DAO's Status.
 * Every path ends in observeListAndItem, which only calls the constructor.
 */
package zentetro.norvitix.video.downloader.download;

import androidx.lifecycle.MutableLiveData;

import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.dao.gen.DownloadItemDao;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

public final class DownloadObservers {
   /**
    * Factory has no fields, so this one instance serves every caller.
    */
   public static final DownloadObservers.Factory instance = new DownloadObservers.Factory((DefaultConstructorMarker)null);

   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker constructorMarker) {
         this();
      }

      // Default-arguments bridge: bit 4 defaults the tag, bit 8 defaults the clear callback
      public static DownloadItemDao.Status createObserver$default(
         DownloadObservers.Factory factory,
         List downloadArray,
         MutableLiveData downloadItems,
         String tag,
         Function0 clear,
         int mask,
         Object marker
      ) {
         // The masks combine, e.g. mask 12 sets both defaults. Bits 1 and 2 are never read, so
         // downloadArray and downloadItems are always used as given.
         if ((mask & 4) != 0) {
            tag = "Download";
         }

         if ((mask & 8) != 0) {
            // The default clear callback does nothing and returns Unit, so an empty table only
            // clears the list.
            clear = new Function0<Unit>() {
               @Override
               public Unit invoke() {
                  return Unit.INSTANCE;
               }
            };
         }

         return factory.observeList(downloadArray, downloadItems, tag, clear);
      }

      public final DownloadItemDao.Status observeList(
         List<DownloadItemData> downloadArray, MutableLiveData<List<DownloadItemData>> downloadItems, String tag, Function0<Unit> clear
      ) {
         // No selected-item LiveData is passed here, so updates never change a selection.
         return this.observeListAndItem(downloadArray, downloadItems, (MutableLiveData)null, tag, clear);
      }

      public final DownloadItemDao.Status observeListAndItem(
         List<DownloadItemData> downloadArray,
         MutableLiveData<List<DownloadItemData>> downloadItems,
         MutableLiveData<DownloadItemData> selectedItem,
         String tag,
         Function0<Unit> clear
      ) {
         // The tag moves to the front because the constructor orders its parameters differently
         // from this method.
         return (DownloadItemDao.Status)(new DownloadListObserver(tag, downloadArray, downloadItems, clear, selectedItem));
      }
   }
}

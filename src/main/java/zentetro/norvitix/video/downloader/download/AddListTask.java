/*
 * Rebuilds the observer's shared download list from a full snapshot after rows were added,
 * dropping items whose privateStatus() is true, then publishes the list through the observer's
 * LiveData.
 */
package zentetro.norvitix.video.downloader.download;

import com.sysatro.async.BusyManager;

import zentetro.norvitix.video.dao.gen.DownloadItemData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

//AddListTask 数据被添加到列表

final class AddListTask implements Runnable {
   final DownloadListObserver observer;
   final List allData;

   @Override
   public final void run() {
      List<DownloadItemData> newCList = new ArrayList<>();
      for (DownloadItemData item : (List<DownloadItemData>)this.allData) {
         if (!item.privateStatus()) {
            newCList.add(item);
         }
      }

      // The list is cleared and refilled in place rather than replaced, because the observer and
      // every task share this one instance.
      this.observer.downloadArray.clear();
      this.observer.downloadArray.addAll((Collection)newCList);
      // LiveData.setValue must run on the main thread, so the publish goes through BusyManager
      // instead of this worker thread.
      BusyManager.INSTANCE.runOrPostFunction(new Function0<Unit>() {
         public final void invokeVoid() {
            observer.downloadItems.setValue(observer.downloadArray);
         }

         @Override
         public Unit invoke() {
            invokeVoid();
            return Unit.INSTANCE;
         }
      });
   }

   AddListTask(DownloadListObserver observer, List allData) {
      this.observer = observer;
      this.allData = allData;
   }
}

/*
 * Runs the same rebuild-and-publish steps as AddListTask, applied to the full snapshot handed over
 * by DownloadListObserver.
 */
package zentetro.norvitix.video.downloader.download;

import com.sysatro.async.BusyManager;

import zentetro.norvitix.video.dao.gen.DownloadItemData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

//ReplaceListTask 多数据同时变化时，用全部数据替换现有列表
final class ReplaceListTask implements Runnable {
   final DownloadListObserver ws;
   final List mainlist;

   @Override
   public final void run() {
      // Filtering into a new list first leaves downloadArray untouched until the whole snapshot is
      // read. For example, rows A, private B and C leave A and C.
      List<DownloadItemData> newCList = new ArrayList<>();
      for (DownloadItemData item : (List<DownloadItemData>)this.mainlist) {
         if (!item.privateStatus()) {
            newCList.add(item);
         }
      }

      this.ws.downloadArray.clear();
      this.ws.downloadArray.addAll((Collection)newCList);
      // Publishing is handed to BusyManager because LiveData.setValue must be called on the main
      // thread.
      BusyManager.INSTANCE.runOrPostFunction(new Function0<Unit>() {
         public final void invokeVoid() {
            ws.downloadItems.setValue(ws.downloadArray);
         }

         @Override
         public Unit invoke() {
            this.invokeVoid();
            return Unit.INSTANCE;
         }
      });
   }

   ReplaceListTask(DownloadListObserver ws, List mainlist) {
      this.ws = ws;
      this.mainlist = mainlist;
   }
}

/*
 * Refreshes the shared list from the full snapshot and publishes it. Then, if the observer carries
 * a selected-item LiveData, it moves the selection to a freshly succeeded item from the updated
 * rows.
 */
package zentetro.norvitix.video.downloader.download;

import com.sysatro.async.BusyManager;

import zentetro.norvitix.video.dao.gen.DownloadItemData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

//UpdateListTask 仅有数据更新时刷新下载列表，并选中刚刚完成的下载项
final class UpdateListTask implements Runnable {
   final DownloadListObserver ws;
   final List ori_lst;
   final List updated;

   @Override
   public final void run() {
      List<DownloadItemData> newCList = new ArrayList<>();
      // Private items are dropped, as in AddListTask and ReplaceListTask.
      for (DownloadItemData item : (List<DownloadItemData>)this.ori_lst) {
         if (!item.privateStatus()) {
            newCList.add(item);
         }
      }

      this.ws.downloadArray.clear();
      this.ws.downloadArray.addAll((Collection)newCList);
      BusyManager.INSTANCE.runOrPostFunction((Function0)(new Function0<Unit>() {
         public final void invokeVoid() {
            ws.downloadItems.setValue(ws.downloadArray);
            // Selection runs after setValue, inside the same main-thread call, so the list is
            // already current when the selection changes.
            if (ws.selectedItem != null) {
               for (DownloadItemData item : (List<DownloadItemData>)updated) {
                  // Only items that succeeded within 5 seconds of their last resume
                  if (Intrinsics.areEqual(item.getStatus(), DownloadItemData.TaskStatus.SucceededStatus.INSTANCE)
                     && System.currentTimeMillis() - item.getLastResumeTime() < 5000L) {
                     DownloadItemData selected = (DownloadItemData)ws.selectedItem.getValue();
                     if (selected != null) {
                        Long selectedId = selected.getId();
                        if (selectedId != null) {
                           // A different id replaces the selection. For example, with id 7
                           // selected and item 9 finished 2 s ago, the selection becomes item 9.
                           // The same id leaves the selection untouched.
                           if (!selectedId.equals(item.getId())) {
                              ws.selectedItem.setValue(item);
                           }
                           continue;
                        }
                     }

                     // With no selection, or a selection without an id, the item is taken. If
                     // several items match in one batch, the last one stays selected.
                     ws.selectedItem.setValue(item);
                  }
               }
            }
         }

         @Override
         public Unit invoke() {
            this.invokeVoid();
            return Unit.INSTANCE;
         }
      }));
   }

   UpdateListTask(DownloadListObserver ws, List ori_lst, List updated) {
      this.ws = ws;
      this.ori_lst = ori_lst;
      this.updated = updated;
   }
}

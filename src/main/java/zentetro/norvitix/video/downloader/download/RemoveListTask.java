/*
 * Deletes the removed rows from the shared download list one at a time and republishes the list,
 * without re-reading the full table.
 */
package zentetro.norvitix.video.downloader.download;

import com.sysatro.async.BusyManager;

import zentetro.norvitix.video.dao.gen.DownloadItemData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import java.util.List;

//RemoveListTask 下载列表删除数据点
final class RemoveListTask implements Runnable {
   final DownloadListObserver observer;
   final List removed;

   @Override
   public final void run() {
      final Ref.BooleanRef finishedFlag = new Ref.BooleanRef();
      finishedFlag.element = false;

      for (DownloadItemData item : (List<DownloadItemData>)this.removed) {
         // indexOf relies on DownloadItemData equality. Removing by index deletes only the first
         // match.
         int index = this.observer.downloadArray.indexOf(item);
         if (index != -1) {
            this.observer.downloadArray.remove(index);
         }
         // The flag is set for every entry, matched or not, so the list is republished whenever
         // removed was non-empty.
         finishedFlag.element = true;
      }

      // The flag is a Ref so that the anonymous function can read a value assigned in the loop.
      // setValue must run on the main thread.
      BusyManager.INSTANCE.runOrPostFunction(new Function0<Unit>() {
         public final void invokeVoid() {
            if (finishedFlag.element) {
               observer.downloadItems.setValue(observer.downloadArray);
            }
         }

         @Override
         public Unit invoke() {
            this.invokeVoid();
            return Unit.INSTANCE;
         }
      });
   }

   RemoveListTask(DownloadListObserver observer, List removed) {
      this.observer = observer;
      this.removed = removed;
   }
}

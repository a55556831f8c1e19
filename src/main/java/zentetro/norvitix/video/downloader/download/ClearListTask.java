/*
 * Empties the observer's shared download list and publishes it, for the case where the query
 * returns no rows.
 */
package zentetro.norvitix.video.downloader.download;

import com.sysatro.async.BusyManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

//ClearListTask 清空下载列表

final class ClearListTask implements Runnable {
   final DownloadListObserver ws;

   @Override
   public final void run() {
      this.ws.downloadArray.clear();
      // The same instance is republished, now empty. It goes through BusyManager because setValue
      // must run on the main thread.
      BusyManager.INSTANCE.runOrPostFunction((Function0)(new Function0<Unit>() {
         public final void invokeVoid() {
            ws.downloadItems.setValue(ws.downloadArray);
         }

         @Override
         public Unit invoke() {
            this.invokeVoid();
            return Unit.INSTANCE;
         }
      }));
   }

   ClearListTask(DownloadListObserver ws) {
      this.ws = ws;
   }
}

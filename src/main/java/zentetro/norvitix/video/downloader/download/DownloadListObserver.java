/*
 * Watches the download table and, on each change, picks one background task. That task brings the
 * shared downloadArray in line with the new rows and republishes it through downloadItems.
 */
package zentetro.norvitix.video.downloader.download;

import androidx.lifecycle.MutableLiveData;

import com.sysatro.chain.TaskChain;

import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.dao.gen.DownloadItemDao;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.List;

import us.zaltemex.common.utils.ThreadUtils;

public final class DownloadListObserver extends DownloadItemDao.Status {
   final String tag;
   /**
    * One list is shared with every task. The tasks change it in place and publish this same
    * instance.
    */
   final List<DownloadItemData> downloadArray;
   final MutableLiveData<List<DownloadItemData>> downloadItems;
   final Function0<Unit> clear;
   /**
    * May be null, because observeList passes null. UpdateListTask then skips choosing a selection.
    */
   final MutableLiveData<DownloadItemData> selectedItem;

   DownloadListObserver(
      String tag,
      List<DownloadItemData> downloadArray,
      MutableLiveData<List<DownloadItemData>> downloadItems,
      Function0<Unit> clear,
      MutableLiveData<DownloadItemData> selectedItem
   ) {
      super();
      this.tag = tag;
      this.downloadArray = downloadArray;
      this.downloadItems = downloadItems;
      this.clear = clear;
      this.selectedItem = selectedItem;
   }

   @Override
   public TaskChain<Object, List<DownloadItemData>> initQuery() {
      // Every download row: the screens read the finished rows too (UpdateListTask selects the one just done).
      return DaoManager.INSTANCE.getDatabase().getDownloadDao().queryBuilder().listFlow();
   }

   @Override
   public void changed(List<? extends DownloadItemData> added, List<? extends DownloadItemData> updated, List<? extends DownloadItemData> removed) {
      List<DownloadItemData> allData = this.getAllData();
      // When there are no rows at all, the list is cleared. The clear callback runs right away on
      // the calling thread, without waiting for the task.
      if (allData.isEmpty()) {
         ThreadUtils.runAsync(new ClearListTask(this));
         this.clear.invoke();
      } else if (!updated.isEmpty() && added.isEmpty() && removed.isEmpty()) {
         ThreadUtils.runAsync(new UpdateListTask(this, allData, updated));
      } else if (updated.isEmpty() && !added.isEmpty() && removed.isEmpty()) {
         ThreadUtils.runAsync(new AddListTask(this, allData));
      } else if (updated.isEmpty() && added.isEmpty() && !removed.isEmpty()) {
         ThreadUtils.runAsync(new RemoveListTask(this, removed));
      } else {
         // Any mix of change kinds lands here, e.g. one added plus one removed. So does the case
         // where all three lists are empty but rows exist.
         ThreadUtils.runAsync(new ReplaceListTask(this, allData));
      }
   }
}

/*
 * Holds the download screen's observable state: the edit mode, refresh and load-more flags, the
 * record list and its selection. It forwards task actions to the shared DownloadFacade instance.
 * dispatchAll and resumeAll do nothing for a null list. deleteItem and renameItem pass their
 * arguments straight through, and renameItem hands its Integer callback to the facade.
 */
package zentetro.norvitix.calmeto.main.myfile.download.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.download.DownloadFacade;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

public class DownloadViewModel extends ViewModel {
  public MutableLiveData<Boolean> isEditMode = new MutableLiveData<>(false);
  public MutableLiveData<Boolean> isRefreshing = new MutableLiveData<>(false);
  /**
   * Both lists start empty rather than null, so observers can read them before the first update.
   */
  public MutableLiveData<List<DownloadItemData>> dataList = new MutableLiveData<>(new ArrayList<>());
  public MutableLiveData<List<DownloadItemData>> selectedList = new MutableLiveData<>(new ArrayList<>());
  public MutableLiveData<Boolean> isLoadingMore = new MutableLiveData<>(false);

  public void dispatchAll(List<DownloadItemData> downloadItemDatas) {
    if (downloadItemDatas != null) {
      DownloadFacade.holder.getInstance().dispatchAll(downloadItemDatas);
    }
  }

  public void resumeAll(List<DownloadItemData> downloadItemDatas) {
    if (downloadItemDatas != null) {
      DownloadFacade.holder.getInstance().resumeAll(downloadItemDatas);
    }
  }

  public void deleteItem(DownloadItemData item) {
    DownloadFacade.holder.getInstance().deleteItem(item);
  }

  public void renameItem(DownloadItemData downloadItemData, String name, Function1<Integer, Unit> listener) {
    DownloadFacade.holder.getInstance().renameItem(downloadItemData, name, listener);
  }
}

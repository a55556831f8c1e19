/*
 * Callbacks through which the download list reports a row's taps, long presses, checkbox changes
 * and popup menu, each with that row's download record.
 */
package zentetro.norvitix.calmeto.main.myfile.download;

import android.view.View;
import android.widget.PopupMenu;

import zentetro.norvitix.video.dao.gen.DownloadItemData;

public interface DownloadItemMenuListener {
  void onItemClick(View view, DownloadItemData data);

  void onMoreMenu(PopupMenu popup, DownloadItemData data);

  void onItemChecked(boolean isChecked, DownloadItemData data);

  void onItemLongClick(View view, DownloadItemData data);
}

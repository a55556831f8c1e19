package zentetro.norvitix.calmeto.main.myfile.privacy;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import zentetro.norvitix.video.dao.gen.DownloadItemData;

/** What the private folder's list hands to its screen: a row's tap, its menu and its selection. */
public interface PrivacyItemListener {

    /** The row's menu, before it shows. */
    void showItemMenu(PopupMenu popMenu, DownloadItemData data, int position);

    /**
     * Called on every change of a row's box, with its new state.
     */
    void onItemSelectChanged(boolean isSelected, DownloadItemData item);

    /**
     * position can be -1 if the row is being removed.
     */
    void onItemClick(View view, DownloadItemData item, int position);
}

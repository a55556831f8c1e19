package zentetro.norvitix.video.downloader.ui;

/**
 * Receives clicks from TextPopupMenu and CustomPopupDialog.
 */
public interface PopupItemListener extends CustomPopupDialog.OnPopItemSelectListener {
    /**
     * position is the menu_item_id given to addItem, not the item's place in the row.
     */
    void onPopItemSelected(int position, Object payload);
}

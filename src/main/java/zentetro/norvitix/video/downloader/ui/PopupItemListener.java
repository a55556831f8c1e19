package zentetro.norvitix.video.downloader.ui;

/**
 * Receives clicks from TextPopupMenu.
 */
public interface PopupItemListener {
    /**
     * position is the menu_item_id given to addItem, not the item's place in the row.
     */
    void onPopItemSelected(int position, Object payload);
}

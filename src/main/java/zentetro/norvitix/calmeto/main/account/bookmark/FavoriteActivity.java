package zentetro.norvitix.calmeto.main.account.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.common.unit.net.DefaultRequestCallback;

import java.util.ArrayDeque;
import java.util.ArrayList;

import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.Bookmark;
import zentetro.norvitix.video.dao.gen.BrowserDaoSession;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.TxActivity;

/**
 * The favourites screen, opened from the browser menus: the bookmarks and folders of one folder
 * (the root first), in FavoritesAdapter. A bookmark opens its page in the browser; a folder opens
 * its own list, and back returns to the folder above. A long press starts the edit mode, in which
 * rows are checked and then deleted with what they hold (BookmarkManager.deleteAllIncludeChildren),
 * moved to a folder (BookmarkMoveActivity), or, one alone, edited (BookmarkEditorActivity for a
 * bookmark, BookmarkFolderActivity for a folder).
 */
public class FavoriteActivity extends TxActivity {
    private final FavoritesAdapter adapter = new FavoritesAdapter();
    /** The folders above the one shown, as parent ids (a folder's children point at its randomId). */
    private final ArrayDeque<Long> parents = new ArrayDeque<>();
    private BrowserDaoSession session;
    /**
     * 0 is the root. For any other folder this holds that folder's randomId, which its children
     * point at.
     */
    private long parentId = 0L;
    /** The folder shown, or null for the root. */
    private Bookmark folder;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        session = DaoManager.INSTANCE.getSession();
        adapter.setSession(session);
        titleView = findViewById(R.id.title_bar);

        ListView listView = findViewById(R.id.favorites_listview);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.favorites_empty));
        // In the edit mode a tap toggles the row's check instead of opening the row.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (adapter.isEditableState()) {
                ((CompoundButton) view.findViewById(R.id.record_item_checkbox)).toggle();
                onCheckChanged();
            } else {
                open(adapter.getItem(position));
            }
        });
        // A long press checks the row, which turns the edit mode on. Returning true keeps a click
        // from following.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            ((CompoundButton) view.findViewById(R.id.record_item_checkbox)).setChecked(true);
            onCheckChanged();
            return true;
        });
        // A row's check is also tapped itself (in the edit mode the adapter makes it focusable, and
        // the row then takes no clicks); each row is added once, later bound again as it is.
        listView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                child.findViewById(R.id.record_item_checkbox).setOnClickListener(v -> onCheckChanged());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        findViewById(R.id.close).setOnClickListener(v -> finish());
        findViewById(R.id.top_back).setOnClickListener(v -> setEditMode(false));
        findViewById(R.id.top_delete).setOnClickListener(v -> deleteChecked());
        findViewById(R.id.top_move).setOnClickListener(v -> moveChecked());
        // The edit button shows only while exactly one row is checked (updateEditBar), so get(0)
        // exists.
        findViewById(R.id.top_edit).setOnClickListener(v -> edit(adapter.getCheckedRecord().get(0)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here shows what was edited, moved or deleted in the screens this one starts.
        load();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the edit mode, then climbs one folder, and only at the root closes the
        // screen.
        if (adapter.isEditableState()) {
            setEditMode(false);
            return;
        }
        if (parents.isEmpty()) {
            super.onBackPressed();
            return;
        }
        parentId = parents.pop();
        load();
    }

    private void load() {
        adapter.setData(BookmarkManager.INSTANCE.getBookmarks(session, parentId));
        adapter.notifyDataSetChanged();
        // The title is the shown folder's title. At the root, or when no folder is found, it falls
        // back to the root string.
        folder = parentId == 0L ? null : BookmarkManager.INSTANCE.getBookmarkParentFolderById(session, parentId);
        titleView.setText(folder == null ? getString(R.string.bookmark_empty_folder) : folder.getTitle());
        updateEditBar();
    }

    /** As in the history screen, the edit mode lasts while a row is checked. */
    private void onCheckChanged() {
        setEditMode(!adapter.getCheckedRecord().isEmpty());
    }

    /** The edit mode shows each row's check and move handle and the bar of actions on the checked rows. */
    private void setEditMode(boolean editable) {
        if (!editable) {
            // Checks are cleared before the adapter leaves the edit mode, so no row stays checked
            // for the next time.
            adapter.clearCheckStates();
        }
        adapter.setEditableState(editable);
        adapter.notifyDataSetChanged();
        findViewById(R.id.top_root_layout).setVisibility(editable ? View.VISIBLE : View.GONE);
        updateEditBar();
    }

    /** The bar counts the checked rows; one alone can be edited. */
    private void updateEditBar() {
        int checked = adapter.getCheckedRecord().size();
        ((TextView) findViewById(R.id.top_title)).setText(getString(R.string.bookmark_select_multi, checked));
        findViewById(R.id.top_edit).setVisibility(checked == 1 ? View.VISIBLE : View.GONE);
    }

    /** The checked rows go, folders with all they hold; the server is told in one batch. */
    private void deleteChecked() {
        ArrayList<Bookmark> checked = adapter.getCheckedRecord();
        if (checked.isEmpty()) {
            return;
        }
        BookmarkManager.INSTANCE.deleteAllIncludeChildren(session, checked, new DefaultRequestCallback() {
            @Override
            public void onResponse(String bodyMsg) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        // The rows are deleted off the main thread, so the list drops them at once.
        ArrayList<Bookmark> rest = new ArrayList<>(adapter.getData());
        rest.removeAll(checked);
        setEditMode(false);
        adapter.setData(rest);
        adapter.notifyDataSetChanged();
    }

    /** BookmarkMoveActivity moves the checked rows into the folder picked there; a checked folder is no target. */
    private void moveChecked() {
        ArrayList<Long> ids = new ArrayList<>();
        for (Bookmark item : adapter.getCheckedRecord()) {
            ids.add(item.getId());
        }
        if (ids.isEmpty()) {
            return;
        }
        // Checked folders are sent separately so the move screen does not offer them as targets.
        ArrayList<Long> folders = new ArrayList<>();
        for (Bookmark item : adapter.getCheckedFolder()) {
            folders.add(item.getId());
        }
        Intent intent = new Intent(this, BookmarkMoveActivity.class);
        intent.setAction(BookmarkMoveActivity.ACTION_MOVE);
        intent.putExtra(BookmarkMoveActivity.EXTRA_KEY_MOVE_RECORDS, ids);
        intent.putExtra(BookmarkMoveActivity.EXTRA_KEY_IGNORE_SHOW_FOLDER, folders);
        // The current folder is preselected by its id, or 0 at the root.
        intent.putExtra(BookmarkMoveActivity.EXTRA_DEFAULT_CHECKED_ID, folder == null ? 0L : folder.getId());
        // The ids are already collected, so clearing the checks here loses nothing.
        setEditMode(false);
        startActivity(intent);
    }

    private void open(Bookmark item) {
        if (item.isFolder()) {
            // The current parent is pushed before descending so that back can return to it.
            parents.push(parentId);
            parentId = item.getRandomId();
            load();
            return;
        }
        BrowserHelper.openUrl(this, item.getUrl());
        // The screen closes once the browser has the page.
        finish();
    }

    private void edit(Bookmark item) {
        Intent intent;
        if (item.isFolder()) {
            intent = new Intent(this, BookmarkFolderActivity.class);
            intent.setAction(BookmarkFolderActivity.ACTION_EDIT_FOLDER);
            intent.putExtra(BookmarkFolderActivity.EXTRA_INTENT_FOLDER, item.getId());
        } else {
            intent = new Intent(this, BookmarkEditorActivity.class);
            intent.putExtra(BookmarkEditorActivity.EXTRA_INTENT_ID, item.getId());
        }
        // The parent title is taken as shown in the bar, so at the root it is the root string.
        intent.putExtra(BookmarkEditorActivity.EXTRA_INTENT_PARENTTITLE, titleView.getText().toString());
        setEditMode(false);
        startActivity(intent);
    }
}

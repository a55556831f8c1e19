package zentetro.norvitix.calmeto.main.account.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayDeque;

import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.BookmarkEntity2;
import zentetro.norvitix.video.dao.gen.DaoSession2;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.TxActivity;

/**
 * The favourites screen, opened from the browser menus: the bookmarks and folders of one folder
 * (the root first), in FavoritesAdapter. A bookmark opens its page in the browser; a folder opens
 * its own list, and back returns to the folder above. A long press edits the row
 * (BookmarkEditorActivity for a bookmark, BookmarkFolderActivity for a folder).
 */
public class FavoriteActivity extends TxActivity {
    private final FavoritesAdapter adapter = new FavoritesAdapter();
    /** The folders above the one shown, as parent ids (a folder's children point at its randomId). */
    private final ArrayDeque<Long> parents = new ArrayDeque<>();
    private DaoSession2 session;
    private long parentId = 0L;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = DaoManager.INSTANCE.getSession();
        adapter.setSession(session);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setText(R.string.bookmark_empty_folder);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        root.addView(titleView);

        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        TextView empty = new TextView(this);
        empty.setText(R.string.bookmark_empty_hint);
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        listView.setEmptyView(empty);
        listView.setOnItemClickListener((parent, view, position, id) -> open(adapter.getItem(position)));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            edit(adapter.getItem(position));
            return true;
        });
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onBackPressed() {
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
        BookmarkEntity2 folder = parentId == 0L ? null
                : BookmarkManager.INSTANCE.getBookmarkParentFolderById(session, parentId);
        titleView.setText(folder == null ? getString(R.string.bookmark_empty_folder) : folder.getTitle());
    }

    private void open(BookmarkEntity2 item) {
        if (item.isFolder()) {
            parents.push(parentId);
            parentId = item.getRandomId();
            load();
            return;
        }
        BrowserHelper.openUrl(this, item.getUrl());
        finish();
    }

    private void edit(BookmarkEntity2 item) {
        Intent intent;
        if (item.isFolder()) {
            intent = new Intent(this, BookmarkFolderActivity.class);
            intent.setAction(BookmarkFolderActivity.ACTION_EDIT_FOLDER);
            intent.putExtra(BookmarkFolderActivity.EXTRA_INTENT_FOLDER, item.getId());
        } else {
            intent = new Intent(this, BookmarkEditorActivity.class);
            intent.putExtra(BookmarkEditorActivity.EXTRA_INTENT_ID, item.getId());
        }
        intent.putExtra(BookmarkEditorActivity.EXTRA_INTENT_PARENTTITLE, titleView.getText().toString());
        startActivity(intent);
    }
}

/*
 * Lets the user pick a bookmark folder from a flattened, indented tree of live folders, in one of
 * two modes chosen by the intent action. With ACTION_MOVE, the bookmarks named by
 * EXTRA_KEY_MOVE_RECORDS are re-parented into the tapped folder through executeMove. Otherwise,
 * the tapped folder's random id and level are returned under RESULT_CODE_SELECT_FOLDER_FINISH.
 * queryAllFolder loads the folders, and initFolderTree drops ignored folders, builds mFolderTree
 * and fills mFolderDatas, a list the adapter shares. The level helpers read mFolderTree to keep
 * moves within ten nesting levels. Records whose operation is PRIMARY are filtered out of every
 * query here, and executeMove sets PRIMARY on the duplicates it replaces.
 */
package zentetro.norvitix.calmeto.main.account.bookmark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import co.android.lib.strongswan.R;

import com.sysatro.lifecycle.Lifecycle;

import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.Bookmark;
import zentetro.norvitix.video.dao.gen.BookmarkDao;
import zentetro.norvitix.video.dao.gen.BrowserDaoSession;
import zentetro.norvitix.video.dao.gen.Kind;
import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.TxActivity;
import zentetro.norvitix.video.downloader.ui.TitleLayout;
import zentetro.norvitix.video.downloader.ui.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookmarkMoveActivity extends TxActivity implements View.OnClickListener {
    private static final String TAG = "TxFavoritesMoveActivity";

    public static final int QUERY_TYPE_QUERY_FOLDER = 100;
    public static final String EXTRA_SESSION_UID = "extra_session_uid";
    public static final String EXTRA_KEY_SELECTED_FOLDER_LEVEL = "selected_folder_level";
    public static final String EXTRA_KEY_EDITED_FOLDER_LEVEL = "edited_folder_level";
    public static final String EXTRA_KEY_MOVE_RECORDS = "need_move_record";
    public static final String EXTRA_KEY_IGNORE_SHOW_FOLDER = "extra_ignore_folder";//不显示不可点

    private static final int REQUEST_CODE_CREATE_FOLDER = 102; //create a new favorites folder
    public static final int RESULT_CODE_CREATE_OK = 103;
    public static final int RESULT_CODE_SELECT_FOLDER_FINISH = 200;//select folder finished

    public static final String ACTION_SELECT = "action.type_select";
    public static final String ACTION_MOVE = "action.type_move";

    //default checked folder id when enter this activity
    public static final String EXTRA_DEFAULT_CHECKED_ID = "default_checked";

    private Context mCxt;
    private BrowserDaoSession mSession;

    private TitleLayout mTitleLayout;
    private ListView mFolderListView;
    private BookmarksFolderAdapter mFolderAdapter;
    private LinearLayout mCreateNewFolder;

    /**
     * Id the adapter shows as checked at start; the default of 0 checks the root row.
     */
    private long defaultCheckedId;
    /**
     * Bookmarks to move, resolved from EXTRA_KEY_MOVE_RECORDS; stays null unless the action is
     * ACTION_MOVE and the extra is present.
     */
    private ArrayList<Bookmark> mMoveRecords;
    private boolean isMove = false;

    /**
     * Null until the first query result arrives; until then every level helper returns 0.
     */
    private FolderTree mFolderTree; //All BookmarksFolders
    /**
     * Rows in display order; the same list instance is handed to the adapter, so select mode can
     * index it with the clicked position.
     */
    private ArrayList<WrapTreeNode> mFolderDatas = new ArrayList<>();
    /**
     * Folders hidden from the list; after onCreate this is never null, though it may be empty.
     */
    private ArrayList<Bookmark> mIgnoreFolder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(zentetro.norvitix.video.downloader.R.layout.bookmarks_folder_select);
        mCxt = this;
        // initViews must run first because it creates mFolderAdapter, which setCheckId below
        // needs.
        initViews();
        Intent intent = getIntent();
        defaultCheckedId = intent.getLongExtra(EXTRA_DEFAULT_CHECKED_ID, 0);

        mSession = DaoManager.INSTANCE.getSession();
        ArrayList<Long> ignoreIds = (ArrayList<Long>) intent.getSerializableExtra(EXTRA_KEY_IGNORE_SHOW_FOLDER);
        // Ignored ids are turned into Bookmark rows; an absent extra or a null lookup leaves an
        // empty list instead.
        if (ignoreIds != null) {
            mIgnoreFolder = BookmarkManager.INSTANCE.getBookmarkByIds(mSession, ignoreIds);
        }
        if(mIgnoreFolder == null){
            mIgnoreFolder = new ArrayList<>();
        }

        String action = intent.getAction();
        // Any action other than ACTION_MOVE, including no action, behaves as select mode.
        if (ACTION_SELECT.equals(action)) {
            isMove = false;
        } else if (ACTION_MOVE.equals(action)) {
            isMove =  true;
            ArrayList<Long> moveIds = (ArrayList<Long>) intent.getSerializableExtra(EXTRA_KEY_MOVE_RECORDS);
            if (moveIds != null) {
                mMoveRecords = BookmarkManager.INSTANCE.getBookmarkByIds(mSession, moveIds);
            }
        }
        mFolderAdapter.setCheckId(defaultCheckedId);
        // Queried last, because initFolderTree filters against mIgnoreFolder, which must already
        // be set.
        queryAllFolder();

    }

    private void initViews() {
        mTitleLayout = (TitleLayout) findViewById(zentetro.norvitix.video.downloader.R.id.title_bar);
        mTitleLayout.setTitle(getResources().getString(R.string.bookmark_choose_location));
        mTitleLayout.setBackClickListener(() -> {
            finish();
            return null;
        });

        mCreateNewFolder = (LinearLayout) findViewById(zentetro.norvitix.video.downloader.R.id.item_create_new_folder);
        mCreateNewFolder.setOnClickListener(this);
        mFolderListView = (ListView) findViewById(zentetro.norvitix.video.downloader.R.id.favorites_folder_listview);
        mFolderAdapter = new BookmarksFolderAdapter(mCxt);
        mFolderListView.setAdapter(mFolderAdapter);
        mFolderListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Loads every folder whose operation is not PRIMARY, highest position first, as a flow tied to
     * a Lifecycle bound to this activity; the map step rebuilds the tree and refreshes the adapter
     * from the result. It runs again after a folder is created.
     */
    private void queryAllFolder() {
        //  Perform async query on the folders list
        mSession.getBookmarkDao().queryBuilder()
                .where(BookmarkDao.QueryProperties.INSTANCE.getOperation().notEq(Kind.Primary.PRIMARY.getId()))
                .where(BookmarkDao.QueryProperties.INSTANCE.getIsFolder().eq(true))
                .orderDesc(BookmarkDao.QueryProperties.INSTANCE.getPosition())
                .listFlow()
                .onLifecycle(new Lifecycle().bindActivity(BookmarkMoveActivity.this))
                .map(queryResult -> {
                    initFolderTree((List<Bookmark>) queryResult);
                    return null;
                })
                .onMain()
                .param(null);
    }

    /**
     * Returns true when moving any record under a folder at the given level would push its deepest
     * descendant past level ten. Each record's depth is shifted by the gap between the target
     * level and its current parent's level: a target level of 3, a parent level of 1 and a deepest
     * leaf at level 4 give 3 + 4 - 1 = 6, which is allowed. Non-folders use a child level of 0. A
     * null or empty record list never overflows.
     */
    private boolean checkFolderLevel(int level) {
        if (mMoveRecords != null && mMoveRecords.size() > 0) {
            for (Bookmark bookmarkEntity : mMoveRecords) {
                int parentLevel = getParentLevel(bookmarkEntity.getParentId());
                int childLevel = 0;
                if (bookmarkEntity.isFolder()) {
                    childLevel = getChildLevel(bookmarkEntity.getId());
                }

                int target = (level + childLevel) - parentLevel;
                if (isLevelOverflow(target)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Level of the node with this id in mFolderTree, or 0 when the tree is not built or has no
     * such node.
     */
    private int getSelfLevel(long selfId) {
        int selfLevel = 0;
        if (mFolderTree != null) {
            TreeNode node = mFolderTree.getNodeById(String.valueOf(selfId));
            if (node != null) {
                selfLevel = node.getLevel();
            }
        }
        return selfLevel;
    }

    /**
     * Recursively finds the level of the deepest leaf under the node. A node without children
     * returns its own level, and a parent returns the maximum over its children. An unknown id or
     * a missing tree gives 0. For A at level 2 with a child at level 3 that has its own child at
     * level 4, the result is 4.
     */
    private int getChildLevel(long targetId) {
        int childLevel = 0;
        if (mFolderTree != null) {
            TreeNode node = mFolderTree.getNodeById(String.valueOf(targetId));
            if (node != null) {
                if (node.getChildren() != null && node.getChildren().size() > 0) {
                    List<TreeNode> list = node.getChildren();
                    for (TreeNode n : list) {
                        int childId = Integer.valueOf(n.getId());
                        int temp = getChildLevel(childId);
                        if (temp > childLevel) {
                            childLevel = temp;
                        }
                    }
                } else {
                    childLevel = node.getLevel();
                }
            }

        }
        return childLevel;
    }

    /**
     * Same lookup as getSelfLevel, applied to a record's current parent; an id without a node
     * yields 0.
     */
    private int getParentLevel(long parentId) {
        int parentLevel = 0;
        if (mFolderTree != null) {
            TreeNode node = mFolderTree.getNodeById(String.valueOf(parentId));
            if (node != null) {
                parentLevel = node.getLevel();
            }
        }
        return parentLevel;
    }

    /**
     * Clicks reach this listener both from the ListView and from each row's container, through the
     * adapter's forwarding listener.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parentView, View view, int pos, long i) {
            if (isMove) {
                WrapTreeNode treeNode = (WrapTreeNode) mFolderAdapter.getItem(pos);
                if (treeNode != null) {
                    // The root row carries no Bookmark, so its folder id stays 0.
                    long folderId = 0;
                    if(treeNode.getInfo() != null){
                        folderId = treeNode.getInfo().getId();
                    }
                    mFolderAdapter.setCheckId((int) folderId);
                    mFolderAdapter.notifyDataSetChanged();

                    // The node id, parsed as a long, becomes the new parent id; 0 is handled as
                    // the root.
                    String newParentId = treeNode.getId();
                    long curParentId = Long.valueOf(newParentId);

                    // The depth check runs before anything is written, so a refused move leaves
                    // the list open for another choice.
                    if (checkFolderLevel(treeNode.getLevel())) {
                        ToastUtils.showMessageRes(mCxt, R.string.bookmark_folder_edit_or_move_level_limit);
                        return;
                    }
                    boolean result = true;
                    // Only a non-root target is checked with BookmarkManager.queryFolderDesc; the
                    // root is always accepted.
                    if (curParentId != 0) {
                        result = BookmarkManager.INSTANCE.queryFolderDesc(mSession, curParentId);
                    }

                    // Once a target is accepted, the activity finishes with RESULT_OK whatever
                    // executeMove reports, and the toast tells the user the outcome.
                    if(result || curParentId == 0){
                        if(mMoveRecords != null && mMoveRecords.size() > 0){
                            int moveResult =  executeMove(mMoveRecords, curParentId);
                            // -1 means a record already sits in the target, -2 means a moved
                            // folder's title clashes with a subfolder there, 0 means done, and -3
                            // means empty input or a failure.
                            if (moveResult == -1) {
                                ToastUtils.showMessageRes(mCxt, R.string.bookmark_folder_parent_same);
                            } else if (moveResult == -2) {
                                ToastUtils.showMessageRes(mCxt, R.string.bookmark_folder_conflict);
                            } else if (moveResult == 0) {
                                ToastUtils.showMessageRes(mCxt, R.string.bookmark_move_success);
                            } else {
                                ToastUtils.showMessageRes(mCxt, R.string.bookmark_move_failture);
                            }
                        } else {
                            ToastUtils.showMessageRes(mCxt, R.string.bookmark_move_failture);
                        }
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.showMessageRes(mCxt, R.string.bookmark_move_failture);
                    }

                }
            } else {
                // Select mode: the tapped folder's random id is returned under "result_key"; the
                // root row, having no Bookmark, returns 0.
                WrapTreeNode item = mFolderDatas.get(pos);
                if (item != null) {
                    long checkedId = 0;
                    Bookmark bean = item.getInfo();
                    if (bean != null) {
                        if (bean.isFolder()) {
                            checkedId = bean.getRandomId();
                        }
                    }
                    int editedFolderLevel = -1;
                    // Only the first ignored folder is treated as the folder being edited. Its
                    // depth below itself is its deepest leaf level minus its own level, and both
                    // helpers return 0 for an id with no node in mFolderTree.
                    if (mIgnoreFolder != null && mIgnoreFolder.size() > 0) {
                        Bookmark editedFolder = mIgnoreFolder.get(0);
                        if (editedFolder != null) {
                            long editedFolderId = editedFolder.getRandomId();
                            int childLevel = getChildLevel(editedFolderId);
                            int selfLevel = getSelfLevel(editedFolderId);
                            editedFolderLevel = (childLevel - selfLevel);
                        }
                    }

                    Intent resultIntent = new Intent();
                    // A value of -1 means there is no edited folder, so the extra is omitted and
                    // the caller gets only the selected level.
                    if (editedFolderLevel != -1) {
                        resultIntent.putExtra(EXTRA_KEY_EDITED_FOLDER_LEVEL, editedFolderLevel);
                    }
                    resultIntent.putExtra(EXTRA_KEY_SELECTED_FOLDER_LEVEL, item.getLevel());
                    resultIntent.putExtra("result_key", checkedId);
                    setResult(RESULT_CODE_SELECT_FOLDER_FINISH, resultIntent);
                    finish();
                }
            }

        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Opens the folder editor in new-folder mode; the list reloads in onActivityResult only
        // when the editor answers RESULT_CODE_CREATE_OK.
        if (id == zentetro.norvitix.video.downloader.R.id.item_create_new_folder) {
            Intent createfolderIntent = new Intent(this, BookmarkFolderActivity.class);
            createfolderIntent.setAction("action.new_folder");
            startActivityForResult(createfolderIntent, REQUEST_CODE_CREATE_FOLDER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_CREATE_FOLDER == requestCode && RESULT_CODE_CREATE_OK == resultCode) {
            queryAllFolder();
        }
    }

    /**
     * Two bookmarks count as the same only when their trimmed URLs and their trimmed titles are
     * both equal and non-empty. For example, " a.com " and "a.com" with the title "News" on both
     * match, while records with empty titles never match. A null record never matches.
     */
    private boolean isBookmarkRecordSame(Bookmark oldRecord, Bookmark newRecord) {
        boolean result = false;
        if (oldRecord != null && newRecord != null) {
            String oldUrl = oldRecord.getUrl().trim();
            String newUrl = newRecord.getUrl().trim();
            String oldTitle = oldRecord.getTitle().trim();
            String newTitle = newRecord.getTitle().trim();

            boolean urlSame = false;
            boolean titleSame = false;
            if (!TextUtils.isEmpty(oldUrl) && oldUrl.equals(newUrl)) {
                urlSame = true;
            }
            if (!TextUtils.isEmpty(oldTitle) && oldTitle.equals(newTitle)) {
                titleSame = true;
            }

            if (urlSame && titleSame) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Moves the records under targetId and returns a status code for the caller's toast. Both
     * refusals (-1 and -2) are decided before any write, so an early return leaves the database
     * unchanged. When a moved non-folder duplicates an existing non-folder child of the target by
     * isBookmarkRecordSame, that existing child is marked PRIMARY so the moved record replaces it.
     */
    private int executeMove(ArrayList<Bookmark> needMovedRecords, long targetId) {
        if (needMovedRecords == null || needMovedRecords.size() == 0) {
            return -3;
        }
        ArrayList<Bookmark> deletedBookmark = new ArrayList<>();

        try {
            //Existing non-folder children of the target, checked for duplicates
            //of the records that are moved
            List<Bookmark> allTargetNormalChild = mSession.getBookmarkDao().queryBuilder()
                    .where(BookmarkDao.QueryProperties.INSTANCE.getOperation().notEq(Kind.Primary.PRIMARY.getId()))
                    .where(BookmarkDao.QueryProperties.INSTANCE.getIsFolder().eq(false))
                    .where(BookmarkDao.QueryProperties.INSTANCE.getParentId().eq(targetId))
                    .list();

            List<Bookmark> targetFolderChild = mSession.getBookmarkDao().queryBuilder()
                    .where(BookmarkDao.QueryProperties.INSTANCE.getOperation().notEq(Kind.Primary.PRIMARY.getId()))
                    .where(BookmarkDao.QueryProperties.INSTANCE.getIsFolder().eq(true))
                    .where(BookmarkDao.QueryProperties.INSTANCE.getParentId().eq(targetId))
                    .list();

            for (Bookmark moveB : needMovedRecords) {
                // A single record already under the target refuses the whole batch.
                if (moveB.getParentId() == targetId) {
                    return -1;
                }
                if (moveB.isFolder()) {
                    //Here check if a folder is need to be moved to a conflict name folder
                    for (Bookmark childFolder : targetFolderChild) {
                        if (childFolder.getTitle().equals(moveB.getTitle())) {
                            return -2;
                        }
                    }
                    // Folders skip the duplicate check below, which compares only non-folder
                    // bookmarks.
                    continue; //no need to execute the following codes
                }

                for (Bookmark exist : allTargetNormalChild) {
                    if (isBookmarkRecordSame(exist, moveB)) {
                        deletedBookmark.add(exist);
                    }
                }
            }

            // Duplicates are marked and written in one transaction before the moved records are
            // updated; if the later step fails, these updates remain.
            if (!deletedBookmark.isEmpty()) {
                for (Bookmark entity : deletedBookmark) {
                    entity.setOperation(Kind.Primary.PRIMARY);
                }
                mSession.getBookmarkDao().updateInTx(deletedBookmark);
            }

            //Execute updating all needed moved records operation
            try {
                // Finds the live child of the target with the highest position, of any kind, so
                // that moved records are placed after it.
                Bookmark entity = (Bookmark) mSession.getBookmarkDao().queryBuilder()
                        .where(BookmarkDao.QueryProperties.INSTANCE.getOperation().notEq(Kind.Primary.PRIMARY.getId()))
                        .where(BookmarkDao.QueryProperties.INSTANCE.getParentId().eq(targetId))
                        .orderDesc(BookmarkDao.QueryProperties.INSTANCE.getPosition()).limit(1).unique();

                int position = 0;
                if (entity != null) {
                    position = entity.getPosition();
                }

                for (int i = 0; i < needMovedRecords.size(); i++) {
                    Bookmark item = needMovedRecords.get(i);
                    item.setParentId(targetId);
                    item.setOperation(Kind.Secondary.SECONDARY);
                    // Positions step by AppGlobals.getMaxRetries() above that child. With a top
                    // position of 40 and a step s, records get 40 + s, 40 + 2s and so on in list
                    // order; an empty target starts from 0.
                    item.setPosition(position + (i + 1) * AppGlobals.getMaxRetries());
                }

                // All moved records, now marked SECONDARY, are written in one transaction.
                mSession.getBookmarkDao().updateInTx(needMovedRecords);
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable throwable) {
            //no work done
        }
        return -3;
    }

    /**
     * Rebuilds the rows from a query result. Folders whose id matches an ignored folder are left
     * out before the tree is built, then the tree is flattened into mFolderDatas and the adapter
     * is refreshed. Clearing first keeps a repeated query from appending rows twice.
     */
    private void initFolderTree(List<Bookmark> queryResult) {
        mFolderDatas.clear();
        List<Long> ignoreFolderIds = new ArrayList<>();
        if (mIgnoreFolder != null && mIgnoreFolder.size() > 0) {
            for (Bookmark folderBean : mIgnoreFolder) {
                ignoreFolderIds.add(folderBean.getId());
            }
        }

        ArrayList<Bookmark> folderList = new ArrayList<>();
        for (Bookmark folderBean : queryResult) {
            if (!ignoreFolderIds.contains(folderBean.getId())) {
                folderList.add(folderBean);
            }
        }
        mFolderTree = getOriginalTree(folderList);
        mFolderDatas.addAll(getFoldedListFromTree(mFolderTree));
        mFolderAdapter.setDatas(mFolderDatas);
        mFolderAdapter.notifyDataSetChanged();
    }

    /**
     * Flattens the tree in display order, starting from its root; returns null only for a null
     * tree.
     */
    private ArrayList<WrapTreeNode> getFoldedListFromTree(FolderTree folderTree) {
        if (folderTree == null) {
            return null;
        }
        TreeNode rootNode = folderTree.getTree();
        ArrayList<WrapTreeNode> temp = sortNode(new WrapTreeNode(rootNode));
        return temp;
    }

    //build a tree from the folder list
    private FolderTree getOriginalTree(ArrayList<Bookmark> folders) {
        // Keyed by node id in query order; a repeated id keeps its first position but holds the
        // later node.
        Map<String, WrapTreeNode> nodeMap = new LinkedHashMap();
        for (Bookmark folderBean : folders) {
            WrapTreeNode node = new WrapTreeNode(folderBean);
            nodeMap.put(node.getId(), node);
        }

        FolderTree folderTree = new FolderTree(nodeMap);
        TreeNode rootNode = folderTree.getTree();
        // The returned list is discarded; the call is made for its side effect of setting every
        // node's level from the root down.
        sortNode(new WrapTreeNode(rootNode));
        return folderTree;
    }

    /**
     * Pre-order walk: each node is listed before its children's subtrees, and each child's level
     * is set to its parent's plus one along the way. For root → A → A1 and root → B, the order is
     * root, A, A1, B, with levels r, r+1, r+2, r+1, where r is the root's level. Children are cast
     * to WrapTreeNode, so the tree must hold only WrapTreeNode children.
     */
    private ArrayList<WrapTreeNode> sortNode(WrapTreeNode root) {
        ArrayList<WrapTreeNode> sorted = new ArrayList<>();

        if (root == null) {
            return sorted;
        }

        sorted.add(root);
        int level = root.getLevel();
        for (TreeNode child : root.getChildren()) {
            WrapTreeNode _child = (WrapTreeNode) child;
            _child.setLevel(level + 1);
            ArrayList<WrapTreeNode> temp = sortNode(_child);
            if (temp != null && temp.size() > 0) {
                sorted.addAll(temp);
            }
        }

        return sorted;
    }

    /**
     * Level ten itself is allowed; only 11 and deeper overflow.
     */
    private boolean isLevelOverflow(int targetLevel) {
        if (targetLevel > 10) {
            return true;
        }

        return false;
    }
}

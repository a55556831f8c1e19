/*
 * Screen that creates a new bookmark folder or renames and moves an existing one; the intent
 * action selects the mode. onCreate looks up the folder by the id extra; if none is found it
 * builds a blank folder record at the root (parent 0). The location row opens
 * BookmarkMoveActivity. onActivityResult then stores the picked folder's randomId in
 * mModifyParentId and the picker's depth values in mFolderLevel and mEditedFolderDepth. The
 * confirm icon runs createNewFolder. It validates the name, applies the depth limit through
 * checkFolderLevel, calls BookmarkManager.createNewFolder or updateFolder, and maps the 0/1/2
 * result to a toast, finishing with result code 103 on success.
 */
package zentetro.norvitix.calmeto.main.account.bookmark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sysatro.async.BusyManager;

import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.Bookmark;
import zentetro.norvitix.video.dao.gen.BookmarkDao;
import zentetro.norvitix.video.dao.gen.BrowserDaoSession;
import zentetro.norvitix.video.dao.gen.Kind;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.TxActivity;
import zentetro.norvitix.video.downloader.ui.SpannableEditText;
import zentetro.norvitix.video.downloader.ui.TitleLayout;
import zentetro.norvitix.video.downloader.ui.ToastUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class BookmarkFolderActivity extends TxActivity implements View.OnClickListener {
    /**
     * Request code that tags the folder picker's result in onActivityResult.
     */
    private static final int CREATE_FOLDER_REQUEST_CODE_CHOOSE = 100;
    private static final String TAG = "TxFavoritesFolderActivity";
    private TitleLayout mTitlelayout;
    private TextView mFolderLocation;
    private SpannableEditText mFolderName;
    /**
     * True unless the intent action is ACTION_EDIT_FOLDER. It selects create or update, the title
     * text, the name prefill and which level-limit message is shown.
     */
    private boolean isAdd = true;
    public static final String ACTION_CREATE_NEWFOLDER = "action.new_folder";
    public static final String ACTION_EDIT_FOLDER = "action.edit_folder";
    public static final String EXTRA_RESULT_KEY = "result_key";
    public static final String EXTRA_INTENT_FOLDER = "folder_record";
    private Bookmark mRecordInfo;
    private Context mCxt;
    private BrowserDaoSession mSession;
    /**
     * randomId of the folder picked as the new parent, or null to keep mRecordInfo's parentId.
     */
    private Long mModifyParentId = null;

    /**
     * Level the folder would occupy after a pick: the picker's selected_folder_level plus one. 0
     * means no pick yet, so checkFolderLevel queries the database instead.
     */
    private int mFolderLevel = 0;
    /**
     * Value of the picker's edited_folder_level extra, set only in edit mode; -1 until such a pick
     * arrives.
     */
    private int mEditedFolderDepth = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_folder);
        mSession = DaoManager.INSTANCE.getSession();
        mCxt = this;
        initView();
        mRecordInfo = getFolderRecordInfo(getIntent());
        // No stored folder: start a fresh folder record at the root with the current time as its
        // creation date.
        if (mRecordInfo == null) {
            mRecordInfo = new Bookmark();
            mRecordInfo.setParentId(0);
            mRecordInfo.setFolder(true);
            mRecordInfo.setCreatedDate(System.currentTimeMillis());
            mRecordInfo.setTag(getResources().getString(co.android.lib.strongswan.R.string.bookmark_empty_folder));

            mFolderLocation.setText(getResources().getString(co.android.lib.strongswan.R.string.bookmark_empty_folder));
        } else {
            Bookmark parent = BookmarkManager.INSTANCE.getBookmarkParentFolderById(mSession,
                    mRecordInfo.getParentId());
            // In add mode the name field starts empty even when a record was found; in edit mode
            // it shows the current title with the cursor at its end.
            if (isAdd) {
                mFolderName.setText("");
            } else {
                mFolderName.setText(
                        !TextUtils.isEmpty(mRecordInfo.getTitle()) ? mRecordInfo.getTitle() : "");
                mFolderName.setSelection(mRecordInfo.getTitle().length());
                mTitlelayout.setTitle(co.android.lib.strongswan.R.string.bookmark_edit_folder);
            }
            if (parent != null && !TextUtils.isEmpty(parent.getTitle())) {
                mFolderLocation.setText(parent.getTitle());
            } else {
                mFolderLocation.setText(getResources().getString(co.android.lib.strongswan.R.string.bookmark_empty_folder));
            }
        }
        // Focuses the name field and toggles the soft keyboard 300 ms after creation.
        BusyManager.instance.postRunnableDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard();
            }
        }, 300);
    }

    /**
     * Sets isAdd as a side effect: the create action gives true, the edit action gives false, and
     * any other or missing action leaves the default true. The folder id is read with -1 when
     * absent, and a found record gets the parent-title extra as its tag.
     */
    private Bookmark getFolderRecordInfo(Intent intent) {
        Bookmark entity = null;
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && ACTION_CREATE_NEWFOLDER.equals(action)) {
                isAdd = true;
            } else if (ACTION_EDIT_FOLDER.equals(action)) {
                isAdd = false;
            }
            entity = BookmarkManager.INSTANCE.getBookmarkById(mSession,
                    intent.getLongExtra(EXTRA_INTENT_FOLDER, -1));
            if (entity != null)
                entity.setTag(intent.getStringExtra(BookmarkEditorActivity.EXTRA_INTENT_PARENTTITLE));
        }
        return entity;
    }

    private void initView() {
        mTitlelayout = (TitleLayout) this.findViewById(R.id.title_bar);
        mTitlelayout.setTitle(co.android.lib.strongswan.R.string.new_favorites_folder);
        mTitlelayout.setTitleConfirm(R.drawable.abc_fav_save_d);
        mTitlelayout.setConfirmClickListener(this);
        mTitlelayout.setBackClickListener(this);

        mFolderName = (SpannableEditText) findViewById(R.id.fav_folder_name);
        mFolderName.setHint(co.android.lib.strongswan.R.string.bookmark_empty_hint);
        mFolderLocation = (TextView) findViewById(R.id.fav_location);
        mFolderLocation.setOnClickListener(this);
    }

    private boolean containIllegalChar(String name) {
        return isContainsNotCreateDirChar(name);
    }

    /**
     * Regex character class for the characters \ / : * ? " < > | that the name filter strips.
     */
    private static final String NOT_CREATE_DIR_CHARACTER = "[\\\\/:*?\"<>|]";
    private static final Pattern FILE_PATTERN = Pattern.compile(NOT_CREATE_DIR_CHARACTER);

    /**
     * Tests each character against the raw regex source text rather than the compiled pattern. The
     * brackets '[' and ']' therefore count as illegal too, so "a[b" and "x/y" both return true.
     */
    public static boolean isContainsNotCreateDirChar(String str) {
        boolean result = false;
        for (int index = 0; index < str.length(); index++) {
            if (NOT_CREATE_DIR_CHARACTER.contains(Character.toString(str.charAt(index)))) {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * Hides the keyboard, then opens the picker in select mode with the current parent
     * preselected. The folder's own row id is listed under extra_ignore_folder when it has one; an
     * unsaved new record has a null id.
     */
    private void selectFolder() {
        hideSoftKeyboard();
        Intent intent = new Intent(BookmarkFolderActivity.this, BookmarkMoveActivity.class);
        intent.setAction("action.type_select");
        intent.putExtra("default_checked",
                mRecordInfo.getParentId());
        ArrayList<Long> ignores = new ArrayList<Long>();
        if (mRecordInfo.getId() != null) {
            ignores.add(mRecordInfo.getId());
        }
        intent.putExtra("extra_ignore_folder", ignores);
        startActivityForResult(intent, CREATE_FOLDER_REQUEST_CODE_CHOOSE);
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mCxt.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mFolderName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mFolderName.clearFocus();
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mCxt.getSystemService(Context.INPUT_METHOD_SERVICE);
        mFolderName.requestFocus();
        // Toggles the keyboard instead of forcing it open, after focus has moved to the name
        // field.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_layout_confirm_icon_bg) {
            createNewFolder();
        } else if (id == R.id.fav_location) {
            selectFolder();
        } else if (id == R.id.title_layout_back_bg) {
            finish();
        }
    }

    /**
     * Removes every character matched by FILE_PATTERN, so "a/b" becomes "ab"; null in gives null
     * out.
     */
    public static String fileNameFilter(String name) {
        return name == null ? null : FILE_PATTERN.matcher(name).replaceAll("");
    }

    /**
     * 创建或修改收藏夹
     */
    private void createNewFolder() {
        // Any exception is only printed; the user sees no toast and the screen stays open.
        try {
            // Stays 0 when no toast should be shown.
            int resId = 0;
            String folderName = mFolderName.getText().toString().trim();
            if (TextUtils.isEmpty(folderName)) {
                ToastUtils.showMessageRes(mCxt, co.android.lib.strongswan.R.string.bookmark_empty_hint);
                return;
            }
            // Name checks run in order: empty, illegal characters, longer than 64 characters,
            // empty after filtering. Each failure shows its own toast and aborts.
            if (containIllegalChar(folderName)) {
                ToastUtils.showMessageRes(mCxt, co.android.lib.strongswan.R.string.bookmark_folder_name_illegal);
                return;
            }
            if (folderName != null && folderName.length() > 64) {
                ToastUtils.showMessageRes(mCxt, co.android.lib.strongswan.R.string.bookmark_folder_name_to_long);
                return;
            }
            if (TextUtils.isEmpty(fileNameFilter(folderName))) {
                ToastUtils.showMessageRes(mCxt, co.android.lib.strongswan.R.string.bookmark_folder_name_illegal);
                return;
            }

            // Depth is checked last, so name errors are reported first. The message depends on the
            // mode.
            if (checkFolderLevel(mRecordInfo)) {
                if (isAdd) {
                    ToastUtils.showMessageRes(mCxt, co.android.lib.strongswan.R.string.bookmark_folder_level_limit);
                } else {
                    ToastUtils.showMessageRes(mCxt,
                            co.android.lib.strongswan.R.string.bookmark_folder_edit_or_move_level_limit);
                }
                return;
            }
            // Uses the picked folder's randomId if there is one, else the record's current
            // parentId.
            long parentId =
                    mModifyParentId == null ? mRecordInfo.getParentId() : mModifyParentId.longValue();

            int saveFolderResult = -1;
            saveFolderResult = isAdd ? BookmarkManager.INSTANCE.createNewFolder(mSession, mRecordInfo,
                    folderName, parentId) : BookmarkManager.INSTANCE.updateFolder(mSession, mRecordInfo,
                    folderName, parentId);

            // 0 means the save failed, 1 means success, 2 means a folder with that name already
            // exists. Any other value leaves resId at 0, so no toast is shown.
            switch (saveFolderResult) {
                case 0:
                    resId = co.android.lib.strongswan.R.string.bookmark_folder_save_failture;
                    break;
                case 1:
                    if (isAdd) {
                        resId = co.android.lib.strongswan.R.string.bookmark_fav_create_success;
                    } else {
                        resId = co.android.lib.strongswan.R.string.bookmark_edit_fav_folder_success;
                    }
                    // Callers receive result code 103 instead of RESULT_OK.
                    setResult(103);
                    finish();
                    break;
                case 2:
                    resId = co.android.lib.strongswan.R.string.bookmark_folder_has_exist;
                    break;
            }

            if (resId != 0) {
                ToastUtils.showMessageRes(mCxt, resId);
            }

            // Runs on every outcome that reaches here, including after finish() on success.
            hideSoftKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the resulting level would exceed 10. In add mode with no pick, a parent at
     * level 3 puts the new folder at 4. After a pick, mFolderLevel is used directly: a picker
     * level of 9 gives 10, which is allowed. In edit mode after a pick, the level is
     * mEditedFolderDepth plus mFolderLevel: 3 and 8 give 11, which overflows.
     */
    private boolean checkFolderLevel(Bookmark record) {
        if (isAdd) {
            if (mFolderLevel != 0) {
                return isLevelOverflow(mFolderLevel);
            } else {
                int parentLevel = getParentLevel((int) record.getParentId());
                return isLevelOverflow(parentLevel + 1);
            }
        } else {
            if (mEditedFolderDepth != -1 && mFolderLevel != 0) {
                // The -1 and +1 cancel, so this tests mEditedFolderDepth + mFolderLevel.
                return isLevelOverflow(mEditedFolderDepth + mFolderLevel - 1 + 1);
            } else {
                int parentLevel = getParentLevel((int) record.getParentId());
                return isLevelOverflow(parentLevel + 1);
            }
        }
    }

    /**
     * Root (0) is level 0 and skips the query; any other id asks BookmarkManager for that folder's
     * level.
     */
    private int getParentLevel(int parentId) {
        if (parentId == 0) {
            return 0;
        }
        int count = BookmarkManager.INSTANCE.queryInfoParentLevel(mSession, parentId);
        return count;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CREATE_FOLDER_REQUEST_CODE_CHOOSE) {
            if (data == null) {
                return;
            }
            // A missing extra gives -1. If no live folder matches, nothing changes here, unlike
            // the editor screen, which falls back to the root.
            long parentId = data.getLongExtra(EXTRA_RESULT_KEY, -1);
            Bookmark parentFolder = (Bookmark) mSession.getBookmarkDao().queryBuilder()
                    .where(BookmarkDao.QueryProperties.INSTANCE.getRandomId().eq(parentId))
                    .where(BookmarkDao.QueryProperties.INSTANCE.getIsFolder().eq(true))
                    .where(BookmarkDao.QueryProperties.INSTANCE.getOperation().notEq(Kind.Primary.PRIMARY.getId()))
                    .unique();
            if (parentFolder != null) {
                mRecordInfo.setTag(parentFolder.getTitle());
                mModifyParentId = parentFolder.getRandomId();
                mFolderLocation.setText(!TextUtils.isEmpty(mRecordInfo.getTag()) ? mRecordInfo.getTag()
                        : getResources().getString(co.android.lib.strongswan.R.string.bookmark_empty_folder));
                // The picked folder's level plus one is the level the folder would occupy.
                mFolderLevel =
                        data.getIntExtra("selected_folder_level", 0) + 1;

                // Only warns at pick time; the pick is still stored, and checkFolderLevel blocks
                // the save later.
                if (!isAdd) {
                    mEditedFolderDepth =
                            data.getIntExtra("edited_folder_level", 0);
                    if (isLevelOverflow((mEditedFolderDepth + mFolderLevel - 1) + 1)) {
                        ToastUtils.showMessageRes(mCxt, co.android.lib.strongswan.R.string.bookmark_folder_edit_or_move_level_limit);
                    }
                } else {
                    if (isLevelOverflow(mFolderLevel)) {
                        ToastUtils.showMessageRes(mCxt, co.android.lib.strongswan.R.string.bookmark_folder_level_limit);
                    }
                }
            }
        }
    }

    /**
     * The limit is inclusive: level 10 is allowed and 11 overflows.
     */
    private boolean isLevelOverflow(int level) {
        if (level > 10) {
            return true;
        }
        return false;
    }
}

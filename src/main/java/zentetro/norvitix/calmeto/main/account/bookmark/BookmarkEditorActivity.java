/*
 * Screen that edits an existing bookmark's title, URL and parent folder. onCreate loads the record
 * named by the id extra from the shared DAO session and finishes at once if none is found;
 * otherwise it fills both fields and shows the current parent folder's title. Tapping the location
 * opens BookmarkMoveActivity, and onActivityResult keeps the picked folder in mModifyParentId
 * until save. The finish icon validates the input and saves through
 * BookmarkManager.updateBookmark. The delete icon marks the record with the PRIMARY operation,
 * which the folder lookups here filter out, and writes it back with insertOrReplace instead of
 * removing the row.
 */
package zentetro.norvitix.calmeto.main.account.bookmark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sysatro.async.BusyManager;

import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.Bookmark;
import zentetro.norvitix.video.dao.gen.BookmarkDao;
import zentetro.norvitix.video.dao.gen.BrowserDaoSession;
import zentetro.norvitix.video.dao.gen.Kind;
import zentetro.norvitix.video.logging.KeyboardUtils;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.TxActivity;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.UrlUtils;
import zentetro.norvitix.video.downloader.ui.SpannableEditText;
import zentetro.norvitix.video.downloader.ui.TitleLayout;
import zentetro.norvitix.video.downloader.ui.ToastUtils;

import java.util.regex.Pattern;

public class BookmarkEditorActivity extends TxActivity {
	/**
	 * Intent extra keys; this screen itself reads only the id and parent-title keys.
	 */
	public static final String EXTRA_INTENT_ID = "record_id";
	public static final String EXTRA_INTENT_PARENTID = "record_parentId";
	public static final String EXTRA_INTENT_TITLE = "record_title";
	public static final String EXTRA_INTENT_URL = "record_url";
	public static final String EXTRA_INTENT_PARENTTITLE = "record_parent_title";
	public static final String EDIT_FAV_ITEM_ACTION = "edit_fav_item_action";
	/**
	 * Bookmark being edited. It is loaded in onCreate and changed in place by the delete,
	 * folder-pick and save paths.
	 */
	private Bookmark recordInfo;
	private SpannableEditText titleEt;
	private SpannableEditText urlEt;
	private TitleLayout mTitleLayout;
	private TextView mSelectLocation;
	private static final int REQUEST_CODE_CHOOSE_FOLDER = 101;

	/**
	 * Parent folder chosen in the picker, or null to keep the record's current parent; it is
	 * applied only when updateBookmarksItem saves.
	 */
	private Long mModifyParentId = null;

	private BrowserDaoSession mSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark_edit);

		mTitleLayout = (TitleLayout) this.findViewById(R.id.title_bar);
		mTitleLayout.setTitle(co.android.lib.strongswan.R.string.bookmark_modify);
		mTitleLayout.setTitleConfirm(R.drawable.abc_common_del_d);
		mTitleLayout.setConfirmMoreClickListener(onClickListener);
		mTitleLayout.setTitleConfirmMore(R.drawable.abc_common_finish_d);
		mTitleLayout.setConfirmClickListener(onClickListener);
		mTitleLayout.setBackClickListener(onClickListener);

		titleEt = (SpannableEditText) this.findViewById(R.id.add_fav_title);
		titleEt.setHint(co.android.lib.strongswan.R.string.bookmark_empty_hint);
		urlEt = (SpannableEditText) this.findViewById(R.id.add_fav_url);
		urlEt.setHint(co.android.lib.strongswan.R.string.bookmark_empty_hint);

		Intent intent = getIntent();
		// Defaults to -1 when the extra is absent; if the lookup then returns null, the activity
		// finishes below.
		long recordId = intent.getLongExtra(EXTRA_INTENT_ID, -1l);

		mSession = DaoManager.INSTANCE.getSession();
		recordInfo = BookmarkManager.INSTANCE.getBookmarkById(mSession, recordId);

		// Stops before the fields are filled, because the rest of onCreate reads recordInfo.
		if (recordInfo == null) {
			finish();
			return;
		}

		// The tag carries the parent folder's display title, which the caller passes as an extra.
		recordInfo.setTag(intent.getStringExtra(EXTRA_INTENT_PARENTTITLE));

		titleEt.setText(recordInfo.getTitle());
		// Places the cursor at the end of the text, which assumes the stored title and URL are
		// non-null.
		titleEt.setSelection(recordInfo.getTitle().length());
		urlEt.setText(recordInfo.getUrl());
		urlEt.setSelection(recordInfo.getUrl().length());

		titleEt.setEnabled(true);
		urlEt.setEnabled(true);

		BusyManager.instance.postRunnableDelayed(new Runnable() {
			@Override
			public void run() {
				titleEt.requestFocus();
				KeyboardUtils.showKeyboard(titleEt.getContext(), titleEt);
			}
		}, 300);

		mSelectLocation = (TextView) findViewById(R.id.fav_location);

		// Falls back to the empty-folder label when there is no parent folder or its title is
		// empty.
		Bookmark parent = BookmarkManager.INSTANCE.getBookmarkParentFolderById(mSession,recordInfo.getParentId());
		if (parent != null && !TextUtils.isEmpty(parent.getTitle())) {
			mSelectLocation.setText(parent.getTitle());
		} else {
			mSelectLocation.setText(getResources().getString(co.android.lib.strongswan.R.string.bookmark_empty_folder));
		}
		mSelectLocation.setOnClickListener(onClickListener);

		// Moves focus by hand between the two fields on touch. Returning false leaves the event
		// unconsumed, so the EditText still handles the touch itself, for example to place the
		// cursor.
		urlEt.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				titleEt.clearFocus();
				urlEt.setFocusable(true);
				urlEt.setFocusableInTouchMode(true);
				urlEt.requestFocus();
				urlEt.requestFocusFromTouch();
				KeyboardUtils.showKeyboard(urlEt.getContext(), urlEt);
				return false;
			}
		});

		titleEt.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				urlEt.clearFocus();
				titleEt.setFocusable(true);
				titleEt.setFocusableInTouchMode(true);
				titleEt.requestFocus();
				titleEt.requestFocusFromTouch();
				KeyboardUtils.showKeyboard(titleEt.getContext(), titleEt);
				return false;
			}
		});

	}

	/**
	 * Shared by the title bar's back, confirm and confirm-more slots and by the location row.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.title_layout_back_bg:
					finish();
					break;
				// The "more" slot shows the finish icon set in onCreate, so it saves; the plain
				// confirm slot shows the delete icon.
				case R.id.title_layout_confirm_icon_more_bg:
					updateBookmarksItem();
					break;
				// Soft delete: the row is kept with its operation set to PRIMARY. RESULT_OK and
				// finish happen even when insertOrReplace returns 0; only the toast depends on the
				// count.
				case R.id.title_layout_confirm_icon_bg:// 删除
					recordInfo.setOperation(Kind.Primary.PRIMARY);
					long count = mSession.getBookmarkDao().insertOrReplace(recordInfo);
					if (count != 0) {
						ToastUtils.showMessage(BookmarkEditorActivity.this, "删除成功");
					}
					setResult(Activity.RESULT_OK);
					finish();
					break;
				case R.id.fav_location:
					Intent intent = new Intent(BookmarkEditorActivity.this, BookmarkMoveActivity.class);
					intent.setAction("action.type_select");
					intent.putExtra("default_checked", (int) recordInfo.getParentId());
					startActivityForResult(intent, REQUEST_CODE_CHOOSE_FOLDER);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHOOSE_FOLDER) {
			if (data == null) {
				return;
			}
			// 0 means no folder came back. In that case no lookup is made, and the else branch
			// below moves the record to the root.
			long parentId = data.getLongExtra(BookmarkFolderActivity.EXTRA_RESULT_KEY, 0);
			Bookmark parentFolder = null;
			if (parentId != 0) {
				// Finds a live folder by its randomId: it must be a folder whose operation is not
				// PRIMARY. unique() yields the single match, or null when none exists.
				parentFolder = (Bookmark) mSession.getBookmarkDao().queryBuilder()
						.where( BookmarkDao.QueryProperties.INSTANCE.getRandomId().eq(parentId) )
						.where( BookmarkDao.QueryProperties.INSTANCE.getIsFolder().eq(true) )
						.where( BookmarkDao.QueryProperties.INSTANCE.getOperation().notEq(Kind.Primary.PRIMARY.getId()) )
						.unique();
			}
			if (parentFolder != null) {
				recordInfo.setTag(parentFolder.getTitle());
				// Stores the folder's randomId as the pending parent; the record's own parentId is
				// left unchanged until save.
				mModifyParentId = parentFolder.getRandomId();
				mSelectLocation.setText(!TextUtils.isEmpty(recordInfo.getTag()) ? recordInfo.getTag() : getResources().getString(co.android.lib.strongswan.R.string.bookmark_empty_folder));
			} else {
				// Any pick that does not resolve to a folder means root: parentId 0 is written
				// into the record right away, and mModifyParentId is cleared so that save uses
				// that 0.
				recordInfo.setParentId(0);
				mModifyParentId = null;
				recordInfo.setTag(getString(co.android.lib.strongswan.R.string.bookmark_empty_folder));
				mSelectLocation.setText(getString(co.android.lib.strongswan.R.string.bookmark_empty_folder));
			}
		}
	}


  /**
   * The whole string must have at least one character, a dot, then at least one more: "a.b" passes
   * and "localhost" fails.
   */
  private static final String URL_REG = ".+\\..+";
  private static final Pattern URL_PATTERN = Pattern.compile(URL_REG);

  /**
   * Accepts a string that UrlUtils treats as either a valid URL or an FTP URL.
   */
  private boolean isValidAddedUrl(String url) {
    return UrlUtils.isValidUrl(url) || UrlUtils.isFtpUrl(url);
  }

	/**
	 * Checks run in this order: title, URL, new-tab URL, dot pattern, then scheme. Any failure
	 * shows a toast and returns without saving, leaving the screen open.
	 */
	private void updateBookmarksItem() {
		String title = titleEt.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			ToastUtils.showMessageRes(BookmarkEditorActivity.this, co.android.lib.strongswan.R.string.bookmark_title_can_not_null);
			return;
		}
		String url = urlEt.getText().toString().trim();
		if (TextUtils.isEmpty(url)) {
			ToastUtils.showMessageRes(BookmarkEditorActivity.this, co.android.lib.strongswan.R.string.bookmark_url_can_not_null);
			return;
		}
		if (BrowserHelper.INSTANCE.isNewTabUrl(url)) {
			ToastUtils.showMessageRes(BookmarkEditorActivity.this, co.android.lib.strongswan.R.string.bookmark_can_not_save);
			return;
		}

		if (!URL_PATTERN.matcher(url).matches()) {
			ToastUtils.showMessageRes(BookmarkEditorActivity.this, co.android.lib.strongswan.R.string.bookmark_url_not_true);
			return;
		}

    if (!isValidAddedUrl(url)) {
      url = "http://" + url;
      if (!isValidAddedUrl(url)) {
        ToastUtils.showMessageRes(BookmarkEditorActivity.this, co.android.lib.strongswan.R.string.bookmark_url_not_true);
        return;
      }
    }

		// Uses the picked folder if there is one, else the record's parentId, which
		// onActivityResult may already have set to 0.
		long parentId = mModifyParentId == null ? recordInfo.getParentId() : mModifyParentId.longValue();
		long result = BookmarkManager.INSTANCE.updateBookmark(mSession, recordInfo, url, title, parentId);

		int resId = co.android.lib.strongswan.R.string.bookmark_edit_success;
		// A 0 from updateBookmark is reported as failure, but the screen still closes with
		// RESULT_OK.
		if (result == 0) {
			resId = co.android.lib.strongswan.R.string.bookmark_edit_fail;
		}
		ToastUtils.showMessageRes(BookmarkEditorActivity.this, resId);

		// Disables both fields before the activity finishes.
		setEditTextUnEnable();

		setResult(Activity.RESULT_OK);
		finish();
	}

	public void setEditTextUnEnable() {
		titleEt.setEnabled(false);
		urlEt.setEnabled(false);
	}
}

/*
 * Shows the downloads marked private in a list, with a storage summary and a toolbar that switches
 * between a normal mode and a multi-select edit mode. The private list arrives through the
 * download facade's live data and is copied into allItems, which the adapter displays. The adapter
 * calls back into this activity for selection changes, row clicks and row popup menus.
 * selectedItems is the shared selection: select-all and single toggles rebuild it, and it is
 * cleared whenever edit mode ends. needPasswordCheck is cleared just before this screen launches
 * its own password, player or viewer screens, so that onRestart sends the user to the password
 * screen only after they left some other way.
 */
package zentetro.norvitix.calmeto.main.myfile.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.common.unit.AppStateChecker;
import com.google.android.material.textfield.TextInputEditText;

import zentetro.norvitix.calmeto.main.details.VideoDetailsActiv;
import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.myfile.MyFileUtils;
import zentetro.norvitix.calmeto.main.try_.ShareHelper;
import zentetro.norvitix.calmeto.main.start.BaseActivity;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.view.password.NotFileDialog;
import zentetro.norvitix.calmeto.main.view.password.PrivacyNoticeDialog;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.DownloadFacade;
import zentetro.norvitix.video.downloader.download.DownloadUtils;
import zentetro.norvitix.video.downloader.download.FileListLoader;
import zentetro.norvitix.video.downloader.download.ui.model.DownloadViewModel;
import zentetro.norvitix.video.downloader.music.PlaylistManager;
import zentetro.norvitix.video.logging.KeyboardUtils;
import zentetro.norvitix.calmeto.main.language.CacheUtils;
import zentetro.norvitix.video.logging.SystemBarHelper;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PrivacyFileActivity extends BaseActivity
    implements View.OnClickListener, Toolbar.OnMenuItemClickListener, PrivacyItemListener {

  private Toolbar toolbar;
  private RecyclerView recyclerView;
  private PrivacyFileAdapter adapter;
  private RelativeLayout storageLayout;
  private TextView storageText;
  private ImageView storageImage;

  private int selectedCount = 0;
  private boolean allSelected = false;
  private boolean editMode;
  /**
   * True unless this screen has just started one of its own follow-up screens. onRestart consumes
   * a false value by setting it back to true, so each skip covers one return only.
   */
  private boolean needPasswordCheck = true;

  /**
   * Copy of the latest private list. Select-all fills the selection from it, and the all-selected
   * test compares sizes against it.
   */
  private List<DownloadItemData> allItems = new ArrayList<>();
  /**
   * Items ticked in edit mode, kept free of duplicates by onItemSelectChanged. It is passed to the
   * adapter after every bulk change so that the rows reflect it.
   */
  private List<DownloadItemData> selectedItems = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_privacy_file);
    SystemBarHelper.INSTANCE.makeStatusBarTransparent(getWindow());

    toolbar = findViewById(R.id.privacy_file_toolbar);
    // The status bar was made transparent just above, so the toolbar is stretched by the status
    // bar height on top of its 56dp bar. For example, a 63px status bar plus 56dp at 3x density
    // (168px) gives 231px.
    toolbar.getLayoutParams().height =
        SystemBarHelper.INSTANCE.getStatusBarHeight(this) + AppStateChecker.dp2px(this, 56.0F);

    recyclerView = findViewById(R.id.privacy_file_rcy);
    storageLayout = findViewById(R.id.privacy_file_storage_layout);
    storageText = findViewById(R.id.privacy_file_storage);
    storageImage = findViewById(R.id.privacy_file_storage_img);
    adapter = new PrivacyFileAdapter(PrivacyFileActivity.this);

    // Asks the facade to load its list for every download status before initView subscribes to the
    // private live data.
    DownloadFacade.holder.get().loadList(DownloadFacade.DownloadTab.DownloadStatusType.ALL);
    initView();
  }

  private void initView() {
    // Each emission replaces the displayed list. Observing with the activity as owner stops
    // delivery once the activity is destroyed.
    DownloadFacade.holder
        .get()
        .getPrivateLiveData()
        .observe(
            this,
            list -> {
              updateItems(list);
            });

    // Starts in normal mode, which inflates the normal toolbar menu and tells the adapter that
    // edit mode is off.
    setEditMode(false);
    recyclerView.setAdapter(adapter);
    loadStorageInfo();
    toolbar.setNavigationOnClickListener(this);
    toolbar.setOnMenuItemClickListener(this);
    adapter.setListener(this);

    storageImage.setOnClickListener(v -> hideStorageLayout(v));
  }

  /**
   * A null list is ignored and the last shown list stays. Otherwise allItems is refilled in place,
   * so the field keeps its one list object.
   */
  private void updateItems(List list) {
    if (list != null) {
      allItems.clear();
      allItems.addAll(list);
      adapter.setItems(allItems);
    }
  }

  private void hideStorageLayout(View view) {
    storageLayout.setVisibility(View.GONE);
  }

  public void loadStorageInfo() {
    FileListLoader.getInstance()
        .requestList(
            list -> {
              updateStorageText(list);
            });
  }

  /**
   * Sums over every storage entry: totalSpace adds each entry's total, and redirectSpace adds each
   * entry's free part (total minus used). For entries of 64GB with 20GB used and 32GB with 10GB
   * used, this gives 96GB total and 66GB free. Null entries are skipped, and a null list shows
   * zero for both.
   */
  private void updateStorageText(ArrayList list) {
    long totalSpace = 0;
    long redirectSpace = 0;
    if (list != null) {
      for (Object o : list) {
        DownloadUtils.DownloadInfo info = (DownloadUtils.DownloadInfo) o;
        if (info == null) continue;
        totalSpace += info.totalSpace;
        redirectSpace += info.totalSpace - info.usedSpace;
      }
    }

    String totalSize = CacheUtils.formatSize(totalSpace);
    String redirectSize = CacheUtils.formatSize(redirectSpace);
    // The format string takes the free size first and the total size second.
    storageText.setText(
        String.format(
            ResourceStrings.getResourceString(
                co.android.lib.strongswan.R.string.privacy_file_storage),
            redirectSize,
            totalSize));
  }

  @Override
  public void onClick(View v) {
    // In edit mode the navigation button leaves edit mode after a 300ms delay instead of closing
    // the screen.
    if (editMode) {
      v.postDelayed(() -> exitEditMode(), 300);
    } else {
      finish();
    }
  }

  /**
   * Resets the selection state to match normal mode. setEditMode rebuilds the toolbar before the
   * adapter is handed the emptied list.
   */
  private void exitEditMode() {
    allSelected = false;
    setEditMode(false);
    selectedItems.clear();
    adapter.updateSelected(selectedItems);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.privacy_select_all:
        // Each tap flips between selecting every item in allItems and selecting none.
        // selectedItems is refilled rather than reassigned, because it is the list passed to the
        // adapter.
        allSelected = !allSelected;
        if (allItems != null) {
          if (allSelected) {
            selectedItems.clear();
            selectedItems.addAll(allItems);
          } else {
            selectedItems.clear();
          }
          adapter.updateSelected(selectedItems);
        }
        return true;
      case R.id.privacy_delete_select:
        {
          // Bulk removal from the private folder: each selected item has its private status set to
          // false through the facade, then edit mode ends and the selection is cleared. Unlike the
          // single-item remove, no row is removed from the adapter here.
          Iterator<DownloadItemData> iterator = selectedItems.iterator();
          while (iterator.hasNext()) {
            DownloadItemData d = iterator.next();
            DownloadFacade.holder.get().setPrivateStatus(d, false);
          }
          allSelected = false;
          setEditMode(false);
          selectedItems.clear();
          adapter.updateSelected(selectedItems);
        }
        return true;
      case R.id.privacy_edit_more:
        setEditMode(true);
        return true;
      case R.id.privacy_change:
        {
          // Cleared first so that returning from the password screen started here does not trigger
          // the password prompt in onRestart.
          needPasswordCheck = false;
          Intent intent =
              PrivacyPassActivity.createIntent(PrivacyFileActivity.this, true, true);
          startActivity(intent);
          return true;
        }
        case R.id.private_notice:
            showNoticeDialog();
            return true;
      default:
        return false;
    }
  }

  private static void doNothing() {}

  private void showNoticeDialog() {
      PrivacyNoticeDialog noticeDialog = new PrivacyNoticeDialog(this);
      // The notice dialog takes a listener, but its confirmation needs no action here.
      noticeDialog.setListener(() -> doNothing());
      noticeDialog.show();
  }


  /**
   * Clears and re-inflates the toolbar menu on every call, so each switch shows only the menu of
   * the new mode. Every findItem below looks up an id in the menu just inflated.
   */
  private void setEditMode(boolean editMode) {
    this.editMode = editMode;
    if (toolbar.getMenu() != null) {
      toolbar.getMenu().clear();
    }

    adapter.setEditMode(editMode);

    if (editMode) {
      toolbar.setNavigationIcon(R.drawable.ic_close_white);
      toolbar
          .getNavigationIcon()
          .setTint(getResources().getColor(co.android.lib.strongswan.R.color.white));

      // onItemSelectChanged later rewrites this title with selectedItems.size() as items are
      // ticked.
      toolbar.setTitle(
          String.format(
              ResourceStrings.getResourceString(
                  co.android.lib.strongswan.R.string.my_file_fragment_title_edit),
              Integer.valueOf(selectedCount)));
      toolbar.setTitleTextColor(getResources().getColor(co.android.lib.strongswan.R.color.white));

      toolbar.inflateMenu(R.menu.privacy_edit_menu);
      toolbar
          .getMenu()
          .findItem(R.id.privacy_select_all)
          .getIcon()
          .setTint(getResources().getColor(co.android.lib.strongswan.R.color.white));
      toolbar
          .getMenu()
          .findItem(R.id.privacy_delete_select)
          .getIcon()
          .setTint(getResources().getColor(co.android.lib.strongswan.R.color.white));

    } else {
      toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
      toolbar.getNavigationIcon().setTint(-1);

      toolbar.setTitle(co.android.lib.strongswan.R.string.privacy_file_title);
      toolbar.setTitleTextColor(getResources().getColor(co.android.lib.strongswan.R.color.white));

      toolbar.inflateMenu(R.menu.privacy_normal_menu);
      toolbar
          .getMenu()
          .findItem(R.id.private_notice)
          .getIcon()
          .setTint(getResources().getColor(co.android.lib.strongswan.R.color.white));
      toolbar
          .getMenu()
          .findItem(R.id.privacy_edit_more)
          .getIcon()
          .setTint(getResources().getColor(co.android.lib.strongswan.R.color.white));
      toolbar
          .getMenu()
          .findItem(R.id.privacy_change)
          .getIcon()
          .setTint(getResources().getColor(co.android.lib.strongswan.R.color.white));
    }
  }

  @Override
  public void showItemMenu(PopupMenu popMenu, DownloadItemData data, int position) {
    // Only attaches the click handler; the data and position are captured for when an entry is
    // chosen.
    popMenu.setOnMenuItemClickListener(item -> onItemMenuClick(data, position, item));
  }

  /**
   * Handles one popup entry and returns false for every entry.
   */
  private boolean onItemMenuClick(DownloadItemData data, int position, MenuItem item) {
    switch (item.getItemId()) {
      case R.id.private_item_jump:
        {
          String url = data.getSrcUrl();
          if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("https://www.youtube.com/watch?v=")) {
              int index = url.lastIndexOf("watch?v=");
              String vId = url.substring(index + 8);
              PlaylistManager.INSTANCE.clearPlaylist();
              VideoDetailsActiv.startVideoDetails(this, null, vId, "", data.getCover(), "");
            } else {
              BrowserHelper.INSTANCE.openUrl(this, url);
            }
          }
        }
        break;
      case R.id.private_item_remove:
        // Clears the item's private status and drops its row at the given position straight away.
        DownloadFacade.holder.get().setPrivateStatus(data, false);
        adapter.removeItem(position);
        break;
      case R.id.private_item_rename:
        {
          // No callback is passed from this list, so a successful rename only shows the toast.
          showRenameDialog(this, data, null);
        }
        break;
      case R.id.private_item_share:
        {
          ShareHelper.getInstance().share(this, null, data);
        }
    }

    return false;
  }

  /**
   * The rename dialog of the private folder and the my-files lists; onRenamed, when given, runs on
   * the main thread after a rename that succeeded.
   */
  public static void showRenameDialog(Activity activity, DownloadItemData data, Runnable onRenamed) {
    // A one-element array, so the watcher and the save lambda can both update and read the current
    // name, since lambdas can only capture effectively final locals.
    String[] title = {data.getTitle() != null ? data.getTitle() : ""};
    Dialog dialog = new Dialog(activity, R.style.dialog);
    // Back presses and outside taps do not close it, so the dialog closes only through cancel or a
    // save that passes every check.
    dialog.setCancelable(false);

    View contentview = activity.getLayoutInflater().inflate(R.layout.dialog_rename, null);
    dialog.setContentView(contentview);
    TextInputEditText editText = contentview.findViewById(R.id.rename_edit_filed);
    TextView cancelText = contentview.findViewById(R.id.rename_cancel);
    TextView saveText = contentview.findViewById(R.id.rename_save);
    ImageView clearText = contentview.findViewById(R.id.clear_name);

    // The field shows the name without its extension. The watcher is attached after this setText,
    // so title[0] follows only the user's own edits.
    editText.setText(MyFileUtils.stripExtension(title[0]));
    editText.selectAll();
    editText.requestFocus();
    editText.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            title[0] = s.toString();
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });

    clearText.setOnClickListener((view) -> clearName(editText, view));
    cancelText.setOnClickListener((view) -> cancelRename(editText, dialog, view));
    saveText.setOnClickListener(
        (view) -> confirmRename(activity, title, data, editText, dialog, onRenamed));

    Window window = dialog.getWindow();
    if (window != null) {
      // Asks for the keyboard to show when the dialog window opens, with the field already focused
      // and its text selected.
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    dialog.show();
  }

  private static void clearName(TextInputEditText editText, View view) {
    editText.setText("");
  }

  private static void cancelRename(TextInputEditText editText, Dialog dialog, View view) {
    KeyboardUtils.hideKeyboard(editText);
    dialog.cancel();
  }

  private static void confirmRename(
      Activity activity,
      String[] title,
      DownloadItemData data,
      TextInputEditText editText,
      Dialog dialog,
      Runnable onRenamed) {
    // The checks run in order, and the first failure shows its toast while the dialog stays open:
    // an empty name gives 400, bad characters 403, too long 402, and a name already taken in the
    // parent folder 401.
    String text = title[0];
    if (MyFileUtils.isEmptyName(text)) {
      Toast.makeText(activity, co.android.lib.strongswan.R.string.rename_failed_400, Toast.LENGTH_SHORT)
          .show();
    } else if (!MyFileUtils.isValidChars(text)) {
      Toast.makeText(activity, co.android.lib.strongswan.R.string.rename_failed_403, Toast.LENGTH_SHORT)
          .show();
    } else if (!MyFileUtils.isValidLength(text)) {
      Toast.makeText(activity, co.android.lib.strongswan.R.string.rename_failed_402, Toast.LENGTH_SHORT)
          .show();
    } else {
      // Keep the original file extension; the edited text is the whole base name
      text = text + MyFileUtils.getExtension(data.getTitle());

      // The existence check uses the full new name, extension included, inside the item's parent
      // folder.
      boolean isExists = MyFileUtils.exists(data.getParentFolder() + File.separator + text);
      if (isExists) {
        Toast.makeText(
                activity, co.android.lib.strongswan.R.string.rename_failed_401, Toast.LENGTH_SHORT)
            .show();
      } else {
        String name = text;
        // The result arrives later through the callback. The dialog is closed right after the
        // request, so the outcome is reported by toast only.
        DownloadFacade.holder
            .get()
            .renameItem(
                data,
                name,
                integer -> postRenameResult(activity, integer, onRenamed));
        KeyboardUtils.hideKeyboard(editText);
        dialog.dismiss();
      }
    }
  }

  private static Unit postRenameResult(Activity activity, Integer result, Runnable onRenamed) {
    // Posted through the activity, which puts the toast on the UI thread whatever thread the
    // callback runs on (the save button, which the closed dialog has detached, would never run it).
    activity.runOnUiThread(() -> showRenameResult(activity, result, onRenamed));
    return null;
  }

  private static void showRenameResult(Activity activity, Integer result, Runnable onRenamed) {
    Log.d("PrivacyFileActivity", "showRenameDialog: " + result);
    // 400 and 401 map to their failure toasts. Every other code shows the success toast and then
    // runs onRenamed when one was given.
    switch (result) {
      case 400:
        Toast.makeText(
                activity, co.android.lib.strongswan.R.string.rename_failed_400, Toast.LENGTH_SHORT)
            .show();
        return;
      case 401:
        Toast.makeText(
                activity, co.android.lib.strongswan.R.string.rename_failed_401, Toast.LENGTH_SHORT)
            .show();
        return;
      default:
        Toast.makeText(activity, co.android.lib.strongswan.R.string.rename_success, Toast.LENGTH_SHORT)
            .show();
        if (onRenamed != null) {
          onRenamed.run();
        }
    }
  }

  @Override
  public void onItemSelectChanged(boolean isSelected, DownloadItemData ditem) {
    // Adds the item only if it is absent, so repeated select events do not count it twice.
    // Deselection removes one match.
    if (isSelected) {
      if (!selectedItems.contains(ditem)) {
        selectedItems.add(ditem);
      }
    } else {
      selectedItems.remove(ditem);
    }

    toolbar.setTitle(
        String.format(
            ResourceStrings.getResourceString(
                co.android.lib.strongswan.R.string.my_file_fragment_title_edit),
            Integer.valueOf(selectedItems.size())));
    // All-selected holds when the counts match, for example 3 of 3 items. The icon is then
    // ic_select_all_normal, otherwise ic_select_all_pressed, and it is tinted white again.
    allSelected = selectedItems.size() == allItems.size();
    toolbar
        .getMenu()
        .findItem(R.id.privacy_select_all)
        .setIcon(
            allSelected ? R.drawable.ic_select_all_normal : R.drawable.ic_select_all_pressed);
    toolbar
        .getMenu()
        .findItem(R.id.privacy_select_all)
        .getIcon()
        .setTint(getResources().getColor(co.android.lib.strongswan.R.color.white));
  }

  @Override
  public void onItemClick(View view, DownloadItemData item, int position) {
    // Only taps on the row layout act; any other view reported by the adapter is ignored here.
    if (view.getId() == R.id.item_privacy_layout) {
      boolean existFile = (new File(item.getFileAbsName())).exists();
      // A missing file brings up the NotFileDialog, whose confirmation removes the row and deletes
      // the download through the facade.
      if (!existFile) {
        NotFileDialog notFileDialog = new NotFileDialog(this);
        notFileDialog.setListener(() -> deleteItem(position, item));
        notFileDialog.show();
      } else {
        // Cleared before either the player or an outside viewer starts, so coming back does not
        // ask for the password.
        needPasswordCheck = false;
        if (DownloadViewModel.INSTANCE.isVideoFile(item.getFileAbsName())) {
          // Defaults to vertical. It keeps that value if the file is gone or reading the metadata
          // throws, for example when a field is missing or is not a number.
          boolean isVerticalVideo = true;
          File file = new File(item.getFileAbsName());
          if (file.exists()) {
            MediaMetadataRetriever mediaMetadataRetriever = null;
            try {
              mediaMetadataRetriever = new MediaMetadataRetriever();
              mediaMetadataRetriever.setDataSource(file.getPath());
              String degreesStr =
                  mediaMetadataRetriever.extractMetadata(
                      MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
              String widthStr =
                  mediaMetadataRetriever.extractMetadata(
                      MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
              String heightStr =
                  mediaMetadataRetriever.extractMetadata(
                      MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

              // A rotated video swaps its stored width and height
              if (degreesStr.equals("90") || degreesStr.equals("270")) {
                // With rotation 90 and a stored 1920x1080 frame, 1920 >= 1080 makes it vertical.
                // With rotation 0 the same frame gives 1920 <= 1080, which is false, so it plays
                // as landscape. A square frame counts as vertical either way.
                isVerticalVideo = Integer.parseInt(widthStr) >= Integer.parseInt(heightStr);
              } else {
                isVerticalVideo = Integer.parseInt(widthStr) <= Integer.parseInt(heightStr);
              }
              mediaMetadataRetriever.release();

            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          VideoDetailsActiv.playDownloadItem(this, item, isVerticalVideo);
        } else {
          openFile(item);
        }
      }
    }
  }

  /**
   * Drops the row first, then deletes the download through the facade.
   */
  private void deleteItem(int position, DownloadItemData item) {
    adapter.removeItem(position);
    DownloadFacade.holder.get().deleteItem(item);
  }

  private void openFile(DownloadItemData item) {
    // Failures are only logged, for example when no app can open the type, and the password check
    // is armed again. The user gets no feedback.
    try {
      File file = new File(item.getFileAbsName());
      Uri uri = null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        uri =
            FileProvider.getUriForFile(
                DvbApplication.getContext(),
                "zentetro.norvitix.video.downloader.fileprovider",
                file);
      } else {
        uri = Uri.fromFile(file);
      }

      Intent intent = new Intent("android.intent.action.VIEW");
      // NEW_TASK is needed because the activity is started from the application context, not from
      // this activity. The read grant lets the receiving app open the content URI.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setDataAndType(uri, MyFileUtils.getMimeType(file.getPath()));
      DvbApplication.getContext().startActivity(intent);
    } catch (Exception ex) {
      // No outside screen opened, so the password check is armed again.
      needPasswordCheck = true;
      ex.printStackTrace();
    }
  }

  // Returning from outside the app asks for the password again
  @Override
  protected void onRestart() {
    super.onRestart();
    // A true flag means the user left for somewhere this screen did not start, so the password
    // screen opens and this screen finishes. Otherwise the one-time skip is used up.
    if (needPasswordCheck) {
      Intent intent = PrivacyPassActivity.createIntent(this, false, false);
      startActivity(intent);
      finish();
    } else {
      needPasswordCheck = true;
    }
  }
}

/*
 * Shows download records as list rows in one of two layouts, chosen once per adapter by itemType:
 * 1 builds finished-download rows (DownloadedHolder), any other value builds in-progress rows
 * (DownloadingHolder). setData and setSelected copy the caller's lists into the adapter's own
 * lists and redraw every row. Each holder reads editMode and selectedList when it binds, and its
 * checkbox handler changes selectedList directly. User actions go to the single
 * DownloadItemMenuListener set through setListener. The file kind reported by fileTypes decides
 * thumbnails, badges, durations and which popup entries appear.
 */
package zentetro.norvitix.calmeto.main.myfile.download.ui;

import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.syrenor.videoplayer.util.TimeFormatter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.common.unit.AnalyticsLogger;

import zentetro.norvitix.calmeto.main.myfile.MyFileHelper;
import zentetro.norvitix.calmeto.main.myfile.download.DownloadItemMenuListener;
import zentetro.norvitix.calmeto.main.start.binding.DownloadVideoItemAltBase;
import zentetro.norvitix.calmeto.main.start.binding.DownloadVideoItemBase;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.UrlUtils;
import zentetro.norvitix.calmeto.main.language.CacheUtils;

import com.jakewharton.rxbinding4.view.RxView;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import us.zaltemex.common.utils.AppPrefs;

public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /** Tells a file's kind (video, audio, picture) from its name. */
  private static final zentetro.norvitix.video.downloader.download.ui.model.DownloadViewModel fileTypes =
          zentetro.norvitix.video.downloader.download.ui.model.DownloadViewModel.instance;
  private int itemType; //1: downloaded; otherwise: downloading
  /**
   * Created from the first parent's context in onCreateViewHolder and reused for every later row.
   */
  private LayoutInflater layoutInflater;
  /**
   * Rows are drawn straight from this list. getDataList returns this same list object, so changes
   * made through it show only after a notify call.
   */
  private List<DownloadItemData> dataList = new ArrayList<>();
  /**
   * Records checked in edit mode. Lookups use contains and remove, so matching depends on
   * DownloadItemData's equals. Holders add and remove entries as checkboxes change, and
   * setEditMode(false) empties it.
   */
  private List<DownloadItemData> selectedList = new ArrayList<>();
  private DownloadItemMenuListener listener;
  /**
   * When true, rows hide the play/more button and show a checkbox, and a row tap toggles
   * selection. It is read at bind time, so a change appears only after the redraw in setEditMode.
   */
  private boolean editMode;

  public DownloadAdapter(int itemType) {
    this.itemType = itemType;
  }

  public void setListener(DownloadItemMenuListener listener) {
    this.listener = listener;
  }

  public List<DownloadItemData> getDataList() {
    return dataList;
  }

  /**
   * Replaces both lists by copying, so later changes to the caller's lists don't reach the
   * adapter. The selection is set before the data, then every row is redrawn. A null argument
   * makes addAll throw.
   */
  public void setData(List<DownloadItemData> dataList, List<DownloadItemData> selectedList) {
    this.selectedList.clear();
    this.selectedList.addAll(selectedList);
    this.dataList.clear();
    this.dataList.addAll(dataList);
    notifyDataSetChanged();
  }

  /**
   * Takes the given records as the whole selection and redraws every row so checkboxes and masks
   * match it.
   */
  public void setSelected(List<DownloadItemData> list) {
    selectedList.clear();
    selectedList.addAll(list);
    notifyDataSetChanged();
  }

  /**
   * Leaving edit mode drops the selection, so re-entering starts with nothing checked. The full
   * redraw updates every row's buttons and checkboxes.
   */
  public void setEditMode(boolean editMode) {
    this.editMode = editMode;
    if (!editMode) selectedList.clear();
    notifyDataSetChanged();
  }

  /**
   * Inflates and shows the popup anchored to the given view, then sets which entries are visible
   * from the adapter type and the record. Sharing is always hidden. Move to private appears only
   * for finished downloads. Go to website needs a non-empty source URL that UrlUtils accepts as a
   * web URL.
   */
  private PopupMenu createMoreMenu(View view, DownloadItemData data) {
    PopupMenu popup = new PopupMenu(view.getContext(), view);
    popup.getMenuInflater().inflate(R.menu.download_item_edit_menu, popup.getMenu());
    popup.show();
    popup.getMenu().findItem(R.id.share_file).setVisible(false);
    // Rename needs a finished download whose path is an existing regular file on disk. The check
    // runs each time the menu opens, so a file removed outside the app hides the entry.
    popup.getMenu().findItem(R.id.rename).setVisible(itemType == 1 && new File(data.getFileAbsName()).isFile());
    popup.getMenu().findItem(R.id.move_to_private).setVisible(itemType == 1);
    //获得是视频和音频的不显示 open with
    popup.getMenu().findItem(R.id.open_with).setVisible(itemType == 1 && !fileTypes.isVideo(data.getFileAbsName()) && !fileTypes.isMusic(data.getFileAbsName()));
    popup.getMenu().findItem(R.id.go_to_website).setVisible(!data.getSrcUrl().isEmpty() && UrlUtils.isWebUrl(data.getSrcUrl()));
    return popup;
  }

  /**
   * viewType is ignored: every row gets the layout chosen by itemType, inflated through data
   * binding and wrapped in the matching holder.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (layoutInflater == null) {
      layoutInflater = LayoutInflater.from(parent.getContext());
    }
    if (itemType == 1) {
      DownloadVideoItemBase binding = DataBindingUtil.inflate(
              layoutInflater, R.layout.rc_item_downloaded_n, parent, false);
      return new DownloadedHolder(binding);
    } else {
      DownloadVideoItemAltBase binding = DataBindingUtil.inflate(
              layoutInflater, R.layout.rc_item_downloading_n, parent, false);
      return new DownloadingHolder(binding);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Picks the branch by holder class rather than by itemType. Both branches bind the record at
    // this adapter position.
    if (holder instanceof DownloadingHolder) {
      DownloadingHolder downloadingHolder = (DownloadingHolder) holder;
      DownloadItemData item = dataList.get(position);
      downloadingHolder.bind(item);
    } else if (holder instanceof DownloadedHolder) {
      DownloadedHolder downloadedHolder = (DownloadedHolder) holder;
      DownloadItemData item = dataList.get(position);
      downloadedHolder.bind(item);
    }
  }

  @Override
  public int getItemCount() {
    return dataList.size();
  }

  /**
   * Row for an unfinished download: progress bar, byte counts, speed or status text, and a status
   * icon drawn on the more button.
   */
  class DownloadingHolder extends RecyclerView.ViewHolder {
    DownloadVideoItemAltBase binding;

    public DownloadingHolder(DownloadVideoItemAltBase binding) {
      super(binding.getRoot());
      this.binding = binding;
    }

    /**
     * Stores the row's layout position on the record, then gives the binding the record and this
     * holder's click handler.
     */
    void bind(DownloadItemData item) {
      item.setChildPosition(getLayoutPosition());
      binding.setItem(item);
      binding.setClickHandler(clickListener);
      binding.itemRoot.setOnLongClickListener(longClickListener);
      // Applies the binding now instead of on the next frame, so binding.getItem() and the bound
      // views are current for the manual setup below.
      binding.executePendingBindings();
      setupMoreClick();
      loadThumb(binding.videoThumb, item);
      setFormatIcon(binding.itemFormat, item.getFileAbsName());
      setDuration(binding.durationText, item);
      setProgressText(binding.formatText, item);
      setStatusIcon(binding.moreButton, item.getStatus());
      setStatusText(binding.sizeText, item);
      setProgress(item);
      // The more button is hidden in edit mode, and also while a running task has the merging
      // group status. setStatusText shows the merging text in that same case.
      binding.moreButton.setVisibility(!editMode && !(item.getStatus().equals(DownloadItemData.TaskStatus.RunningStatus.INSTANCE) && item.getGroupStatus() == DownloadItemData.TaskStatus.RunningMergeStatus.INSTANCE.getId()) ? View.VISIBLE : View.GONE);
      binding.playButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
      binding.selectBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
      // On a recycled row this holder's own checkChangeListener is still attached, so a state
      // change here runs it for the new record. The value equals contains(item), so the selection
      // list itself stays the same, but the external listener is still told.
      binding.selectBox.setChecked(selectedList.contains(item));
      binding.itemMask.setVisibility(editMode && selectedList.contains(item) ? View.VISIBLE : View.GONE);
      binding.selectBox.setOnCheckedChangeListener(checkChangeListener);
    }

    /**
     * Subscribes to taps on the play button and lets through only the first tap in any 300 ms
     * window, which keeps a double tap from opening two menus.
     */
    private void setupMoreClick() {
      RxView.clicks(binding.playButton)
              .throttleFirst(300, TimeUnit.MILLISECONDS)
              .subscribe(this::onMoreClicked);
    }

    /**
     * Opens the popup for the bound record, then logs an analytics event. The event's type is the
     * first match among video, music and picture, else others, and its source is downloads. A
     * listener then gets the menu to handle, plus a click reported on the play button. With no
     * listener the menu still shows, but nothing here handles its choices.
     */
    private void onMoreClicked(Unit click) throws Throwable {
      PopupMenu popup = createMoreMenu(binding.playButton, binding.getItem());

      DownloadItemData item = binding.getItem();
      final String sourceType = fileTypes.isVideo(item.getFileAbsName()) ? "video" : fileTypes.isMusic(item.getFileAbsName()) ? "music" : fileTypes.isPhoto(item.getFileAbsName()) ? "picture" : "others";
      Map<String, String> eventParams = new HashMap<>();
      eventParams.put("type", sourceType);
      eventParams.put("from", "downloads");
      AnalyticsLogger.logEventWithParams("dl_FileList_more_click", eventParams);

      if (listener != null) {
        listener.onMoreMenu(popup, binding.getItem());
        listener.onItemClick(binding.playButton, binding.getItem());
      }
    }

    /**
     * Keeps selectedList in step with the checkbox: checking adds the record once, unchecking
     * removes it. The mask overlay follows the state before the listener hears of the change.
     */
    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DownloadItemData item = binding.getItem();
        binding.itemMask.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        if (isChecked) {
          if (!selectedList.contains(item)) {
            selectedList.add(item);
          }
        } else {
          selectedList.remove(item);
        }
        if (listener != null) {
          listener.onItemChecked(isChecked, item);
        }
      }
    };

    /**
     * Handles taps routed from the layout by view id. On the row root or thumbnail in edit mode,
     * the tap flips the checkbox, which also runs checkChangeListener to update the selection and
     * mask, then reports the new state. Outside edit mode the tap reports a click. The action
     * button always reports a click.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DownloadItemData item;
        switch (v.getId()) {
          case R.id.download_root:
          case R.id.video_thumb:
            if (editMode) {
              item = binding.getItem();
              binding.selectBox.setChecked(!binding.selectBox.isChecked());
              if (listener != null) {
                listener.onItemChecked(binding.selectBox.isChecked(), item);
              }
            } else {
              item = binding.getItem();
              if (listener != null) {
                listener.onItemClick(v, item);
              }
            }
            break;
          case R.id.download_action:
            item = binding.getItem();
            if (listener != null) {
              listener.onItemClick(v, item);
            }
            break;
        }
      }
    };

    /**
     * Outside edit mode a long press is reported and consumed by returning true. In edit mode it
     * returns false, leaving the event unconsumed.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        DownloadItemData item = binding.getItem();
        if (!editMode) {
          if (listener != null) {
            listener.onItemLongClick(v, item);
          }
          return true;
        }
        return false;
      }
    };

    private void setProgress(DownloadItemData item) {
      binding.progressBar.setProgress(item.getProgress());
    }

    /**
     * Loads the cover URL when there is one, else the local file path, so Glide can draw the image
     * straight from the downloaded file. The placeholder for the file kind shows while loading.
     */
    private void loadThumb(ImageView imageView, DownloadItemData item) {
      String coverUrl = item.getCover();
      if (TextUtils.isEmpty(coverUrl)) {
        coverUrl = item.getFileAbsName();
      }
      int placeholder = fileTypes.isVideo(item.getFileAbsName()) ? R.drawable.placeholder_video_thumb : fileTypes.isMusic(item.getFileAbsName()) ? R.drawable.placeholder_audio_thumb : fileTypes.isPhoto(item.getFileAbsName()) ? R.drawable.placeholder_image_thumb : R.drawable.placeholder_file_thumb;
      RequestBuilder requestBuilder = (RequestBuilder) Glide.with(imageView.getContext())
              .load(coverUrl).placeholder(placeholder);
      requestBuilder.into(imageView);
    }

    /**
     * Videos get no badge. Other files get a music, image or generic page icon, tested in that
     * order.
     */
    private void setFormatIcon(ImageView imageView, String filePath) {
      if (fileTypes.isVideo(filePath)) {
        imageView.setVisibility(View.GONE);
      } else {
        imageView.setVisibility(View.VISIBLE);
        int iconId = fileTypes.isMusic(filePath) ? R.drawable.ic_music_note : fileTypes.isPhoto(filePath) ? R.drawable.ic_icon_img : R.drawable.ic_icon_page;
        RequestBuilder requestBuilder = Glide.with(imageView.getContext()).load(iconId);
        requestBuilder.into(imageView);
      }
    }

    /**
     * Shows the formatted duration only for video or audio with a positive duration. A photo, or a
     * video reporting 0, hides the text.
     */
    private void setDuration(TextView duration, DownloadItemData item) {
      int du = item.getDuration();
      if (fileTypes.isVideo(item.getFileAbsName()) || fileTypes.isMusic(item.getFileAbsName())) {
        if (du > 0) {
          if (duration.getVisibility() == View.GONE) {
            duration.setVisibility(View.VISIBLE);
          }
          duration.setText(TimeFormatter.formatTime(du));
        } else {
          duration.setVisibility(View.GONE);
        }
      } else {
        duration.setVisibility(View.GONE);
      }
    }

    /**
     * Shows downloaded bytes over total bytes. m3u8 entries show -- in place of the total.
     */
    private void setProgressText(TextView progressText, DownloadItemData item) {
      if (item.isM3u8()) {
        progressText.setText(String.format("%s/%s", CacheUtils.formatSize(item.getCurrentBytes()), "--"));
      } else {
        progressText.setText(String.format("%s/%s", CacheUtils.formatSize(item.getCurrentBytes()), CacheUtils.formatSize(item.getTotalBytes())));
      }
    }

    /**
     * Picks the text by task status. A running task shows its speed string, or connecting while
     * the speed is empty. The merging text replaces both while the group status equals the merge
     * status id.
     */
    private void setStatusText(TextView sizeText, DownloadItemData item) {
      if (item.getStatus().equals(DownloadItemData.TaskStatus.PendingStatus.INSTANCE)) {
        sizeText.setText(co.android.lib.strongswan.R.string.status_waiting);
      } else if (item.getStatus().equals(DownloadItemData.TaskStatus.PausedStatus.INSTANCE)) {
        sizeText.setText(co.android.lib.strongswan.R.string.status_pause);
      } else if (item.getStatus().equals(DownloadItemData.TaskStatus.FailedStatus.INSTANCE)) {
        sizeText.setText(co.android.lib.strongswan.R.string.status_failed);
      } else if (item.getStatus().equals(DownloadItemData.TaskStatus.RunningStatus.INSTANCE)) {
        if (item.getSpeed().isEmpty()) {
          sizeText.setText(co.android.lib.strongswan.R.string.status_connecting);
        } else {
          sizeText.setText(item.getSpeed());
        }
        if (item.getGroupStatus() == DownloadItemData.TaskStatus.RunningMergeStatus.INSTANCE.getId()) {
          sizeText.setText(co.android.lib.strongswan.R.string.status_merging);
        }
      }

    }

    /**
     * Running tasks get the pause icon, and every other status gets the download icon. All icons
     * are tinted black with alpha 0x8A, about 54% opacity.
     */
    private void setStatusIcon(ImageView imageView, DownloadItemData.TaskStatus status) {
      if (DownloadItemData.TaskStatus.RunningStatus.INSTANCE.equals(status)) {
        imageView.setImageResource(R.drawable.ic_pause_download);
      } else if (DownloadItemData.TaskStatus.FailedStatus.INSTANCE.equals(status)) {
        imageView.setImageResource(R.drawable.ic_get_app);
      } else if (DownloadItemData.TaskStatus.PausedStatus.INSTANCE.equals(status)) {
        imageView.setImageResource(R.drawable.ic_get_app);
      } else {
        imageView.setImageResource(R.drawable.ic_get_app);
      }
      imageView.setImageTintList(ColorStateList.valueOf(0x8A000000));
    }
  }

  /**
   * Row for a finished download: title, size and name text, a play overlay for videos, and a red
   * dot until the row is first tapped outside edit mode.
   */
  class DownloadedHolder extends RecyclerView.ViewHolder {
    DownloadVideoItemBase binding;

    public DownloadedHolder(DownloadVideoItemBase binding) {
      super(binding.getRoot());
      this.binding = binding;
    }

    /**
     * Same binding order as the downloading row: position, item and handler first, then an
     * immediate executePendingBindings before the manual view setup.
     */
    void bind(DownloadItemData item) {
      item.setChildPosition(getLayoutPosition());
      binding.setItem(item);
      binding.setClickHandler(clickListener);
      binding.itemRoot.setOnLongClickListener(longClickListener);
      binding.executePendingBindings();
      setupMoreClick();
      // The title goes through Html.fromHtml, so markup in it is rendered and entities are
      // decoded.
      binding.videoTitle.setText(Html.fromHtml(item.getTitle()));
      loadThumb(binding.videoThumb, item);
      updateVideoPlay(binding.videoPlay, item);
      setFormatIcon(binding.itemFormat, item.getFileAbsName());
      setDuration(binding.videoDuration, item);
      setSizeText(binding.videoSize, item);
      //设置红点显示与否
      boolean clicked = AppPrefs.getBoolean("mmkv_key_item_clicked" + item.getId(), false);
      binding.redDot.setVisibility(clicked ? View.GONE : View.VISIBLE);
      binding.playButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
      binding.selectBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
      // The checkbox is restored before the listener is attached on the next line. A recycled row
      // still carries this holder's listener, which sees the new record.
      binding.selectBox.setChecked(selectedList.contains(item));
      binding.selectBox.setOnCheckedChangeListener(checkChangeListener);
      binding.itemMask.setVisibility(editMode && selectedList.contains(item) ? View.VISIBLE : View.GONE);
    }

    /**
     * Throttles play-button taps to the first one in any 300 ms window before opening the popup.
     */
    private void setupMoreClick() {
      RxView.clicks(binding.playButton)
              .throttleFirst(300, TimeUnit.MILLISECONDS)
              .subscribe(this::onMoreClicked);
    }

    /**
     * Same flow as the downloading row: show the popup, log the file kind with source downloads,
     * then give the listener the menu and a play-button click.
     */
    private void onMoreClicked(Unit click) throws Throwable {
      PopupMenu popup = createMoreMenu(binding.playButton, binding.getItem());

      DownloadItemData item = binding.getItem();
      final String sourceType = fileTypes.isVideo(item.getFileAbsName()) ? "video" : fileTypes.isMusic(item.getFileAbsName()) ? "music" : fileTypes.isPhoto(item.getFileAbsName()) ? "picture" : "others";
      Map<String, String> eventParams = new HashMap<>();
      eventParams.put("type", sourceType);
      eventParams.put("from", "downloads");
      AnalyticsLogger.logEventWithParams("dl_FileList_more_click", eventParams);

      if (listener != null) {
        listener.onMoreMenu(popup, binding.getItem());
        listener.onItemClick(binding.playButton, binding.getItem());
      }
    }

    /**
     * Only the action button and row root are handled here. A root tap outside edit mode reports
     * the click, then saves the clicked flag for this id and hides the red dot without a redraw.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DownloadItemData item = binding.getItem();
        switch (v.getId()) {
          case R.id.download_action:
            if (listener != null) {
              listener.onItemClick(v, item);
            }
            break;
          case R.id.download_root:
            if (editMode) {
              binding.selectBox.setChecked(!binding.selectBox.isChecked());
              if (listener != null) {
                listener.onItemChecked(binding.selectBox.isChecked(), item);
              }
            } else {
              if (listener != null) {
                listener.onItemClick(v, item);
              }
              AppPrefs.putBoolean("mmkv_key_item_clicked" + item.getId(), true);
              binding.redDot.setVisibility(View.GONE);
            }
            break;
        }
      }
    };

    /**
     * Consumes the long press and reports it only outside edit mode. In edit mode it returns
     * false.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        DownloadItemData item = binding.getItem();
        if (!editMode) {
          if (listener != null) {
            listener.onItemLongClick(v, item);
          }
          return true;
        }
        return false;
      }
    };

    /**
     * Adds the checked record to selectedList once, removes it when unchecked, and toggles the
     * mask before notifying the listener.
     */
    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DownloadItemData item = binding.getItem();
        binding.itemMask.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        if (isChecked) {
          if (!selectedList.contains(item)) {
            selectedList.add(item);
          }
        } else {
          selectedList.remove(item);
        }
        if (listener != null) {
          listener.onItemChecked(isChecked, item);
        }
      }
    };

    /**
     * Uses the cover URL, or the local file path when the cover is empty, with a placeholder for
     * the file kind.
     */
    private void loadThumb(ImageView imageView, DownloadItemData item) {
      String coverUrl = item.getCover();
      if (TextUtils.isEmpty(coverUrl)) {
        coverUrl = item.getFileAbsName();
      }
      int placeholder = fileTypes.isVideo(item.getFileAbsName()) ? R.drawable.placeholder_video_thumb : fileTypes.isMusic(item.getFileAbsName()) ? R.drawable.placeholder_audio_thumb : fileTypes.isPhoto(item.getFileAbsName()) ? R.drawable.placeholder_image_thumb : R.drawable.placeholder_file_thumb;
      RequestBuilder requestBuilder = (RequestBuilder) Glide.with(imageView.getContext())
              .load(coverUrl).placeholder(placeholder);
      requestBuilder.into(imageView);
    }

    /**
     * The play overlay shows only for files fileTypes reports as video.
     */
    private void updateVideoPlay(ImageView imageView, DownloadItemData item) {
      if (fileTypes.isVideo(item.getFileAbsName())) {
        imageView.setVisibility(View.VISIBLE);
      } else {
        imageView.setVisibility(View.GONE);
      }
    }

    /**
     * Videos get no badge; otherwise music, image or generic icon, tested in that order.
     */
    private void setFormatIcon(ImageView imageView, String filePath) {
        if (fileTypes.isVideo(filePath)) {
          imageView.setVisibility(View.GONE);
        } else {
          imageView.setVisibility(View.VISIBLE);
          int iconId = fileTypes.isMusic(filePath) ? R.drawable.ic_music_note : fileTypes.isPhoto(filePath) ? R.drawable.ic_icon_img : R.drawable.ic_icon_page;
          RequestBuilder requestBuilder = Glide.with(imageView.getContext()).load(iconId);
          requestBuilder.into(imageView);
        }
    }

    /**
     * Shows the duration only for video or audio with a duration above 0. Anything else hides it.
     */
    private void setDuration(TextView duration, DownloadItemData item) {
      int du = item.getDuration();
      if (fileTypes.isVideo(item.getFileAbsName()) || fileTypes.isMusic(item.getFileAbsName())) {
        if (du > 0) {
          if (duration.getVisibility() == View.GONE) {
            duration.setVisibility(View.VISIBLE);
          }
          duration.setText(TimeFormatter.formatTime(du));
        } else {
          duration.setVisibility(View.GONE);
        }
      } else {
        duration.setVisibility(View.GONE);
      }
    }

    /**
     * Joins the formatted total size S and the formatted title T as "S | T", or uses whichever is
     * non-empty alone; both empty gives "". The title part is used only when the file exists on
     * disk as a regular file. A null item leaves the text empty.
     */
    private void setSizeText(TextView sizeText, DownloadItemData item) {
      String sizeTextStr = "";
      if (item != null) {
        String sizeStr = CacheUtils.formatSize(item.getTotalBytes());
        String titleStr = new File(item.getFileAbsName()).isFile() ? MyFileHelper.formatTitle(item.getTitle()) : "";
        if (TextUtils.isEmpty(sizeStr) && !TextUtils.isEmpty(titleStr)) {
          sizeTextStr = titleStr;
        } else if (!TextUtils.isEmpty(sizeStr) && TextUtils.isEmpty(titleStr)) {
          sizeTextStr = sizeStr;
        } else if (!TextUtils.isEmpty(sizeStr) && !TextUtils.isEmpty(titleStr)) {
          sizeTextStr = sizeStr + " | " + titleStr;
        }
      }
      sizeText.setText(sizeTextStr);
    }

  }
}

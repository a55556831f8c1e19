/*
 * Shows a full-screen dialog that lists downloadable video variants parsed from a Bundle, filters
 * them by quality, starts downloads for one or all listed items and polls the download database to
 * show each item's progress. setArgs must be called before the dialog is shown, because onCreate
 * reads args directly. For the "Cloud_Array" key the parsed list is filtered to LOW_QUALITY.
 * setQuality then sets isCanceled and posts REFRESH_PROGRESS; the handler clears isCanceled and
 * passes queryDownloadStatus to TurboExecutor, which posts a refresh for each changed row and
 * posts REFRESH_PROGRESS again after one second. The loop ends once the dialog is dismissed or
 * hidden, or once the list is empty.
 */
package zentetro.norvitix.video.downloader.downwebvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.DownloadItemDao;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.DownloadFacade;
import zentetro.norvitix.video.downloader.download.ui.DownloadParam;
import zentetro.norvitix.video.downloader.permission.PermissionManager;

import com.common.unit.AnalyticsLogger;
import com.common.unit.AppLogger;

import com.jakewharton.rxbinding4.view.RxView;

import kotlin.Unit;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import us.zaltemex.common.utils.TurboExecutor;

public class SnifferArrayDialog extends Dialog {

    private Context mContext;
    private RecyclerView recyclerView;
    private TextView qualityText;
    private ImageView moreButton;
    private Bundle args;
    /**
     * The full parsed list; the adapter holds only the items that pass the current quality filter.
     */
    private List<VideoDownloadInfo> items = new ArrayList<>();
    private SnifferVideoAdapter adapter;
    private boolean loading = false;
    /**
     * setQuality raises this flag to stop a status query already in progress; the handler clears
     * it when the delayed REFRESH_PROGRESS arrives.
     */
    private boolean isCanceled = false;
    /**
     * Starts at INITIALIZE so the first setQuality call never matches the current level and is
     * never skipped.
     */
    private QualityLevel quality = QualityLevel.INITIALIZE;

    private String srcUrl;
    private String key;
    private String duration;
    private String from;
    private String img;
    private String userAgent;
    private String fileName;
    private String selectedFormat;
    /**
     * Set in dismiss and checked by each polling step, so no further queries or row updates run
     * afterwards.
     */
    private boolean dismissed;

    private DismissListener dismissListener;
    private ItemDownloadListener downloadListener;
    private DownloadStartListener startListener;

    private DialogHandler handler;

    public SnifferArrayDialog(Context context) {
        super(context, R.style.sniffer_array_dialog);
        mContext = context;
        // The Handler is created here, so the dialog must be built on a thread with a Looper, and
        // its messages are handled on that thread.
        handler = new DialogHandler(this);
    }

    public void setArgs(Bundle args) {
        this.args = args;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sniffer_array);
        setCanceledOnTouchOutside(true);

        // The window is stretched to fill the screen, anchored to the start edge, and given its
        // own enter and exit animation style.
        Window w = getWindow();
        if (w != null) {
            w.setGravity(Gravity.START);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            w.setWindowAnimations(R.style.AnimaDialogLeftAdd);
            w.setAttributes(lp);
        }

        // Views are built before args are read so that loadCloudArray can write to qualityText.
        initViews();

        key = args.getString("web_down_key");
        duration = args.getString("web_down_dur");
        from = args.getString("down_from_key");
        srcUrl = args.getString("down_src_url");
        img = args.getString("web_down_icon");
        fileName = args.getString("web_down_title");

        // Only the "Cloud_Array" key loads a list; any other key leaves the list empty.
        if ("Cloud_Array".equals(key)) {
            loadCloudArray();
        }
    }

    /**
     * Parses the cloud_array form first and falls back to cloud_array_download when that gives
     * null or nothing; a null fallback becomes an empty list.
     */
    private void loadCloudArray() {
        String cloudArrayStr = args.getString("web_down_cloud_array");
        items = VideoDownloadInfo.parseMediaList(cloudArrayStr, "cloud_array");
        if (items == null || items.isEmpty()) {
            items = VideoDownloadInfo.parseMediaList(cloudArrayStr, "cloud_array_download");
            if (items == null) {
                items = new ArrayList<>();
            }
        }

        if (items != null && items.size() > 0) {
            // The first parsed item's format becomes selectedFormat; an empty list leaves it null.
            selectedFormat = items.get(0).format;
        }

        qualityText.setText(R.string.low_quality);
        // setQuality gives the filtered list to the adapter, replacing the empty list the adapter
        // was created with, and the zero delay starts polling at once.
        setQuality(QualityLevel.LOW_QUALITY, 0);
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void dismiss() {
        // The flag and the listener are set after the window closes, so the next polling step sees
        // dismissed and stops.
        super.dismiss();
        dismissed = true;

        if (dismissListener != null) {
            dismissListener.onDialogDismissed();
        }
    }

    private void onRootClick(View view) {
        dismiss();
    }

    private void initViews() {
        // Tapping anywhere on the root view closes the dialog.
        findViewById(R.id.rootview).setOnClickListener(this::onRootClick);

        qualityText = findViewById(R.id.tv_resolution);
        // throttleFirst passes the first click and drops any others within the next 300 ms, so a
        // double tap opens only one menu.
        RxView.clicks(qualityText)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(this::onResolutionClick);

        moreButton = findViewById(R.id.iv_more);
        RxView.clicks(moreButton)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(this::onMoreClick);

        recyclerView = findViewById(R.id.video_rcy);
        disableItemAnimation(recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Row taps go to downloadOne with the row's index and raw screen position, which are later
        // passed to the listener as the start point.
        adapter = new SnifferVideoAdapter(mContext, items,
                (info, itemIndex, rawX, rawY) -> downloadOne(info, itemIndex, rawX, rawY), 0);
        recyclerView.setAdapter(adapter);
    }

    private void onResolutionClick(Unit clickEvent) throws Throwable {
        showResolutionMenu(qualityText);
    }

    private void onMoreClick(Unit clickEvent) throws Throwable {
        showMoreMenu(moreButton);
    }

    private void disableItemAnimation(RecyclerView recyclerView) {
        // Change animations are turned off so the notifyItemChanged that arrives every second
        // redraws rows in place instead of cross-fading them.
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }
    }

    private void setQuality(QualityLevel level, int delayTime) {
        // Choosing the level that is already active returns here and leaves the list and the
        // running poll as they are.
        if (quality == level) {
            return;
        }
        // Any query in progress is stopped and the pending refresh dropped before the list is
        // swapped, so indices from the old list are not posted against the new one.
        isCanceled = true;
        handler.removeMessages(MsgWhat.REFRESH_PROGRESS);
        quality = level;
        if (quality == QualityLevel.SHOW_ALL_QUALITY) {
            adapter.setVideoList(items);
        } else {
            List<VideoDownloadInfo> qualityList = new ArrayList<>();
            for (VideoDownloadInfo item : items) {
                // An item passes when the lowercase level name contains its lowercase resolution;
                // e.g. resolution "HIGH" is kept under HIGH_QUALITY because "high_quality"
                // contains "high".
                if (quality.name().toLowerCase().contains(item.resolution.toLowerCase())) {
                    qualityList.add(item);
                }
            }
            adapter.setVideoList(qualityList);
        }
        // Polling resumes after the delay: 0 ms on first load, 2000 ms after a menu choice.
        handler.sendEmptyMessageDelayed(MsgWhat.REFRESH_PROGRESS, delayTime);
    }

    private void showResolutionMenu(View anchorView) {
        PopupMenu popupMenu = new PopupMenu(anchorView.getContext(), anchorView);
        popupMenu.getMenuInflater().inflate(R.menu.item_resolution_menu, popupMenu.getMenu());
        popupMenu.show();

        popupMenu.setOnMenuItemClickListener(this::onResolutionItemClick);
    }

    /**
     * Updates the label and the filter for the chosen item; ids that match none of the three
     * change nothing. Returning false leaves the click unconsumed.
     */
    private boolean onResolutionItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.high_quality) {
            qualityText.setText(R.string.high_quality);
            setQuality(QualityLevel.HIGH_QUALITY, 2000);
        } else if (itemId == R.id.low_quality) {
            qualityText.setText(R.string.low_quality);
            setQuality(QualityLevel.LOW_QUALITY, 2000);
        } else if (itemId == R.id.show_all_quality) {
            qualityText.setText(R.string.show_all_quality);
            setQuality(QualityLevel.SHOW_ALL_QUALITY, 2000);
        }
        return false;
    }

    private void showMoreMenu(View moreView) {
        PopupMenu popupMenu = new PopupMenu(moreView.getContext(), moreView);
        popupMenu.getMenuInflater().inflate(R.menu.item_sniffer_more_menu, popupMenu.getMenu());
        popupMenu.show();

        // Every item in this menu calls downloadAll.
        popupMenu.setOnMenuItemClickListener(item -> {
            downloadAll();
            return false;
        });
    }

    private void downloadAll() {
        // Downloads only what is currently shown, so only items that pass the active quality
        // filter are started.
        List<VideoDownloadInfo> items = adapter.getVideoList();
        if (items == null || items.isEmpty()) {
            return;
        }

        PermissionManager.getInstance().requestStoragePermission(getContext(), new PermissionManager.PermissionListener() {
            @Override
            public void onGranted() {
                // Indices follow the filtered list; zero coordinates with multiDown true tell the
                // listener this is a batch start.
                for (int i = 0; i < items.size(); i++) {
                    startDownload(items.get(i), i, 0, 0, true);
                }
            }

            @Override
            public void onDenied() {

            }
        }, "download all files");
    }

    private void downloadOne(VideoDownloadInfo info, int itemIndex, float fromX,
                             float fromY) {
        // The download starts only after storage permission is granted; a denial does nothing.
        PermissionManager.getInstance().requestStoragePermission(getContext(), new PermissionManager.PermissionListener() {
            @Override
            public void onGranted() {
                startDownload(info, itemIndex, fromX, fromY, false);
            }

            @Override
            public void onDenied() {
            }
        }, "download files");
    }

    private void startDownload(VideoDownloadInfo info, int itemIndex, float fromX, float fromY,
                               boolean multiDown) {
        // Any status already recorded by polling blocks a new start, so a row found in the
        // download database cannot be queued a second time from here.
        if (info.downloadStatus != null) {
            return;
        }

        String fileName =
                String.format("%s.%s", info.title, info.format);
        String cover = info.thumb;
        Bundle args = this.args;

        DownloadParam param = new DownloadParam()
                .setUrl(info.downloadurl)
                .setSrcUrlTitle(args.getString("web_down_title", ""))
                .setCover(cover)
                .setFileName(fileName)
                .setUseCache(true)
                .setSource(from)
                .setResolution(info.resolution)
                .setTotalBytes(info.size)
                .setMimeType(info.format + "/*");

        if (!TextUtils.isEmpty(srcUrl)) {
            param.setSrcUrl(srcUrl);
            param.setReferer(srcUrl);
        }
        if (!TextUtils.isEmpty(duration)) {
            param.setDurationStr(duration);
        }
        if (!TextUtils.isEmpty(userAgent)) {
            param.setUserAgent(userAgent);
        }

        // A separate audio URL produces a batch of two params that share the same file name and
        // cover; otherwise the video is queued alone with its 1-based position.
        if (!TextUtils.isEmpty(info.downloadaudiourl)) {
            DownloadParam saveAudioInfo = new DownloadParam()
                    .setUrl(info.downloadaudiourl)
                    .setSrcUrlTitle(args.getString("web_down_title", ""))
                    .setCover(cover)
                    .setFileName(fileName)
                    .setUseCache(true)
                    .setSource(from)
                    .setResolution(info.resolution)
                    .setMimeType(info.audioformat + "/*");
            if (!TextUtils.isEmpty(srcUrl)) {
                saveAudioInfo.setSrcUrl(srcUrl);
                saveAudioInfo.setReferer(srcUrl);
            }
            if (!TextUtils.isEmpty(userAgent)) {
                saveAudioInfo.setUserAgent(userAgent);
            }

            List<DownloadParam> params = new ArrayList<>();
            params.add(param);
            params.add(saveAudioInfo);
            DownloadFacade.holder.getInstance().startDownloadBatch(params);
        } else {
            DownloadFacade.holder.getInstance()
                    .startDownloadWithOptions(param, itemIndex + 1, false, true);
        }

        String ua = userAgent;
        AppLogger.e("201125s-WebDownLoadDialog-down_btn.setOnClickListener-ua->" + ua);
        Map<String, String> params = new HashMap<>();
        params.put("website", srcUrl);
        params.put("type", info.format);
        String webName = srcUrl;
        // webName is the text between the first and second dots, e.g. "a.b.c" gives "b"; with no
        // dot the whole srcUrl is kept.
        if (srcUrl != null && srcUrl.contains(".")) {
            webName = srcUrl.substring(srcUrl.indexOf(".") + 1);
            if (webName.contains(".")) {
                webName = webName.substring(0, webName.indexOf("."));
            }
        }
        params.put("website_name", webName);
        AnalyticsLogger.logEventWithParams(" tvp_browser_dl_start", params);

        // Listeners are called only after the request has been passed to DownloadFacade; landscape
        // is always passed as false.
        if (null != startListener) {
            startListener.onDownloadStart(info.downloadurl);
        }

        if (downloadListener != null) {
            downloadListener.onItemDownload(false, cover, fromX, fromY, multiDown);
        }
    }

    public void setDownloadListener(ItemDownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     * One polling step: it is skipped when the dialog is hidden, dismissed or cancelled; otherwise
     * queryDownloadStatus is passed to TurboExecutor.
     */
    private void scheduleStatusRefresh() {
        if (!isShowing()) {
            return;
        }

        if (dismissed || isCanceled) {
            return;
        }

        TurboExecutor.execute(this::queryDownloadStatus);
    }

    private void queryDownloadStatus() {
        List<VideoDownloadInfo> items = adapter.getVideoList();
        if (items == null || items.isEmpty()) {
            // An empty list returns without posting again, which ends polling until setQuality
            // posts once more.
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            // The flags are checked for each row, so a filter change or dismiss stops the loop
            // partway through the list without posting again.
            if (dismissed || isCanceled) {
                return;
            }
            VideoDownloadInfo item = items.get(i);
            // Fetches the newest database record with the same download URL, ordered by start time
            // and limited to one.
            @SuppressWarnings("unchecked")
            List<DownloadItemData> downloadItemDataList = (List<DownloadItemData>)
                    DaoManager.INSTANCE.getDatabase()
                            .getDownloadDao()
                            .queryBuilder()
                            .where(DownloadItemDao.Properties.INSTANCE.getUrlProperty().eq(item.downloadurl))
                            .orderDesc(DownloadItemDao.Properties.INSTANCE.getStartDownloadTimeProperty())
                            .limit(1)
                            .list();

            // A row that has already reached SucceededStatus keeps its data; for any other row the
            // status, progress and speed are copied and a refresh for that row is posted with its
            // index.
            if (!downloadItemDataList.isEmpty() && (item.downloadStatus == null ||
                    item.downloadStatus != DownloadItemData.TaskStatus.SucceededStatus.INSTANCE)) {
                DownloadItemData data = downloadItemDataList.get(0);
                item.downloadItemData = data;
                item.downloadStatus = data.getStatus();
                item.downloadProgress = data.getDownloadProgress();
                item.downloadSpeed = data.getSpeed();

                Message msg = handler.obtainMessage(MsgWhat.REFRESH_SINGLE_PROGRESS);
                msg.arg1 = i;
                handler.sendMessage(msg);
            }
        }
        // Posting again closes the loop, so a full pass runs about once a second while the dialog
        // stays open.
        handler.sendEmptyMessageDelayed(MsgWhat.REFRESH_PROGRESS,
                1000);
    }

    /**
     * Runs on the handler's thread; the checks drop updates that arrive after the dialog is hidden
     * or dismissed or the filter has changed.
     */
    private void refreshItem(int itemIndex) {
        if (!isShowing()) {
            return;
        }

        if (dismissed || isCanceled) {
            return;
        }

        if (adapter == null) {
            return;
        }

        adapter.notifyItemChanged(itemIndex);
    }

    private static class MsgWhat {
        private static final int REFRESH_SINGLE_PROGRESS = 1001;
        private static final int REFRESH_PROGRESS = 1002;
    }

    public interface ItemDownloadListener {
        void onItemDownload(boolean landscape, String cover, float fromX, float fromY,
                            boolean isMulti);
    }

    private static class DialogHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a dismissed dialog reachable; messages
         * for a dialog that has been collected are dropped.
         */
        private final WeakReference<SnifferArrayDialog> dialogRef;

        public DialogHandler(SnifferArrayDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            SnifferArrayDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }

            switch (msg.what) {
                case MsgWhat.REFRESH_SINGLE_PROGRESS:
                    dialog.refreshItem(msg.arg1);
                    break;
                case MsgWhat.REFRESH_PROGRESS:
                    // Clearing isCanceled here lifts the cancel set by setQuality, so polling
                    // resumes only once the delayed message arrives.
                    dialog.isCanceled = false;
                    dialog.scheduleStatusRefresh();
                    break;
            }
        }
    }

    public interface DismissListener {
        void onDialogDismissed();
    }

    public interface DownloadStartListener {
        void onDownloadStart(String url);
    }
}

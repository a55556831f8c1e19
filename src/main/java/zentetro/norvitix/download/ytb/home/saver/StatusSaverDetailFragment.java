/*
 * Shows the status media items as vertically paged full-screen pages and plays the page that has
 * settled. One ExoPlayer and one player view serve every page: the view is moved into whichever
 * page is showing. The page listener set in setupViewPager calls showItem, which attaches the
 * view, prepares a looping source for the item's file, prefetches thumbnails and wires the
 * download, repost and share taps. Downloads copy the file on a background thread and flag the
 * item in both this list and StatusSaverManager's list. On resume, a raised checked flag in
 * StatusSaverManager reloads the private download list and refreshes the adapter.
 */
package zentetro.norvitix.download.ytb.home.saver;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrenor.videoplayer.exo.PlayerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.unit.AnalyticsLogger;
import com.common.unit.CacheDirectories;
import com.common.unit.report.StatReport.ReportEvent.SegBean;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import zentetro.norvitix.download.ytb.home.saver.adapter.StatusSaverVideoAdapter;
import zentetro.norvitix.download.ytb.home.saver.data.StatusSaverManager;
import zentetro.norvitix.download.ytb.home.saver.util.StatusAppUtils;
import zentetro.norvitix.download.ytb.shorts.listener.PageChangeListener;
import zentetro.norvitix.download.ytb.shorts.manager.ViewPagerLayoutManager;
import zentetro.norvitix.calmeto.main.try_.ShareHelper;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.DownloadFacade;
import zentetro.norvitix.video.downloader.music.LocalAudioBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.ThreadUtils;

public class StatusSaverDetailFragment extends Fragment {
    /**
     * Set to -1 until a page has been shown. showItem compares against it to skip preparing the
     * same page twice, and cacheImage does nothing while it is -1. The retry tap resets it to -1
     * to force a reload.
     */
    private int currentPosition = -1;
    /**
     * Only onPositionDiscontinuity changes this, moving it to follow currentPosition.
     */
    private int lastPosition = -1;
    /**
     * showItem sets this from the shown file's extension to "video", "gif" or "pic". The share,
     * download, repost and download_btn SegBeans reuse it, so it reflects the last page shown. It
     * is null before any page has been shown.
     */
    private String title;
    private RecyclerView recyclerView;
    private ViewPagerLayoutManager layoutManager;
    private StatusSaverVideoAdapter adapter;
    private int initPosition;
    /**
     * A single view and player serve the whole fragment and are reused for every page.
     * attachPlayer moves the view between pages.
     */
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private StatusSaverVideoAdapter.OnShareClickListener itemClickListener;
    protected View rootView;
    /**
     * True between onResume and onPause. preparePlayer passes it as playWhenReady, so a page that
     * settles while paused does not start playing. hidePlayerFrame and cacheImage also check it.
     */
    private boolean resumed = false;
    private List<LocalAudioBean> items;
    private boolean scrolling = false;
    /**
     * This holds the cover most recently hidden by showPlayerFrame's timer. onPageSelected makes
     * it visible again when a page change begins. showItem hides it again when the swipe settles
     * back on the same page.
     */
    private ImageView coverImage;

    /**
     * The position is stored under "init_position", the key that init reads.
     */
    public static StatusSaverDetailFragment newInstance(int initPosition) {
        StatusSaverDetailFragment fragment = new StatusSaverDetailFragment();
        Bundle args = new Bundle();
        args.putInt("init_position", initPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment machinery attaches the view, so attachToRoot is false. rootView is kept
        // because init looks up views through it.
        rootView = inflater.inflate(R.layout.fragment_status_saver_detail, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs only after the view exists, because it calls rootView.findViewById.
        init();
    }

    private void createItemClickListener() {
        itemClickListener = position -> shareItem(position);
    }

    private void shareItem(int position) {
        // display_name 按照规则对应上报
        reportClick(items.get(position).getDisplayName(), "status_detail_click_share");
        // The title comes from the page last shown by showItem, not from the shared item itself.
        new SegBean("share").setTitle(title);
        ShareHelper.getInstance().share(getActivity(), null, items.get(position).convertToDownloadItemData());
    }

    protected void init() {
        //获取bundle参数
        if (getArguments() != null) {
            // If the key is missing the default is 0. With no arguments at all, the field keeps
            // its int default, which is also 0.
            initPosition = getArguments().getInt("init_position", 0);
        }
        //初始化item
        recyclerView = rootView.findViewById(R.id.status_saver_rcy);
        // The adapter shares this list with StatusSaverManager. copyAndMarkDownloaded still updates
        // both by position.
        items = StatusSaverManager.getInstance().getItems();
        createItemClickListener();
        // The adapter is built over the same list reference, so the adapter's list and items are
        // one list until applyItems swaps it.
        adapter = new StatusSaverVideoAdapter(getActivity(), items);
        adapter.setOnShareClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        //初始化播放组件
        playerView = new PlayerView(getActivity());
        playerView.setUseController(false);
        playerView.setKeepScreenOn(true);
        playerView.setResizeMode(0);
        // The player is built once per created view, with a bandwidth meter and an adaptive track
        // selector. It gets its media source per page in preparePlayer.
        DefaultBandwidthMeter allocator = new DefaultBandwidthMeter.Builder(getActivity()).build();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getActivity(), videoTrackSelectionFactory);
        player = new SimpleExoPlayer.Builder(getActivity()).setBandwidthMeter(allocator).setTrackSelector(trackSelector).build();
        //开始进行适配
        setupViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed must be true before cacheImage runs, because cacheImage returns early when the
        // fragment is not resumed.
        resumed = true;
        if (player != null) {
            player.setPlayWhenReady(true);
        }
        // On the first resume currentPosition is still -1, so no prefetch happens until showItem
        // has run.
        cacheImage(currentPosition);
        if (playerView != null) {
            playerView.setVisibility(View.VISIBLE);
        }
        // 意味着回来的时候需要刷新一遍view
        if (StatusSaverManager.getInstance().isChecked()) {
            // The flag is cleared before refreshing, so each raise of the flag triggers a single
            // refresh.
            StatusSaverManager.getInstance().setChecked(false);
            refreshDownloadState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        // The view is hidden 150 ms later, not at once. hidePlayerFrame checks resumed again, so a
        // pause followed by a resume within that window leaves the view visible.
        if (playerView != null) {
            // 延迟隐藏playerView
            playerView.postDelayed(this::hidePlayerFrame, 150);
        }
    }

    private void hidePlayerFrame() {
        if (playerView != null) {
            if (!resumed) {
                playerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setupViewPager() {
        layoutManager = new ViewPagerLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        //需要滚动到指定的位置
        recyclerView.scrollToPosition(initPosition);
        layoutManager.setPageListener(new PageChangeListener() {

            @Override
            public void onPageEmptied() {
                //视图创建完成之后, 则进行播放
                showItem(initPosition);
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(boolean b, int position) {
                // When b is false the page is still moving. Showing the stored cover at the start
                // of a change puts the still image back over the player until the next page
                // settles.
                scrolling = !b;
                if (coverImage != null) {
                    coverImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSettled(int position, boolean isBottom) {
                //播放指定具体的视频
                showItem(position);
            }
        });

    }

    // 显示第position条数据
    private void showItem(int position) {
        // Example: a swipe starts on page 3, so onPageSelected shows its cover. The swipe is
        // cancelled and the list settles on 3 again, so only the cover is hidden and the player is
        // not prepared again.
        if (position == currentPosition) {
            if (coverImage != null) {
                coverImage.setVisibility(View.GONE);
            }
            return;
        }
        View itemView = layoutManager.findViewByPosition(position);
        // If the page's view is not laid out, this returns without changing currentPosition, so a
        // later call for the same position can still do the full setup.
        if (itemView == null) {
            return;
        }
        LocalAudioBean data = adapter.getItems().get(position);
        if (data == null) {
            return;
        }
        ViewGroup viewGroup = itemView.findViewById(R.id.rl_container);
        ImageView ivPalyer = viewGroup.findViewById(R.id.iv_play);
        ImageView ivThumbnail = viewGroup.findViewById(R.id.iv_cover);
        ImageView ivDownload = viewGroup.findViewById(R.id.iv_download);
        TextView ivDownloadText = viewGroup.findViewById(R.id.iv_download_text);
        ImageView ivRepost = viewGroup.findViewById(R.id.iv_favorite);
        ProgressBar pbLoading = viewGroup.findViewById(R.id.pb_loading);
        LinearLayout llLoadFailed = viewGroup.findViewById(R.id.ll_load_failed);
        llLoadFailed.setVisibility(View.GONE);
        // The failed-load retry exists only for videos. The extension check is case-insensitive:
        // "A.MP4" matches. Resetting currentPosition to -1 gets past the same-position shortcut,
        // so the player is prepared again.
        if (data.getDisplayName().toLowerCase().endsWith(".mp4")) {
            llLoadFailed.setOnClickListener(v -> {
                llLoadFailed.setVisibility(View.GONE);
                currentPosition = -1;
                showItem(position);
            });
        }

        ivPalyer.setVisibility(View.GONE);
        if (data.getDisplayName().toLowerCase().endsWith(".mp4")) {
            // Tapping toggles play and pause, and the play icon, only for videos. Pictures and
            // gifs still go through preparePlayer below.
            viewGroup.setOnClickListener(v -> {
                if (player.isPlaying()) {
                    player.setPlayWhenReady(false);
                    ivPalyer.setVisibility(View.VISIBLE);
                } else {
                    player.setPlayWhenReady(true);
                    ivPalyer.setVisibility(View.GONE);
                }
            });
        }

        // This is assigned before the calls below, because cacheImage returns while it is -1. The
        // player callbacks showPlayerFrame and onPlaybackError also find the page through it.
        currentPosition = position;

        attachPlayer(viewGroup);
        //播放
        preparePlayer(currentPosition);
        //缓存下载好的缩略图
        cacheImage(currentPosition);
        HashMap<String, String> params = new HashMap<>();
        SegBean segBean = new SegBean();
        // The icon, the label and the logged down_status all come from the item's own download
        // flag at the time the page is shown.
        if (data.isDownload()) {
            segBean.setArrt("downloaded");
            params.put("down_status", "downloaded");
            ivDownload.setImageResource(R.drawable.bg_status_details_downloaded);
            ivDownloadText.setText(co.android.lib.strongswan.R.string.downloaded_text);
        } else {
            segBean.setArrt("not_downloaded");
            params.put("down_status", "not_download");
            ivDownload.setImageResource(R.drawable.bg_status_details_circle_gray);
            ivDownloadText.setText(co.android.lib.strongswan.R.string.download);
        }
        // The type comes from the lower-cased extension. For example, "clip.MP4" gives video,
        // "a.gif" gives gif, and anything else, such as "b.jpg", gives pic.
        if (data.getDisplayName().toLowerCase().endsWith(".mp4")) {
            params.put("type", "video");
            title = "video";
        } else if (data.getDisplayName().toLowerCase().endsWith(".gif")) {
            params.put("type", "gif");
            title = "gif";
        } else {
            params.put("type", "pic");
            title = "pic";
        }
        segBean.setTitle(title);
        AnalyticsLogger.logEventWithParams("status_detail_view", params);
        // The position is read at the tap, because applyItems can move the current page.
        ivDownload.setOnClickListener(view -> onDownloadClick(currentPosition, ivDownload, ivDownloadText, view));
        // Unlike download, this captures the item object at bind time.
        ivRepost.setOnClickListener(view -> onRepostClick(data, view));
    }

    private void onDownloadClick(int position, ImageView downloadImage, TextView downloadText, View view) {
        // The item is read from the adapter's list at tap time. An item already downloaded only
        // shows a toast.
        LocalAudioBean item = adapter.getItems().get(position);
        if (item.isDownload()) {
            Toast.makeText(getActivity(), getString(co.android.lib.strongswan.R.string.main_status_saver_detail_downloaded_toast), Toast.LENGTH_LONG).show();
        } else {
            new SegBean("download").setTitle(title);
            reportClick(item.getDisplayName(), "status_detail_click_dwonload");
            // The copy runs off the main thread. The two views are passed along so the result can
            // be posted back to them.
            ThreadUtils.runInBackground(() -> copyAndMarkDownloaded(position, downloadImage, downloadText));
        }
    }

    private void copyAndMarkDownloaded(int position, ImageView downloadImage, TextView downloadText) {
        // The item comes from the fragment's list at the same position. The source is parentFolder
        // + "/" + displayName. The target is SAVE_PATH joined directly to the name, with no
        // separator added.
        LocalAudioBean data = items.get(position);
        String sourcePath = data.getParentFolder() + "/" + data.getDisplayName();
        int result = CacheDirectories.copyFile(sourcePath, StatusSaverActivity.SAVE_PATH + data.getDisplayName());
        // Only a result of 0 marks the item as downloaded. Both the fragment's list and the list
        // in StatusSaverManager are flagged, and the download-changed flag is raised, so other
        // screens pick up the new state.
        if (result == 0) {
            StatusSaverManager.getInstance().setState(true);
            data.setDownload(true);
            StatusSaverManager.getInstance().getItems().get(position).setDownload(true);
            if (downloadImage != null) {
                // This runs in the background, so the view change is posted to the view's UI
                // thread.
                downloadImage.post(() -> markDownloaded(downloadText, downloadImage));
            }
            // Videos are registered as a local video file. Every other type goes through
            // addLocalFolder with the same full target path.
            if (data.getDisplayName().toLowerCase().endsWith(".mp4")) {
                DownloadFacade.holder.getInstance().addLocalVideoFile(StatusSaverActivity.SAVE_PATH + data.getDisplayName());
            } else {
                DownloadFacade.holder.getInstance().addLocalFolder(StatusSaverActivity.SAVE_PATH + data.getDisplayName());
            }
        }
    }

    /**
     * A static method, so it touches only the two views it is given.
     */
    private static void markDownloaded(TextView downloadText, ImageView downloadImage) {
        downloadText.setText(co.android.lib.strongswan.R.string.downloaded_text);
        downloadImage.setImageResource(R.drawable.bg_status_details_downloaded);
    }

    private void onRepostClick(LocalAudioBean data, View view) {
        reportClick(data.getDisplayName(), "status_detail_click_repost");
        // Repost proceeds only if StatusAppUtils reports REPOST_APP as available. Otherwise a
        // toast is shown and nothing is reposted.
        boolean TIKTOK = StatusAppUtils.isAppAvailable(StatusAppUtils.REPOST_APP);
        if (TIKTOK) {
            new SegBean("repost").setTitle(title);
            ShareHelper.getInstance().repost(getActivity(), data.convertToDownloadItemData());
        } else {
            Toast.makeText(getActivity(), getString(co.android.lib.strongswan.R.string.main_status_saver_detail_toast), Toast.LENGTH_LONG).show();
        }
    }

    // 缓存自whereCurrentPlaying开始的8张图片
    private void cacheImage(int whereCurrentPlaying) {
        // 还没完成初始化或者没有数据返回
        if (currentPosition == -1 || adapter == null || adapter.getItems() == null || !resumed) {
            return;
        }
        // This prefetches at most 8 items starting at the given position. Example: at position 10
        // of 14 items, items 10 to 13 are loaded, and the loop breaks when 10+4 reaches 14. A null
        // item also stops the loop.
        for (int preFetch = 0; preFetch < 8; preFetch++) {
            int total = adapter.getItems().size();
            if (whereCurrentPlaying + preFetch >= total) {
                break;
            }

            LocalAudioBean item = adapter.getItems().get(whereCurrentPlaying + preFetch);
            if (item == null) {
                break;
            }
            // Glide is given the application context, so the preload is not tied to this
            // fragment's lifecycle. preload fills Glide's cache ahead of the thumbnails being
            // bound.
            Glide.with(AppContextHolder.getContext())
                    .load(item.getFileAbsName())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning true marks the ready resource as handled, so the preload
                            // target is not notified.
                            return true;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle a failure in its usual way.
                            return false;
                        }
                    })
                    .preload();
        }
    }

    private void attachPlayer(ViewGroup viewGroup) {
        if (player != null) {
            // The listener is removed here and preparePlayer adds it back. This keeps it
            // registered once, not once per page visit.
            player.setPlayWhenReady(false);
            player.removeListener(playerListener);
        }
        // A view can have only one parent, so it must be detached from the previous page before it
        // is added to this one.
        ViewGroup parent = (ViewGroup) playerView.getParent();
        if (parent != null) {
            parent.removeView(playerView);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        playerView.setLayoutParams(params);
        // Index 0 draws the player below the container's other children, such as the cover,
        // spinner and buttons.
        viewGroup.addView(playerView, 0);
    }

    private Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // 3: ready to play
            if (playbackState == 3) {
                // The cover is hidden only if playback is also requested. A paused fragment keeps
                // the cover over a ready player.
                if (playWhenReady) {
                    showPlayerFrame();
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            onPlaybackError();
            int type = error.type;
        }

        @Override
        public void onPositionDiscontinuity(int state) {
            if (lastPosition != currentPosition) {
                // 重置数据
                lastPosition = currentPosition;
            }
        }
    };

    private void onPlaybackError() {
        // The page is found through currentPosition. If that view has been recycled, the error
        // leaves the screen unchanged.
        View itemView = layoutManager.findViewByPosition(currentPosition);
        if (itemView == null) {
            return;
        }
        LocalAudioBean data = adapter.getItems().get(currentPosition);
        ViewGroup viewGroup = itemView.findViewById(R.id.rl_container);
        ProgressBar pbLoading = viewGroup.findViewById(R.id.pb_loading);
        LinearLayout llLoadFailed = viewGroup.findViewById(R.id.ll_load_failed);
        if (pbLoading.isShown()) {
            pbLoading.setVisibility(View.GONE);
        }
        // The failure layout appears only for videos. Its click listener, set in showItem, retries
        // by preparing the page again.
        if (data.getDisplayName().toLowerCase().endsWith(".mp4")) {
            llLoadFailed.setVisibility(View.VISIBLE);
        }
    }

    private void showPlayerFrame() {
        View itemView = layoutManager.findViewByPosition(currentPosition);
        if (itemView == null) {
            return;
        }
        ViewGroup viewGroup = itemView.findViewById(R.id.rl_container);
        ImageView coverView = viewGroup.findViewById(R.id.iv_cover);
        ProgressBar loadingBar = viewGroup.findViewById(R.id.pb_loading);
        ImageView ivPalyer = viewGroup.findViewById(R.id.iv_play);
        ivPalyer.setVisibility(View.GONE);
        // This is a one-shot 200 ms delay before the cover and spinner are hidden. It lets the
        // player draw a frame before the still image goes away.
        CountDownTimer coverHideTimer = new CountDownTimer(200, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (coverView != null) {
                    coverView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    // The hidden cover is kept so onPageSelected can show it again when the next
                    // swipe starts.
                    coverImage = coverView;
                }
            }
        };
        //启动倒计时
        coverHideTimer.start();
    }

    private void refreshDownloadState() {
        View itemView = layoutManager.findViewByPosition(currentPosition);
        if (itemView == null) {
            return;
        }
        ViewGroup viewGroup = itemView.findViewById(R.id.rl_container);
        ImageView ivDownload = viewGroup.findViewById(R.id.iv_download);
        TextView ivDownloadText = viewGroup.findViewById(R.id.iv_download_text);
        // The private download list is requested, and the fragment, as lifecycle owner, observes
        // the LiveData. Each value it emits runs onListResult.
        DownloadFacade.holder.getInstance().loadList(DownloadFacade.DownloadTab.Type.PRIVATE);
        DownloadFacade.holder.getInstance().getPrivateLiveData().observe(this, list -> onListResult(ivDownload, ivDownloadText, list));
    }

    private void onListResult(ImageView ivDownload, TextView ivDownloadText, List list) {
        // StatusSaverManager.load builds the item list from the download list and passes the
        // result to applyItems.
        StatusSaverManager.getInstance().load(list, items -> applyItems(ivDownload, ivDownloadText, items));
    }

    private void applyItems(ImageView ivDownload, TextView ivDownloadText, List<LocalAudioBean> items) {
        // An empty result is ignored, so the old list and page stay in place.
        if (items.size() == 0) {
            return;
        }
        this.items = items;
        // The item for currentPosition is taken from the new list. A new list too short for the
        // current page moves the page to its last entry.
        currentPosition = Math.min(currentPosition, items.size() - 1);
        // Example: currentPosition 7 and a new list of 5 items give position 4.
        LocalAudioBean currentItem = items.get(currentPosition);
        if (recyclerView != null) {
            // Posting to the RecyclerView runs the adapter change on its UI thread after the
            // current pass.
            recyclerView.post(() -> updateAdapter(currentItem, ivDownload, ivDownloadText));
        }
    }

    private void updateAdapter(LocalAudioBean currentItem, ImageView ivDownload, TextView ivDownloadText) {
        // The adapter gets the new list, and the scroll keeps the view on the clamped page.
        adapter.setData(items, false);
        recyclerView.scrollToPosition(currentPosition);
        // The icon and label are the ones captured when refreshDownloadState ran, from the page
        // showing at that time.
        if (currentItem.isDownload()) {
            ivDownload.setImageResource(R.drawable.bg_status_details_downloaded);
            ivDownloadText.setText(co.android.lib.strongswan.R.string.downloaded_text);
        } else {
            ivDownload.setImageResource(R.drawable.bg_status_details_circle_gray);
            ivDownloadText.setText(co.android.lib.strongswan.R.string.download);
        }
    }

    private void preparePlayer(int position) {
        // The path is built the same way as the download source. Uri.parse on a plain path yields
        // a URI with no scheme, which DefaultDataSourceFactory reads as a local file.
        LocalAudioBean data = adapter.getItems().get(position);
        String path = data.getParentFolder() + "/" + data.getDisplayName();
        DefaultDataSourceFactory mediaSourceFactory
                = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), "exoplayerdemo"));
        Uri uri = Uri.parse(path);
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(mediaSourceFactory).createMediaSource(uri);
        // Looping replays the file without end, so a short clip keeps playing while its page is
        // shown.
        LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);

        playerView.setPlayer(player);
        // prepare replaces whatever source the shared player had for the previous page.
        player.prepare(loopingSource);
        // The listener comes back here after attachPlayer removed it.
        player.addListener(playerListener);
        //根据当前状态去决定是否播放
        player.setPlayWhenReady(resumed);
    }

    /**
     * The event is logged under the given name through AnalyticsLogger.logEvent.
     */
    private void reportClick(String displayName, String event) {
        /*
        determine video, gif or other
         */
        Map params = new HashMap<>();
        if (displayName.toLowerCase().endsWith(".mp4")) {
            params.put("type", "video");
        } else if (displayName.toLowerCase().endsWith(".gif")) {
            params.put("type", "gif");
        } else {
            params.put("type", "pic");
        }
        AnalyticsLogger.logEvent(event);
    }

    /**
     * Public, unlike the other reporting methods. It builds a download_btn SegBean with the type
     * of the page last shown.
     */
    public void reportDownloadButton() {
        new SegBean("download_btn").setTitle(title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is stopped and recycled before the player is released. Both fields are nulled
        // so the null checks in onResume and onPause skip them afterwards.
        if (playerView != null) {
            playerView.stop();
            playerView.releaseHdrComposer();
            playerView.recycle();
            playerView.setUseController(false);
            playerView.hideEndLayout();
            playerView = null;
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}

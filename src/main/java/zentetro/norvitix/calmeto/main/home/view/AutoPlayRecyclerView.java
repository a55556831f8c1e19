/*
 * Auto-plays the first video card whose thumbnail lies fully inside the list once scrolling stops.
 * Scroll-state changes arrive on the main thread and are posted to a dedicated HandlerThread.
 * There, playAvailableVideo measures the visible rows, picks one, and posts startPlayback or
 * pauseVideo back through mainHandler. currentPlayer, the released flag and pendingPlays are
 * shared between those threads and the public release, resetPlayer and destroy calls. Audio focus
 * is requested when playback starts, and any loss of focus pauses the current player. Adapters
 * other than StaggeredVideoAdapter get the scroll-driven behaviour.
 */
package zentetro.norvitix.calmeto.main.home.view;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zentetro.norvitix.calmeto.main.home.videoholder.VideoViewHolder;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.video.downloader.home.adapter.StaggeredVideoAdapter;
import zentetro.norvitix.video.downloader.home.adapter.VideoAdapter;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.tab.TabContent;
import zentetro.norvitix.video.downloader.tab.TabController;

import java.util.ArrayList;
import java.util.List;

public class AutoPlayRecyclerView extends RecyclerViewAtViewPager2 {

    private VideoViewHolder currentPlayer;
    /**
     * Minimum share, in percent, of the thumbnail that must lie inside the list's visible rect;
     * 100 means only a fully shown thumbnail qualifies.
     */
    private float playPercent = 100;

    HandlerThread playerThread;
    Handler playHandler;
    Handler mainHandler;
    /**
     * Delayed retry runnables posted to playHandler, kept so they can be cancelled when scrolling
     * starts again.
     */
    List<Runnable> pendingPlays;
    /**
     * Volatile because release and resetPlayer write it while the player thread and main-thread
     * playback read it.
     */
    private volatile boolean released;

    public AutoPlayRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    AudioManager audioManager ;
    private void requestAudioFocus() {
        // The AudioManager is fetched lazily on first use and then reused.
        if(audioManager == null) {
            audioManager  = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
       int url =  audioManager.requestAudioFocus(audioFocusListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
       // Logs the focus request result, held in url; playback goes ahead whatever the result is.
       Log.e("avp","requestAudioFocus result : " + url);
    }

    private void abandonAudioFocus() {
        if(audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Gives focus back when the view leaves the window; this does nothing if focus was never
        // requested, because audioManager is still null then.
        abandonAudioFocus();
    }

    private void init(){
        // Starts the background thread whose looper backs playHandler; visibility scans run there,
        // while playback calls go through mainHandler on the main looper.
        playerThread = new HandlerThread("auto_play", 9);
        playerThread.start();
        Looper looper = playerThread.getLooper();
        mainHandler = new Handler(Looper.getMainLooper());
        playHandler = new Handler(looper);
        pendingPlays = new ArrayList<>();
        // Keeps up to 20 off-screen holders ready without rebinding, so a video row scrolled
        // briefly out of view can come back as it was.
        setItemViewCacheSize(20);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);

        // A staggered adapter gets no scroll listener and its player thread's looper is quit, so
        // it has no auto-play; any other adapter adds a new listener on every setAdapter call.
        if (adapter instanceof StaggeredVideoAdapter){
            try {
                playerThread.getLooper().quitSafely();
            } catch (Exception exception) {
                Log.e(AutoPlayRecyclerView.class.getSimpleName(),
                        "quitSafely: ", exception);
            }
        } else {
            registerScrollListener();
        }

    }

    private void registerScrollListener(){
        addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each state change is handed to the player thread so the visibility scan stays
                // off the main thread.
                playHandler.post(() -> handleScrollState(newState));
            }

            private void handleScrollState(int newState) {
                playAvailableVideo(newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }



    /**
     * 是否为自动播放
     */
    private boolean isAutoPlay() {
            return BrowserSettings.instance.getAutoPlayFlowVideo();
    }


    private void playAvailableVideo(int newState) {
        try {
            try {
                // Outside the HOME tab the current video is paused and nothing starts; if the tab
                // lookup throws, the error is printed and the scan goes on.
                if (TabController.INSTANCE.getCurrentTab().getContent().getType() != TabContent.TabApiSection.HOME) {
                    if (currentPlayer != null) {
                        currentPlayer.pauseVideo();
                    }
                    return;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            // Stops when the auto-play setting is off or release has been called.
            if (!isAutoPlay() || released){
                return;
            }
            // Any non-idle state, dragging or settling, cancels queued retries and ends here; only
            // SCROLL_STATE_IDLE goes on to pick a video.
            if (newState != SCROLL_STATE_IDLE) {
                if (pendingPlays.size() > 0) {
                    for(Runnable runnable:pendingPlays) {
                        playHandler.removeCallbacks(runnable);
                    }
                    pendingPlays.clear();
                }
                return;
            }
            Log.d(AutoPlayRecyclerView.class.getSimpleName(),
                    "playAvailableVideo start: ");
            // Assumes a LinearLayoutManager; any other manager throws ClassCastException, which
            // the outer catch swallows, so nothing plays.
            LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
            if (lm == null) {
                return;
            }
            if (pendingPlays.size() > 0) {
                // Clears every queued message on the player thread, not only the retries, so this
                // pass starts fresh.
                playHandler.removeCallbacksAndMessages(null);
                pendingPlays.clear();
            }
            final int firstVisibleItemPosition = lm.findFirstVisibleItemPosition();
            final int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
            // A negative first position means no rows are laid out yet.
            if (firstVisibleItemPosition < 0) {
                return;
            }
            boolean handled = false;
            Rect rvRect = new Rect();
            this.getGlobalVisibleRect(rvRect);
            int itemcount = 0;
            for (int i = firstVisibleItemPosition ; i <= lastVisibleItemPosition; i++) {
                // Null when row i has no laid-out holder; such rows are skipped below.
                ViewHolder candidate = findViewHolderForAdapterPosition(i);
                VideoAdapter adapter = null;
                try {
                    if (getAdapter() instanceof VideoAdapter) {
                        adapter = (VideoAdapter) getAdapter();
                        // itemcount is the total item count of the sibling adapters placed before
                        // the VideoAdapter. Row i reads data index i - itemcount.
                        itemcount = 0;
                    } else if (getAdapter() instanceof androidx.recyclerview.widget.ConcatAdapter) {
                        List list = ((androidx.recyclerview.widget.ConcatAdapter) getAdapter()).getAdapters();
                        itemcount = 0;
                        for (int j = 0; j < list.size(); j++) {
                            if (list.get(j) instanceof VideoAdapter) {
                                adapter = (VideoAdapter) list.get(j);
                                break;
                            } else {
                                // Example: a header adapter with 2 rows followed by the
                                // VideoAdapter gives itemcount 2, so row 5 reads data index 3.
                                itemcount += ((Adapter) list.get(j)).getItemCount();
                            }
                        }
                    }
                    // Returns from the whole scan, not just this row, when no VideoAdapter or no
                    // data is found.
                    if (adapter == null || adapter.getData() == null || adapter.getData().isEmpty()) {
                        return;
                    }
                    DiscoverVideos.DataBean.ListBean listBean = adapter.getData().get(i - itemcount);
                    // A holder that is not a VideoViewHolder throws here, and the silent catch
                    // moves on to the next row.
                    VideoViewHolder itemHolder = (VideoViewHolder) candidate;
                    if (i < 0 || itemHolder == null || listBean == null) {
                        continue;
                    }
                    int[] loc = new int[2];
                    itemHolder.thumbnail.getLocationOnScreen(loc);
                    Rect playRect = new Rect(loc[0], loc[1], loc[0] + itemHolder.thumbnail.getWidth(), loc[1] + itemHolder.thumbnail.getHeight());
                    // Worked example: a 1000x500 thumbnail with 1000x400 of it inside rvRect gives
                    // 400000 / 500000 * 100 = 80, which is below playPercent 100, so that row is
                    // paused.
                    float totalArea = (playRect.right - playRect.left) * (playRect.bottom - playRect.top);
                    final int w = Math.max(0, Math.min(playRect.right, rvRect.right) - Math.max(playRect.left, rvRect.left));
                    final int h = Math.max(0, Math.min(playRect.bottom, rvRect.bottom) - Math.max(playRect.top, rvRect.top));
                    float percent = w * h / totalArea * 100;
                    // Only the first row that reaches playPercent is chosen; every other row
                    // scanned in this pass gets a pauseVideo posted.
                    if (!handled && percent >= playPercent) {
                        handled = true;
                        List<DiscoverVideos.DataBean.ListBean.ResourceBean> data = listBean.getResource();
                        if (data == null || data.isEmpty()
                                || TextUtils.isEmpty(data.get(0).getUrl())) {
                            // With no playable URL on the first resource, the whole pass re-runs
                            // after 1000 ms and the loop stops, so later rows are not paused in
                            // this pass.
                            final Runnable runnable = () -> playAvailableVideoDelayed(newState);
                            playHandler.postDelayed(runnable, 1000);
                            pendingPlays.add(runnable);
                            break;
                        }
                         audioFocusState = AudioManager.AUDIOFOCUS_GAIN;
                        final int itemPosition = i;
                        // itemHolder, data and the position are captured now, because
                        // startPlayback runs later on the main thread.
                        mainHandler.post(() -> startPlayback(itemHolder, data, itemPosition,listBean));
                    } else {
                        mainHandler.post(itemHolder::pauseVideo);
                    }
                    } catch (Exception e) {
                    }
                }
        } catch (Exception e) {
        }
    }

    private void playAvailableVideoDelayed(int newState) {
        playAvailableVideo(newState);
    }

    private void startPlayback(VideoViewHolder newPlayer, List<DiscoverVideos.DataBean.ListBean.ResourceBean> data, int itemPosition, DiscoverVideos.DataBean.ListBean listBean) {
        // release may have run after this was posted, so a released view starts nothing.
        if (released) {
            return;
        }
        VideoViewHolder old = currentPlayer;
        if (old != null) {
            // Rebinding the same holder would restart a video that is already playing, so a
            // playing holder is left alone.
            if (old == newPlayer && old.isPlaying()) {
                return;
            }
            old.pauseVideo();
        }
        // Plays the first resource's URL and resumes at the item's stored seek position.
        newPlayer.setSource(data.get(0).getUrl());
        newPlayer.bind(data.get(0).getUrl(), itemPosition, listBean.getSeekPosition(),listBean,false);
        requestAudioFocus();
        currentPlayer = newPlayer;
        // If the holder is not playing after bind, it is told its paused state changed to true.
        final boolean playing = currentPlayer.isPlaying();
        if (!playing) {
            currentPlayer.onPausedChanged(true);
        }
    }

    /**

     * @return int[]{position, x, y} 应该开始播放的位置等信息

     */

    public int[] findPlayableItemPosition() {

        // Same measurement as playAvailableVideo but without side effects. It returns the first
        // row whose thumbnail meets playPercent as {position, screen x, screen y}, or {0, 0, 0}
        // when none does. It only reads a VideoAdapter set directly, mapping row i to data index
        // i; any other adapter gives {0, 0, 0}.
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();

        if (lm == null) {

            return new int[] { 0, 0, 0 };

        }

        final int firstVisibleItemPosition = lm.findFirstVisibleItemPosition();

        final int lastVisibleItemPosition = lm.findLastVisibleItemPosition();

        if (firstVisibleItemPosition < 0) {

            return new int[] { 0, 0, 0 };

        }

        boolean handled = false;

        Rect rvRect = new Rect();

        this.getGlobalVisibleRect(rvRect);

        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {

            ViewHolder candidate = findViewHolderForAdapterPosition(i);
            VideoAdapter adapter = null;
            try {
                if (getAdapter() instanceof VideoAdapter) {
                    adapter = (VideoAdapter) getAdapter();
                }
                if (adapter == null || adapter.getData() == null || adapter.getData().isEmpty()) {
                    return new int[]{0, 0, 0};
                }
                DiscoverVideos.DataBean.ListBean listBean = adapter.getData().get(i + 0);
                VideoViewHolder itemHolder = (VideoViewHolder) candidate;
                if (i < 0 || itemHolder == null || listBean == null) {
                    continue;
                }
                int[] loc = new int[2];
                itemHolder.thumbnail.getLocationOnScreen(loc);
                Rect playRect = new Rect(loc[0], loc[1], loc[0] + itemHolder.thumbnail.getWidth(), loc[1] + itemHolder.thumbnail.getHeight());
                float totalArea = (playRect.right - playRect.left) * (playRect.bottom - playRect.top);
                final int w = Math.max(0, Math.min(playRect.right, rvRect.right) - Math.max(playRect.left, rvRect.left));
                final int h = Math.max(0, Math.min(playRect.bottom, rvRect.bottom) - Math.max(playRect.top, rvRect.top));
                float percent = w * h / totalArea * 100;
                if (!handled && percent >= playPercent) {
                    handled = true;
                    return new int[]{i, loc[0], loc[1]};
                }
            } catch (Exception e) {
            }
        }

        return new int[] { 0, 0, 0 };
    }


    /**
     * Marks the view released so queued or later passes start nothing, drops all queued messages
     * on both handlers, and pauses the current player; resetPlayer clears the flag again.
     */
    public void release(){
        released = true;
        if(mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if(playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
            }
        if(currentPlayer != null) {
          currentPlayer.pauseVideo();
          currentPlayer.setPaused(true);
        }
    }


    private int audioFocusState = AudioManager.AUDIOFOCUS_GAIN;

    public void onAudioFocusLost(int focusChange) {
        audioFocusState = focusChange;
        if (currentPlayer != null) {
            currentPlayer.pauseVideo();
        }

    }

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // All three loss kinds, the duck case included, pause playback; regaining focus has no
            // case, so nothing resumes on its own.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.e("avp","onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT : AutoPlayRecyclerView");
                    onAudioFocusLost(1);
                    break;
            }
        }
    };

    public void resetPlayer() {
        // Clears released and the holder's paused flag and forgets currentPlayer, so the next idle
        // pass treats every row as new.
        released = false;
        if(currentPlayer != null) {
            currentPlayer.setPaused(false);
        }
        currentPlayer = null;
    }
    public void destroy(){
        // Pending retries and currentPlayer are cleared only when retries were queued; the player
        // thread is quit and the field nulled in either case.
        if (pendingPlays.size() > 0 && playHandler != null) {
            for(Runnable runnable:pendingPlays) {
                playHandler.removeCallbacksAndMessages(runnable);
            }
            playHandler.removeCallbacksAndMessages(null);
            pendingPlays.clear();
            currentPlayer = null;
        }
        if (playerThread != null) {
            playerThread.quit();
            playerThread = null;
        }

    }
}

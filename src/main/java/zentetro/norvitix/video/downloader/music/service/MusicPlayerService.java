/*
 * Runs music playback in a started foreground service built around one ExoPlayer. Static senders
 * pack an action code and extras into an intent; onStartCommand copies the extras into fields and
 * posts the code to PlayerHandler, which calls init, start, pause, skip, toggle, report or
 * show-player. Those methods share musicList, currentIndex, requestedIndex, seekPosition and
 * playWhenReady, so the fields must be set before the message runs. Player callbacks feed back in:
 * ready applies a pending seek, and ended queues the next track. Each state change is posted on
 * the event bus as a PlaybackEvent.
 */
package zentetro.norvitix.video.downloader.music.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.app.event.MediaPlayEvent;
import com.common.unit.util.EventBusUtils;
import com.common.unit.AnalyticsLogger;
import com.common.unit.report.StatReport.ReportEvent;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import zentetro.norvitix.calmeto.main.musicplayer.MusicPlayerManager;
import zentetro.norvitix.video.downloader.music.AudioBean;
import zentetro.norvitix.video.downloader.music.MusicUtils;
import zentetro.norvitix.video.downloader.music.PlaylistManager;

import us.zaltemex.common.app.AppContextHolder;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Playback service driven entirely by start intents: each static sender packs an "extra_action"
 * code, and onStartCommand forwards that code to PlayerHandler so all player work runs in order on
 * the handler's thread. The service also listens to the player through the Player.EventListener callbacks
 * below.
 */
public class MusicPlayerService extends Service implements Player.EventListener {

    /**
     * Static, so it is shared by every instance and survives a stopped service. nextIndex and
     * previousIndex read it to decide how a skip moves through the list.
     */
    public static RepeatMode repeatMode = RepeatMode.REPEAT_ALL;
    public final static int processId = android.os.Process.myPid();

    /**
     * With REPEAT_ONE neither index method changes currentIndex, so next and previous reload the
     * same track.
     */
    public enum RepeatMode {
        REPEAT_ONE, REPEAT_ALL, RANDOM
    }

    private SimpleExoPlayer player;
    private PlayerHandler handler;

    /**
     * Replaced only by an init intent. When it is null or empty, isEmpty makes nearly every action
     * return early.
     */
    private List<AudioBean> musicList;
    /**
     * Index asked for by the last init. start compares it with currentIndex to choose between
     * resuming the loaded track and preparing a new one.
     */
    private int requestedIndex;

    /**
     * Index of the track loaded in the player. nextIndex and previousIndex move it in place before
     * the track is prepared.
     */
    private int currentIndex;

    /**
     * -1 means no pending seek. A pending seek is applied once the player reports state 3, and is
     * then reset to -1.
     */
    private long seekPosition = -1;
    /**
     * The service's own wish to play. preparePlayback hands it to the player, and the ready
     * callback broadcasts PLAYING only when it is true.
     */
    private boolean playWhenReady;

    private String action = "";

    private boolean pausedByFloat = false;

    private long createdAt = 0;

    /**
     * These are the handler's message codes. PREVIOUS and SKIP_PREVIOUS both run playPrevious, and
     * NEXT and SKIP_NEXT both run next; NEXT is also queued internally when a track ends.
     */
    private static final int ACTION_INIT = 1000;
    private static final int ACTION_START = 1001;
    private static final int ACTION_PAUSE = 1002;
    private static final int ACTION_STOP = 1003;
    private static final int ACTION_PREVIOUS = 1004;
    private static final int ACTION_NEXT = 1005;
    private static final int ACTION_REPORT_STATE = 1006;
    private static final int ACTION_TOGGLE_FLOAT = 1007;
    private static final int ACTION_SHOW_PLAYER = 1008;
    private static final int ACTION_SKIP_PREVIOUS = 1009;
    private static final int ACTION_SKIP_NEXT = 1010;


    /**
     * Since no play-when-ready extra is sent, onStartCommand sets playWhenReady to false. The init
     * therefore prepares the track at index paused; a later seekTo with true starts it.
     */
    public static void playList(Context context, List<AudioBean> musicList, int index, String action) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.putExtra("extra_action", ACTION_INIT);
        intent.putExtra("extra_music_list", (Serializable) musicList);
        intent.putExtra("extra_current", index);
        intent.putExtra("extra_report_action", action);
        startServiceCompat(context, intent);
    }


    /**
     * Sends ACTION_START. If the loaded track is the requested one, is ready and playWhenReady is
     * true, start seeks at once, e.g. progress 30000 jumps to 30 s. Otherwise start prepares the
     * track again and the seek waits for the ready callback.
     */
    public static void seekTo(Context context, long progress, boolean playWhenReady) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.putExtra("extra_action", ACTION_START);
        intent.putExtra("extra_seek_time", progress);
        intent.putExtra("extra_play_when_ready", playWhenReady);
        startServiceCompat(context, intent);
    }

    /**
     * The -1 seek clears any pending seek, and play-when-ready true makes the new track start as
     * soon as it is prepared.
     */
    public static void sendPrevious(Context context) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.putExtra("extra_action", ACTION_SKIP_PREVIOUS);
        intent.putExtra("extra_seek_time", -1);
        intent.putExtra("extra_play_when_ready", true);
        startServiceCompat(context, intent);
    }

    public static void sendNext(Context context) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.putExtra("extra_action", ACTION_SKIP_NEXT);
        intent.putExtra("extra_seek_time", -1);
        intent.putExtra("extra_play_when_ready", true);
        startServiceCompat(context, intent);
    }

    /**
     * Without a seek extra, onStartCommand resets seekPosition to -1; pause() then clears
     * playWhenReady on the handler.
     */
    public static void sendPause(Context context) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.putExtra("extra_action", ACTION_PAUSE);
        startServiceCompat(context, intent);
    }


    public static void sendStop(Context context) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.putExtra("extra_action", ACTION_STOP);
        startServiceCompat(context, intent);
    }

    public static void sendToggleFloat(Context context) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.putExtra("extra_action", ACTION_TOGGLE_FLOAT);
        startServiceCompat(context, intent);
    }

    public static void sendShowPlayer(Context context) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.putExtra("extra_action", ACTION_SHOW_PLAYER);
        startServiceCompat(context, intent);
    }

    /**
     * Builds the same request as sendShowPlayer but returns it unsent. Its "re" value 33 is copied
     * into AppContextHolder.entrySource when the intent arrives.
     */
    public static Intent buildShowPlayerIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.putExtra("extra_action", ACTION_SHOW_PLAYER);
        intent.putExtra("re", 33);
        return intent;
    }

    /**
     * Returning null allows only started use; no client can bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On O and later startForegroundService obliges the service to call startForeground soon,
     * which onCreate and onStartCommand do. A failure to start is printed and swallowed, so the
     * caller gets no signal.
     */
    public static void startServiceCompat(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        createdAt = System.currentTimeMillis();
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundIfNeeded();
        }
        // onStartCommand uses handler without a null check, which holds because Android runs
        // onCreate before any onStartCommand.
        if (handler == null) {
            handler = new PlayerHandler(this);
        }
        // Registration lets onEvent receive MediaPlayEvent; onDestroy unregisters.
        EventBusUtils.register(this);
    }

    /**
     * Runs the service in the foreground under the music notification (id 101): the one shown,
     * else one for the current track.
     */
    private void startForegroundIfNeeded() {
        Notification notification = MusicPlayerManager.getInstance().getNotification();
        if (notification == null) {
            AudioBean bean = getCurrentBean();
            notification = MusicPlayerManager.getInstance().buildNotification(this, "", bean == null ? "" : bean.getTitle(), "");
        }
        startForeground(101, notification);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated on every command, because each startForegroundService call needs its own
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundIfNeeded();
        }
        if (intent == null) {
            return START_NOT_STICKY;
        }

        // An intent without a code posts -1, which the handler's switch ignores.
        int action = intent.getIntExtra("extra_action", -1);
        if (action == ACTION_INIT) {
            // The list and index change only on init; every other action works on the stored ones.
            musicList = intent.getParcelableArrayListExtra("extra_music_list");
            requestedIndex = intent.getIntExtra("extra_current", 0);
            // The local named action shadows the field here, hence this.action.
            this.action = intent.getStringExtra("extra_report_action");

        }
        int re = intent.getIntExtra("re", -1);
        if (re != -1) {
            AppContextHolder.entrySource = re;
        }
        // The seek is read for every action, so an intent without it resets the seek to -1.
        // playWhenReady keeps its value unless the intent carries it; an init prepares paused.
        seekPosition = intent.getLongExtra("extra_seek_time", -1);
        if (intent.hasExtra("extra_play_when_ready")) {
            playWhenReady = intent.getBooleanExtra("extra_play_when_ready", false);
        } else if (action == ACTION_INIT) {
            playWhenReady = false;
        }
        // Deferring to the handler makes actions run one at a time in arrival order. The handler
        // was built in onCreate, so the work runs on the main looper.
        Message msg = handler.obtainMessage(action);
        handler.sendMessage(msg);
        return START_NOT_STICKY;
    }


    /**
     * Builds the player only once, so later inits reuse it and go straight to start. start
     * prepares the new requestedIndex because an init leaves playWhenReady false unless the intent
     * set it.
     */
    private void init() {
        Log.e("dev", "ACTION_INIT");
        if (player == null) {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();

            AdaptiveTrackSelection.Factory trackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);

            player = new SimpleExoPlayer.Builder(this)
                    .setBandwidthMeter(bandwidthMeter)
                    .setTrackSelector(trackSelector)
                    .build();

            // Registers this service for the onPlayerStateChanged and onPlayerError callbacks.
            player.addListener(this);

        }
        // Queued rather than called, so messages already waiting run first.
        handler.sendEmptyMessage(ACTION_START);
    }


    /**
     * Takes the resume path only when the requested track is loaded, ready and meant to play.
     * Otherwise it loads requestedIndex, e.g. requestedIndex 2 with currentIndex 0 prepares track
     * 2.
     */
    private void start() {
        if (isEmpty()) {
            return;
        }

        if (player != null && player.getPlaybackState() == 3 && currentIndex == requestedIndex && playWhenReady) {
            player.setPlayWhenReady(true);
            // The player is already ready, so the seek is applied here. Resetting it stops the
            // next ready callback from seeking again.
            if (seekPosition != -1) {
                player.seekTo(seekPosition);
                seekPosition = -1;
            }
            broadcastState(PlaybackEvent.PlaybackState.PLAYING, getCurrentBean());
        } else {
            currentIndex = requestedIndex;
            preparePlayback(getCurrentBean());
        }
    }

    private void pause() {
        // Cleared before the guards, even for an empty list, so a later ready callback will not
        // broadcast PLAYING.
        playWhenReady = false;
        if (isEmpty()) {
            return;
        }
        if (player == null) {
            return;
        }
        // PAUSED is broadcast only when the player was actually playing.
        if (player.isPlaying()) {
            player.setPlayWhenReady(false);
            broadcastState(PlaybackEvent.PlaybackState.PAUSED, getCurrentBean());
        }

    }

    private void stop() {
        if (isEmpty()) {
            return;
        }
        String module_name = "music_close_play_floating_bar";


        AnalyticsLogger.logEvent(module_name);
        new ReportEvent.SegBean().setSegTimes(player.getCurrentPosition());
        // STOP is broadcast before stopSelf; onDestroy then releases the player and the handler.
        broadcastState(PlaybackEvent.PlaybackState.STOP, getCurrentBean());
        stopSelf();
    }

    private void playPrevious() {
        if (isEmpty()) {
            return;
        }
        // previousIndex moves currentIndex in place. Copying it into requestedIndex lets a later
        // start see the loaded track and resume instead of re-preparing.
        AudioBean currentBean = musicList.get(previousIndex());
        requestedIndex = currentIndex;
        preparePlayback(currentBean);
    }

    private void next() {
        if (isEmpty()) {
            return;
        }
        // Also reached when a track ends. The index moves according to repeatMode, and
        // requestedIndex is synced as in playPrevious.
        AudioBean currentBean = musicList.get(nextIndex());
        requestedIndex = currentIndex;
        String fileAbsName = currentBean.getFileAbsName();
        String[] split = fileAbsName.split("\\.");
        int length = split.length;
        String fileType = split[length - 1];
        player.getCurrentPosition();
        preparePlayback(currentBean);
    }


    private void reportState() {
        // Before init it reports NOT_INIT with no track. Once the player exists, an empty list
        // reports nothing.
        if (player == null) {
            broadcastState(PlaybackEvent.PlaybackState.NOT_INIT, null);
        } else {
            if (isEmpty()) {
                return;
            }
            if (player.isPlaying()) {
                broadcastState(PlaybackEvent.PlaybackState.PLAYING, getCurrentBean());
            } else {
                broadcastState(PlaybackEvent.PlaybackState.PAUSED, getCurrentBean());
            }
        }


    }


    /**
     * REPEAT_ALL wraps forward: size 3 and currentIndex 2 give 3 % 3 = 0. REPEAT_ONE leaves the
     * index unchanged, and an empty list returns it as is.
     */
    private int nextIndex() {
        if (isEmpty()) {
            return currentIndex;
        }
        int size = musicList.size();
        if (repeatMode == RepeatMode.RANDOM) {
            this.currentIndex = randomIndex(ThreadLocalRandom.current(), size);
        } else if (repeatMode == RepeatMode.REPEAT_ALL) {
            ++currentIndex;
            currentIndex %= size;
        }
        return currentIndex;
    }

    /**
     * Acts only when the player is ready, so taps while buffering or idle are ignored. It keeps
     * playWhenReady in step with the player so the ready callback and start agree.
     */
    private void togglePlayPause() {
        if (isEmpty()) {
            return;
        }
        if (player != null && player.getPlaybackState() == 3) {
            if (player.isPlaying()) {
                AnalyticsLogger.logEventWithParam("music_stop_play", "type", "float");
                playWhenReady = false;
                player.setPlayWhenReady(false);
                pausedByFloat = true;
                broadcastState(
                        PlaybackEvent.PlaybackState.PAUSED,
                        getCurrentBean()
                );
            } else {
                AnalyticsLogger.logEventWithParam("music_start_play", "type", "float");
                player.setPlayWhenReady(true);
                playWhenReady = true;
                pausedByFloat = false;
                broadcastState(
                        PlaybackEvent.PlaybackState.PLAYING,
                        getCurrentBean()
                );
            }

        }
    }

    /**
     * REPEAT_ALL wraps backward: size 3 and currentIndex 0 give (-1 + 3) % 3 = 2. An empty list
     * returns 0.
     */
    private int previousIndex() {
        if (isEmpty()) {
            return 0;
        }
        int size = musicList.size();
        if (repeatMode == RepeatMode.RANDOM) {
            this.currentIndex = randomIndex(ThreadLocalRandom.current(), size);
        } else if (repeatMode == RepeatMode.REPEAT_ALL) {
            --currentIndex;
            currentIndex = (currentIndex + size) % size;
        }
        return currentIndex;
    }

    // Picks a random index different from the current one, unless the list has a single entry.
    private int randomIndex(ThreadLocalRandom localRandom, int size) {
        // Retries recursively until the pick differs from currentIndex. size must be positive,
        // which callers ensure through isEmpty.
        int index = localRandom.nextInt(size);
        if (index != currentIndex || size == 1) {
            return index % size;
        }
        return randomIndex(localRandom, size);
    }

    /**
     * Reads player without a null check, so it must run after init. The PAUSED broadcast is sent
     * right away; PLAYING follows from onPlayerStateChanged once the player reaches state 3.
     */
    private void preparePlayback(AudioBean bean) {
        if (bean == null) {
            return;
        }

        // Resets a playing player before the new source replaces the old one.
        if (player.isPlaying()) {
            player.stop(true);
        }

        Uri uri;
        // An empty url selects the bean's local content URI; otherwise the url is parsed as a
        // remote address.
        if (TextUtils.isEmpty(bean.url)) {
            uri = bean.getContentUri();
        } else {
            uri = Uri.parse(bean.url);
        }

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                this,
                Util.getUserAgent(this, "music_player"),
                null
        );

        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        ProgressiveMediaSource mediaSource = mediaSourceFactory.createMediaSource(uri);

        player.prepare(mediaSource);
        // The field decides whether the new track starts by itself once it is buffered.
        player.setPlayWhenReady(playWhenReady);
        broadcastState(PlaybackEvent.PlaybackState.PAUSED, bean);
    }


    private void showPlayer() {
        if (isEmpty()) {
            return;
        }
        // Hands the playlist to PlaylistManager and opens the player screen at the current track
        // and position; the position is 0 before init.
        PlaylistManager.INSTANCE.setPlaylist(musicList);
        AudioBean bean = musicList.get(currentIndex);

        long currentPosition = 0;
        if (player != null) {
            currentPosition = player.getCurrentPosition();
        }

        // A track without a url counts as offline, and its file path is sent in place of a url.
        boolean isOffline = TextUtils.isEmpty(bean.url);
        String url;
        if (isOffline) {
            url = new File(bean.getFileAbsName()).getAbsolutePath();
        } else {
            url = bean.url;
        }

        MusicUtils.startMusicPlayerActivity(this, bean.getTitle(),
                currentPosition, bean.getCover(), url,
                "", isOffline, "musicList", true);
        collapseStatusBar();
    }

    private void collapseStatusBar() {
        try {
            Object statusBarService = getSystemService("statusbar");
            // Calls collapsePanels by reflection on the "statusbar" system service. Any failure is
            // printed and ignored.
            statusBarService.getClass().getMethod("collapsePanels").invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean isEmpty() {
        return musicList == null || musicList.isEmpty();
    }

    private AudioBean getCurrentBean() {

        if (isEmpty()) {
            return null;
        }

        // Falls back to the first track when currentIndex lies past the end, e.g. list size 2 with
        // currentIndex 4 returns item 0.
        return musicList.get(currentIndex >= musicList.size() ? 0 : currentIndex);
    }


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The parameter shadows the field, so the checks below use this.playWhenReady, the
        // service's wish, not the player's. In ExoPlayer, 3 is STATE_READY and 4 is STATE_ENDED.
        switch (playbackState) {
            case 3:
                if (seekPosition != -1) {
                    player.seekTo(seekPosition);
                    seekPosition = -1;
                }
                if (this.playWhenReady) {
                    broadcastState(PlaybackEvent.PlaybackState.PLAYING, getCurrentBean());
                }
                break;
            case 4:
                // On track end the next one is queued, moving per repeatMode. playWhenReady stays
                // unchanged, so the next track plays if this one did.
                handler.sendEmptyMessage(ACTION_NEXT);
                break;

        }

    }


    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }


    @Override
    public void onDestroy() {
        System.currentTimeMillis();
        super.onDestroy();
        // Audio focus is given up before the player is released.
        abandonAudioFocus();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (handler != null) {
            // Dropping queued messages keeps them from running after release. The handler is
            // nulled so the focus listener and onEvent skip their sends.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MediaPlayEvent event) {
        if (event == null) {
            return;
        }
        // Source 0 is what broadcastState posts when this service starts playing, so its own
        // events are ignored. Any other source queues a pause.
        if (event.getSource() == 0) {
            return;
        }
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessage(ACTION_PAUSE);
    }

    @SuppressLint("HandlerLeak")
    private static class PlayerHandler extends Handler {

        private final WeakReference<MusicPlayerService> serviceRef;

        public PlayerHandler(MusicPlayerService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            MusicPlayerService service = serviceRef.get();
            if (service == null) {
                return;
            }
            switch (msg.what) {
                case ACTION_INIT:
                    service.init();
                    break;
                case ACTION_START:
                    service.start();
                    break;
                case ACTION_PAUSE:
                    service.pause();
                    break;
                case ACTION_STOP:
                    service.stop();
                    break;
                case ACTION_PREVIOUS:
                case ACTION_SKIP_PREVIOUS:
                    service.playPrevious();
                    break;
                case ACTION_NEXT:
                case ACTION_SKIP_NEXT:
                    service.next();
                    break;
                case ACTION_REPORT_STATE:
                    service.reportState();
                    break;
                case ACTION_TOGGLE_FLOAT:
                    service.togglePlayPause();
                    break;
                case ACTION_SHOW_PLAYER:
                    service.showPlayer();
                    break;
            }
        }
    }

    AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Any loss of focus, including transient and duckable ones, pauses playback. Gain does
            // nothing, so playback never resumes by itself.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.e("dev", "onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT : MusicService");
                    if (handler != null) {
                        handler.sendEmptyMessage(ACTION_PAUSE);
                    }
                    break;
            }
        }
    };

    /**
     * Called on every PLAYING broadcast; the result of the request is not checked.
     */
    private void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        audioManager.requestAudioFocus(
                audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
        );
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    private void broadcastState(
            PlaybackEvent.PlaybackState state,
            AudioBean bean
    ) {
        // A PLAYING state also posts MediaPlayEvent(0) and requests audio focus.
        if (state == PlaybackEvent.PlaybackState.PLAYING) {
            EventBusUtils.post(new MediaPlayEvent(0));
            requestAudioFocus();
        }
        // The position is 0 until the player exists. The whole current list rides along with every
        // event.
        long position = 0;
        if (player != null) {
            position = player.getCurrentPosition();
        }

        EventBusUtils.post(
                new PlaybackEvent(
                        state,
                        bean,
                        position,
                        musicList
                )
        );
    }
}

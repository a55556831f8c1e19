package zentetro.norvitix.video.downloader.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import zentetro.norvitix.calmeto.main.details.VideoDetailsActiv;
import zentetro.norvitix.calmeto.main.musicplayer.MusicPlayerActivity;
import zentetro.norvitix.calmeto.main.musicplayer.MusicPlayerManager;
import zentetro.norvitix.calmeto.main.musicplayer.ToastManager;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.download.turbo.start.Screens;
import zentetro.norvitix.video.downloader.music.AudioBean;
import zentetro.norvitix.video.downloader.music.PlaylistManager;

/**
 * The music service on the real application: from the downloaded list through the details screen's
 * audio button and the music player screen, which starts it with the list's audio files; moved on by
 * the music notification's next button; its repeat and shuffle rules.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest {

    private final List<PlaybackEvent> events = new ArrayList<>();
    private Application app;
    private ServiceController<MusicPlayerService> service;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlaybackEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        MusicPlayerService.repeatMode = MusicPlayerService.RepeatMode.REPEAT_ALL;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (service != null) {
            service.destroy();
        }
    }

    /** One second of silence as a 16-bit mono WAV file: a local track the player can read. */
    private AudioBean track(String title) throws Exception {
        File file = Screens.writeSilence(new File(app.getCacheDir(), title + ".wav"), 1);
        AudioBean bean = new AudioBean();
        bean.setTitle(title);
        bean.setContentUri(Uri.fromFile(file));
        return bean;
    }

    /** Delivers the intents that senders started the service with, in order. */
    private void deliverStartedIntent() {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (!MusicPlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(MusicPlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Lets the service and its player run until the given number of tracks started playing. */
    private List<String> playedSince(int eventCount, int tracks) {
        Screens.waitFor(() -> playedSince(eventCount).size() >= tracks);
        return playedSince(eventCount);
    }

    /** Titles of the tracks that started playing since the given event count, in order. */
    private List<String> playedSince(int eventCount) {
        List<String> titles = new ArrayList<>();
        for (PlaybackEvent event : events.subList(eventCount, events.size())) {
            if (event.getState() == PlaybackEvent.PlaybackState.PLAYING) {
                titles.add(event.getBean().getTitle());
            }
        }
        return titles;
    }

    /** The list of two tracks, handed to the service as its list sender does; the first is prepared. */
    private void startWithTwoTracks() throws Exception {
        ArrayList<AudioBean> list = new ArrayList<>();
        list.add(track("first"));
        list.add(track("second"));
        MusicPlayerService.playList(app, list, 0, "file");
        deliverStartedIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackEvent.PlaybackState.PAUSED, events.get(0).getState());
        assertEquals("first", events.get(0).getBean().getTitle());
    }

    // Each track lasts a second; when it ends the service moves on by its repeat mode, so the
    // tracks that play after an action show the order the rules give.

    /** The music notification's button that sends the given code to MusicReceiver; immutable, as API 31 asks. */
    private PendingIntent notificationButton(int code) {
        PendingIntent button = PendingIntent.getBroadcast(app, code,
                new Intent().setClass(app, MusicPlayerActivity.MusicReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertTrue(shadowOf(button).isImmutable());
        return button;
    }

    @Test
    public void twoDownloadedAudioFilesPlayAsAListInTheForegroundAndTheNotificationsNextMovesOn() throws Exception {
        Screens.finishedDownload("one.wav", 60, 1000);
        Screens.finishedDownload("two.wav", 60, 2000);
        MainActivity main = AppStart.toMainScreen();
        main.findViewById(R.id.fl_download).performClick();
        Screens.grantStorageIfAsked(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((TabLayout) main.findViewById(R.id.fmf_tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("DownloadPager");
        RecyclerView list = page.getChildFragmentManager().findFragmentByTag("f1").requireView().findViewById(R.id.df_rcView);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // The newest file opens in the details screen; its audio button hands it to the music player.
        Screens.row(list, 0).performClick();
        ActivityController<VideoDetailsActiv> detailsScreen = Robolectric.buildActivity(VideoDetailsActiv.class,
                shadowOf(main).getNextStartedActivity()).setup();
        VideoDetailsActiv details = detailsScreen.get();
        details.findViewById(com.syrenor.videoplayer.R.id.exo_audio_only).performClick();
        Intent music = shadowOf(details).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), music.getComponent().getClassName());
        ActivityController<MusicPlayerActivity> player = Robolectric.buildActivity(MusicPlayerActivity.class, music).setup();
        deliverStartedIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("two.wav", events.get(0).getBean().getTitle());
        // The service runs in the foreground under the music notification.
        assertEquals(101, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(MusicPlayerManager.getInstance().getNotification(), shadowOf(service.get()).getLastForegroundNotification());

        // The screen plays the list itself; the notification's play button pauses it, its next
        // button (to MusicReceiver) moves the list on and hands the next track to the service.
        SeekBar progress = player.get().findViewById(R.id.progress);
        Screens.waitFor(() -> progress.getProgress() > 0);
        notificationButton(4).send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String current = PlaylistManager.currentAudio.getTitle();
        notificationButton(3).send();
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartedIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(current.equals("one.wav") ? "two.wav" : "one.wav", events.get(events.size() - 1).getBean().getTitle());
        player.pause().stop().destroy();
        detailsScreen.pause().stop().destroy();
    }

    @Test
    public void repeatOneReplaysTheTrackAndShuffleTakesTheOther() throws Exception {
        startWithTwoTracks();

        MusicPlayerService.repeatMode = MusicPlayerService.RepeatMode.REPEAT_ONE;
        int before = events.size();
        MusicPlayerService.sendPrevious(app);
        deliverStartedIntent();
        List<String> played = playedSince(before, 2);
        assertEquals("first", played.get(0));
        assertEquals("first", played.get(1));

        MusicPlayerService.repeatMode = MusicPlayerService.RepeatMode.RANDOM;
        before = events.size();
        MusicPlayerService.sendNext(app);
        deliverStartedIntent();
        played = playedSince(before, 2);
        // With two tracks a shuffle always picks the one that is not playing.
        assertNotEquals(played.get(0), played.get(1));
    }

    @Test
    public void theFloatingBarsPlayResumesTheListAndTheNextTrackPlaysOn() throws Exception {
        startWithTwoTracks();

        // The list waits paused; the floating bar's play button starts it once the track is ready.
        int before = events.size();
        Screens.waitFor(() -> {
            if (!playedSince(before).isEmpty()) {
                return true;
            }
            MusicPlayerService.sendToggleFloat(app);
            deliverStartedIntent();
            return false;
        });
        assertEquals("first", playedSince(before).get(0));
        // When it ends, the list moves on and plays the second track.
        Screens.waitFor(() -> playedSince(before).contains("second"));
    }

    @Test
    public void aToastAskedForWithoutThePlayersToastViewIsDropped() {
        // As after the player screen's destroy.
        ToastManager.INSTANCE.clearToastView();
        ToastManager.INSTANCE.showLongToast("Loading failed", R.drawable.icon_report_problem);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}

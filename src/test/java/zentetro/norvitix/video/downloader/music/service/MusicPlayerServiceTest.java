package zentetro.norvitix.video.downloader.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
import org.robolectric.android.controller.ServiceController;

import zentetro.norvitix.calmeto.main.musicplayer.MusicPlayerActivity;
import zentetro.norvitix.calmeto.main.musicplayer.MusicPlayerManager;
import zentetro.norvitix.video.downloader.music.AudioBean;

/**
 * The music service on the real application, started with a list as the music player screen starts
 * it, and moved on by the music notification's next button.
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
        int bytes = 8000 * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(bytes);
        File file = new File(app.getCacheDir(), title + ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        AudioBean bean = new AudioBean();
        bean.setTitle(title);
        bean.setContentUri(Uri.fromFile(file));
        return bean;
    }

    /** Delivers the intent that a sender started the service with. */
    private void deliverStartedIntent() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(MusicPlayerService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    /** Lets the service and its player run until the given number of tracks started playing. */
    private List<String> playedSince(int eventCount, int tracks) {
        for (int step = 0; step < 1200 && playedSince(eventCount).size() < tracks; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The player's own thread runs in real time.
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L);
        }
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

    @Test
    public void playsAListOfTwoLocalFilesAndGoesToTheNextOnItsAction() throws Exception {
        startWithTwoTracks();

        // The notification that the music player posts; its next button goes to MusicReceiver.
        MusicPlayerManager.getInstance().buildNotification(app, "", "first", "");
        PendingIntent next = PendingIntent.getBroadcast(app, 3,
                new Intent().setClass(app, MusicPlayerActivity.MusicReceiver.class),
                PendingIntent.FLAG_NO_CREATE);
        int before = events.size();
        next.send();
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartedIntent();
        List<String> played = playedSince(before, 2);
        assertEquals("second", played.get(0));
        // The ended track is followed by the first one again: repeat all wraps around.
        assertEquals("first", played.get(1));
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
}

/*
 * Tests of the watch-time reward countdown. Each test loads the task list through the
 * RewardManager singleton, waits until tasks of type video_watchtime_for_daily exist, and then
 * runs a CountDownManager. Each then checks either the FloatingRewardEvents posted on the default
 * EventBus or the circle duration read from the table stored under
 * "mmkv_key_dl_norvitix_watchvideo". RewardManager state is shared across the tests. Only the
 * first test uses the companion singleton manager; the others construct their own.
 */
package zentetro.norvitix.calmeto.main.reward.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import us.zaltemex.common.utils.AppPrefs;
import zentetro.norvitix.calmeto.main.reward.RewardManager;
import zentetro.norvitix.calmeto.main.reward.bean.TaskInfo;
import zentetro.norvitix.download.turbo.start.Screens;

/** The watch-time reward: the task list from the server, then the coin countdown over it. */
@RunWith(RobolectricTestRunner.class)
public class CountDownManagerTest {

    public static class Events {
        /**
         * Holds every event in arrival order, so index 0 is the first event posted after
         * registration.
         */
        final List<FloatingRewardEvent> received = new ArrayList<>();

        @Subscribe
        public void onEvent(FloatingRewardEvent event) {
            received.add(event);
        }
    }

    @Test
    public void watchTimeTaskFromTheServerCountsACircleAsLongAsTheProgressTableSays() throws Exception {
        // The app's server settings point at the backend stand-in.
        Screens.useBackend();
        // progress 0 falls in the first row ("0~2"), whose circle lasts 5 seconds
        AppPrefs.putString("mmkv_key_dl_norvitix_watchvideo", "[{\"circle\":\"0~2\",\"time\":\"5\"},{\"circle\":\"3~9\",\"time\":\"60\"}]");
        // Loading completes asynchronously, hence the waitFor on the next line.
        RewardManager.getInstance().loadTaskList("1");
        Screens.waitFor(() -> !RewardManager.getInstance().getTasksByType("video_watchtime_for_daily").isEmpty());
        assertFalse(RewardManager.getInstance().getTasksByType("video_watchtime_for_daily").isEmpty());
        Events events = new Events();
        // Registered before start so that the START event is captured as the first element.
        EventBus.getDefault().register(events);

        CountDownManager manager = CountDownManager.Companion.getInstance();
        manager.start("video_watchtime_for_daily");
        // The matching row's time of "5" seconds becomes 5000 ms.
        assertEquals(5000L, manager.getCircleDurationMillis());
        // Advances the main looper's clock 200 ms past the 5000 ms circle, so the finish and every
        // pending tick run.
        ShadowLooper.idleMainLooper(5200, TimeUnit.MILLISECONDS);

        EventBus.getDefault().unregister(events);
        assertEquals(FloatingRewardEvent.EventStatus.START, events.received.get(0).getStatus());
        FloatingRewardEvent last = events.received.get(events.received.size() - 1);
        assertEquals(FloatingRewardEvent.EventStatus.CIRCLE_FINISH, last.getStatus());
        // The finish event carries the full circle length, 5000 ms.
        assertEquals(5000L, last.getCurrentTime());
        // More than ten events means tick events came between START and CIRCLE_FINISH.
        assertTrue(events.received.size() > 10);
    }

    @Test
    public void aFinishedRepeatingTaskFinishesOnceWhileItsNextRoundLoads() throws Exception {
        Screens.useBackend();
        RewardManager.getInstance().loadTaskList("1");
        Screens.waitFor(() -> !RewardManager.getInstance().getTasksByType("video_watchtime_for_daily").isEmpty());
        TaskInfo task = RewardManager.getInstance().getTasksByType("video_watchtime_for_daily").get(0);
        // The task is saved with repeatFlag "0" and user progress equal to progressFull, so the
        // manager starts on a task already at its end.
        task.repeatFlag = "0";
        task.setProgressUser(task.progressFull);
        RewardManager.getInstance().saveTask(task);
        Events events = new Events();
        EventBus.getDefault().register(events);

        // A fresh manager avoids any countdown left running on the singleton by the other test.
        new CountDownManager().start("video_watchtime_for_daily");
        ShadowLooper.idleMainLooper(6500, TimeUnit.MILLISECONDS);

        EventBus.getDefault().unregister(events);
        // Within the 6.5 s window, exactly one TASK_FINISH may be posted.
        assertEquals(1, events.received.stream()
                .filter(event -> event.getStatus() == FloatingRewardEvent.EventStatus.TASK_FINISH).count());
    }

    @Test
    public void aWatchedCircleMovesTheNextCircleToTheRowOfTheNewProgress() throws Exception {
        Screens.useBackend();
        // progress 1 falls in the row "1~10", whose circle lasts 20 seconds
        AppPrefs.putString("mmkv_key_dl_norvitix_watchvideo", "[{\"circle\":\"0~1\",\"time\":\"5\"},{\"circle\":\"1~10\",\"time\":\"20\"},{\"circle\":\"10~20\",\"time\":\"60\"}]");
        RewardManager.getInstance().loadTaskList("1");
        Screens.waitFor(() -> !RewardManager.getInstance().getTasksByType("video_watchtime_for_daily").isEmpty());

        CountDownManager manager = new CountDownManager();
        // Returns true when a task of that type was found and made current.
        assertTrue(manager.initCurTask("video_watchtime_for_daily"));
        manager.setTaskStatus(2);
        // The expected 20000 ms is the "1~10" row's 20 seconds, even though "0~1" also contains
        // progress 1.
        assertEquals(20000L, manager.getCircleDurationMillis());
    }
}

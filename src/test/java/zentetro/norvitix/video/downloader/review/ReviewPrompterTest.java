package zentetro.norvitix.video.downloader.review;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import us.zaltemex.common.utils.AppPrefs;

/** When the app asks for a review: the remote switch, the configured counts, and once a day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReviewPrompterTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private final ReviewPrompter prompter = ReviewPrompter.INSTANCE;

    @Before
    public void setUp() {
        // The application initialises MMKV before anything reads the settings.
        MMKV.initialize(RuntimeEnvironment.getApplication());
        // What the online config delivers: the switch and the counts that trigger a prompt.
        AppPrefs.putBoolean("key_switch_review", true);
        AppPrefs.putString("key_config_vpn_count", "2,5");
        AppPrefs.putInt("key_config_launch_count", 3);
    }

    @Test
    public void vpnConnectionsPromptAtTheConfiguredCountsAndAtMostOnceADay() {
        prompter.incrementVpnCount();
        assertFalse(prompter.shouldPromptReviewByVpn());
        prompter.incrementVpnCount();
        assertTrue(prompter.shouldPromptReviewByVpn());
        // The same day, even a matching count stays quiet.
        assertFalse(prompter.shouldPromptReviewByVpn());

        AppPrefs.putLong("key_last_review_show_ts", System.currentTimeMillis() - DAY);
        prompter.incrementVpnCount();
        prompter.incrementVpnCount();
        prompter.incrementVpnCount();
        assertTrue(prompter.shouldPromptReviewByVpn());
    }

    @Test
    public void launchesOnConsecutiveDaysPromptOnceTheConfiguredRunIsReached() {
        long now = System.currentTimeMillis();
        AppPrefs.putLong("key_launch_count", 2);
        AppPrefs.putLong("key_last_launch_ts", now - DAY);
        prompter.recordLaunch();
        assertTrue(prompter.shouldPromptReviewByLaunch());

        // The run starts over after a prompt, and a missed day starts it over too.
        AppPrefs.putLong("key_last_review_show_ts", now - DAY);
        AppPrefs.putLong("key_launch_count", 2);
        AppPrefs.putLong("key_last_launch_ts", now - 3 * DAY);
        prompter.recordLaunch();
        assertFalse(prompter.shouldPromptReviewByLaunch());
    }

    @Test
    public void nothingPromptsWhileTheRemoteSwitchIsOff() {
        AppPrefs.putBoolean("key_switch_review", false);
        prompter.incrementVpnCount();
        prompter.incrementVpnCount();
        assertFalse(prompter.shouldPromptReviewByVpn());
    }
}

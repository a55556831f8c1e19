/*
 * Writes the remote review config into AppPrefs before each test, then drives the shared
 * ReviewPrompter.INSTANCE through its VPN counter, launch record and prompt checks. The tests read
 * and write the same preference keys that the prompter keeps its counts and last-shown time in.
 * Because INSTANCE is one object, the order of increments and checks matters. The tests expect a
 * check that prompts to record its show time, which silences the next check on the same day.
 */
package zentetro.norvitix.video.downloader.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import us.zaltemex.common.utils.AppPrefs;
import zentetro.norvitix.calmeto.main.view.MenuDialog;
import zentetro.norvitix.video.downloader.MainActivity;

/** When the app asks for a review: at launch and after VPN use, by the remote switch and counts, once a day. */
@RunWith(RobolectricTestRunner.class)
public class ReviewPrompterTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private final ReviewPrompter prompter = ReviewPrompter.INSTANCE;

    @Before
    public void setUp() {
        // What the online config delivers: the switch and the counts that trigger a prompt.
        AppPrefs.putBoolean("key_switch_review", true);
        // Counts 2 and 5 prompt, so after the first increment (count 1) the check stays false and
        // after the second (count 2) it is true.
        AppPrefs.putString("key_config_vpn_count", "2,5");
        // The launch trigger is 3, and the launch test starts from 2 recorded launches so that the
        // next launch is the third.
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

        // Moving the last show back one day lifts the daily limit, and the three increments below
        // take the count from 2 to 5, the second configured count.
        AppPrefs.putLong("key_last_review_show_ts", System.currentTimeMillis() - DAY);
        prompter.incrementVpnCount();
        prompter.incrementVpnCount();
        prompter.incrementVpnCount();
        assertTrue(prompter.shouldPromptReviewByVpn());
    }

    @Test
    public void theThirdLaunchInARowOpensTheRateDialogAndAMissedDayStartsTheRunOver() {
        long now = System.currentTimeMillis();
        // Two launches, the last one a day ago: building the main screen records the third
        // consecutive day, which is expected to show the MenuDialog and reset the count to 0.
        AppPrefs.putLong("key_launch_count", 2);
        AppPrefs.putLong("key_last_launch_ts", now - DAY);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof MenuDialog));
        assertEquals(0L, AppPrefs.getLong("key_launch_count", -1));

        // The show time is moved back a day first, so a false result below comes from the broken
        // run and not from the dialog that was just shown.
        AppPrefs.putLong("key_last_review_show_ts", now - DAY);
        AppPrefs.putLong("key_launch_count", 2);
        // Three days since the last launch breaks the run, so recording this launch is expected to
        // start the count over instead of reaching 3.
        AppPrefs.putLong("key_last_launch_ts", now - 3 * DAY);
        prompter.recordLaunch();
        assertFalse(prompter.shouldPromptReviewByLaunch());
    }

    @Test
    public void nothingPromptsWhileTheRemoteSwitchIsOff() {
        // With the switch off, two increments reach the configured count 2 and still no prompt is
        // expected.
        AppPrefs.putBoolean("key_switch_review", false);
        prompter.incrementVpnCount();
        prompter.incrementVpnCount();
        assertFalse(prompter.shouldPromptReviewByVpn());
    }
}

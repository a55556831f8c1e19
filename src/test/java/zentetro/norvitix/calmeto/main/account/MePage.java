package zentetro.norvitix.calmeto.main.account;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.robolectric.Robolectric;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;

/** The Me page as users reach it: the main screen's bottom bar, its me tab, and the page's rows. */
public final class MePage {

    /** The Me page's rows, in the order the page adds them. */
    public static final int UPGRADE_TO_VIP = 0;
    public static final int SETTINGS = 3;

    private MePage() {
    }

    /** Starts the main screen as the launcher does and taps the bottom bar's me tab. */
    public static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fl_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps one of the Me page's rows and returns the screen that it starts. */
    public static Intent tapRow(MainActivity main, int row) {
        ((ViewGroup) main.findViewById(R.id.settingContainer)).getChildAt(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}

package zentetro.norvitix.download.ytb.home.saver.util;

import zentetro.norvitix.download.ytb.home.saver.dialog.HowToUseDialog;

/**
 * The apps that the status saver hands a status to.
 */
public class StatusAppUtils {
    /** The short-video app that the detail screen's repost button sends a status to. */
    public static final String REPOST_APP = "com.zhiliaoapp.musically";

    /**
     * True when the package is installed, as HowToUseDialog checks it.
     */
    public static boolean isAppAvailable(String packageName) {
        return HowToUseDialog.isPackageInstalled(packageName);
    }
}

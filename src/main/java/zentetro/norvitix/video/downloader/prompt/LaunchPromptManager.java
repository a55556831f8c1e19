package zentetro.norvitix.video.downloader.prompt;

import us.zaltemex.common.utils.AppPrefs;

/**
 * Decides whether the main screen shows its launch prompt: once per install, on the first time
 * the main screen comes to the front.
 */
public final class LaunchPromptManager {
    /**
     * The flag is stored before true is returned, so every later call answers false.
     */
    private static final String KEY_SHOWN = "mmkv_key_launch_prompt_shown";

    private LaunchPromptManager() {
    }

    /** True the first time it is asked; the prompt counts as shown from then on. */
    public static boolean shouldShow() {
        if (AppPrefs.getBoolean(KEY_SHOWN, false)) {
            return false;
        }
        AppPrefs.putBoolean(KEY_SHOWN, true);
        return true;
    }
}

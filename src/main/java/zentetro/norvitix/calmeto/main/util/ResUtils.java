package zentetro.norvitix.calmeto.main.util;

import us.zaltemex.common.app.AppContextHolder;

/**
 * Reads the app's resources without a context at hand, in the app's current language.
 */
public final class ResUtils {
    private ResUtils() {
    }

    public static String getString(int resId) {
        return AppContextHolder.getContext().getString(resId);
    }
}

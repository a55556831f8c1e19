package zentetro.norvitix.video.storage.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Shared text patterns.
 */
public final class RegexPatterns {
    /** A web address inside a text. */
    public static final Pattern WEB_URL = Patterns.WEB_URL;

    /**
     * Private, because only the constant is used.
     */
    private RegexPatterns() {
    }
}

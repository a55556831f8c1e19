/*
 * Decides whether a frame inside a page should be blocked. isFrameBlocked returns false for any
 * frame url, main-frame url and ads flag, so every frame loads.
 */
package zentetro.norvitix.video.downloader.tab;

import kotlin.collections.SetsKt;

import org.jetbrains.annotations.NotNull;

import java.util.Set;

public final class FrameUrlFilter {


    /**
     * Single shared instance; the private constructor keeps other code from creating more.
     */
    public static final FrameUrlFilter instance = new FrameUrlFilter();

    private FrameUrlFilter() {

    }

    /**
     * Four sets holding the same three host names, each built once when the class loads.
     */
    private static Set<String> socialDomains1 = SetsKt.setOf(new String[]{
            "m.youtube.com",
            "facebook.com",
            "twitter.com",
    });

    private static Set<String> socialDomains2 = SetsKt.setOf(new String[]{
            "m.youtube.com",
            "facebook.com",
            "twitter.com",
    });

    private static Set<String> socialDomains3 = SetsKt.setOf(new String[]{
            "m.youtube.com",
            "facebook.com",
            "twitter.com",
    });

    private static Set<String> socialDomains4 = SetsKt.setOf(new String[]{
            "m.youtube.com",
            "facebook.com",
            "twitter.com",
    });

    public final boolean isFrameBlocked(@NotNull String frame_url, @NotNull String main_frame_url, boolean enable_ads) {
        return false;
    }
}

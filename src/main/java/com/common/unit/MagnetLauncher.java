package com.common.unit;

import android.app.Activity;
import android.net.Uri;

public class MagnetLauncher {

    private static Opener opener;

    public interface Opener {
        void open(Activity act, String pageUrl, Uri uri, String from, String title);
    }

    /**
     * Silent no-op without opener, activity or uri. from is passed in the opener's from slot, while
     * pageUrl and title stay null.
     */
    public static void openUri(Activity activity, Uri uri, String from) {
        if (opener != null && activity != null && uri != null) {
            opener.open(activity, null, uri, from, null);
        }
    }

    /**
     * Parse or opener exceptions are printed, not thrown.
     */
    public static void openUrl(Activity activity, String pageUrl, String url, String from, String title) {
        try {
            if (opener != null && activity != null && url != null) {
                opener.open(activity, pageUrl, Uri.parse(url), from, title);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

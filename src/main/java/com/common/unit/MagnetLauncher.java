package com.common.unit;

import android.app.Activity;
import android.net.Uri;

public class MagnetLauncher {

    private static Opener opener;

    public interface Opener {
        void open(Activity act, String t, Uri u, String e, String f);
    }

    /**
     * Silent no-op without opener, activity or uri. f is passed in the opener's e slot, while t
     * and f stay null.
     */
    public static void openUri(Activity activity, Uri uri, String f) {
        if (opener != null && activity != null && uri != null) {
            opener.open(activity, null, uri, f, null);
        }
    }

    /**
     * Parse or opener exceptions are printed, not thrown.
     */
    public static void openUrl(Activity activity, String t, String u, String e, String f) {
        try {
            if (opener != null && activity != null && u != null) {
                opener.open(activity, t, Uri.parse(u), e, f);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

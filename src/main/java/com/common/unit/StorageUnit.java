package com.common.unit;

import android.content.Context;

import java.io.File;

/**
 * Where downloads go when the user has not picked a folder.
 */
public class StorageUnit {

    /** The app's own "downloads" folder on external storage, or in internal storage without it. */
    public static String getDefaultDownloadPath(Context context) {
        File dir = context.getExternalFilesDir("downloads");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "downloads");
        }
        return dir.getAbsolutePath();
    }
}

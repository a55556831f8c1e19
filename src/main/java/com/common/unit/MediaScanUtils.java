package com.common.unit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the media scanner to index a saved file, so that galleries show it.
 */
public class MediaScanUtils {

    public static void scanFile(Context context, Uri fileUri) {
        // A null context or file is ignored, so callers need not check either.
        if (context == null || fileUri == null) {
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
    }
}

/*
 * Copies a string to the system clipboard as text, after trimming leading and trailing whitespace.
 */
package com.common.unit.util;

import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    public static void copyToClipboard(Context context, String content) {
        ClipboardManager manager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setText(content.trim());
    }

}

/*
 * Reads the current system clipboard as trimmed text, using the content-based clipboard service on
 * newer platform levels and the older text-only one otherwise. One shared instance comes from
 * getInstance, and each read needs a Context to reach the service.
 */
package zentetro.norvitix.calmeto.main.search.api;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

/**
 * get clipboard from system
 */
public class ClipboardHelper
{
    /**
     * Volatile so that a thread seeing a non-null value in the unlocked check also sees a fully
     * built object.
     */
    private volatile static ClipboardHelper      instance;

    public static ClipboardHelper getInstance() {
        // The lock is taken only while no instance exists, and the second test inside it stops two
        // racing threads from both creating one.
        if (instance == null) {
            synchronized (ClipboardHelper.class) {
                if (instance == null) {
                    instance = new ClipboardHelper();
                }
            }
        }
        return instance;
    }

    /**
     * get clipboard content
     *
     * @return the trimmed clipboard text, or null if there is none
     */
    public String getClipboardText(Context context)
    {
        String result = null;
        try {
            // Only the first clip item is read, and an item without text yields null. Any
            // exception is swallowed and also yields null. Whitespace-only text comes back as an
            // empty string.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = clipboardManager.getPrimaryClip();
                ClipData.Item item = null;
                if (clipData != null) {
                    item = clipData.getItemAt(0);
                }
                if (item != null && item.getText() != null) {
                    result = item.getText().toString().trim();
                }
            } else
            {
                android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence charSequence = clipboardManager.getText();
                if (charSequence != null) {
                    result = charSequence.toString().trim();
                }
            }
        } catch (Exception e) {
        }

        return result;
    }
}

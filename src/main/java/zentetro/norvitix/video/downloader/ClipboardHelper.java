/*
 * Copies text to the system clipboard as plain text, choosing the pre-Honeycomb text clipboard or
 * the ClipData clipboard by OS version.
 */
package zentetro.norvitix.video.downloader;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

public class ClipboardHelper {
	public static final void copyToClipboard(Context context, String text) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				clipboard.setText(text);
				return;
			}
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				ClipData clip = ClipData.newPlainText(null, text);
				// A NullPointerException from the clipboard service is ignored, so the copy can
				// fail without notice. A missing service is skipped the same way.
				try {
					clipboard.setPrimaryClip(clip);
				} catch (NullPointerException ignored) {
				}
			}
		}
	}
}

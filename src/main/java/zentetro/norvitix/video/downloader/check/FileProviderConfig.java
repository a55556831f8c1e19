/*
 * Builds the content authority from the app's package name and supplies the fixed path prefix used
 * in file URIs.
 */
package zentetro.norvitix.video.downloader.check;

import android.content.Context;

public class FileProviderConfig {
    static String getAuthority(Context context) {
        return context.getPackageName() + ".FileProvider";
    }

    static String getPathPrefix() {
        return "/inter-control/file";
    }
}

/*
 * Caches the process name from zentetro.norvitix.video.downloader.ProcessUtil; an empty result is
 * fetched again on the next call.
 */
package us.zaltemex.common.utils;

import android.content.Context;
import android.text.TextUtils;

public class ProcessUtil {

    private volatile static String processName;

    public static String getProcessName(Context context) {
        if (TextUtils.isEmpty(processName)) {
            processName = zentetro.norvitix.video.downloader.ProcessUtil.INSTANCE.getProcessName(context);
        }
        return processName;
    }
}

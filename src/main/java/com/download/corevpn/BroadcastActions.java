/*
 * Builds the app-scoped Intent action names used for the VPN status, activation, timer and
 * server-replacement broadcasts. Each name is the package name, then ".vpnsdk.", then a fixed
 * suffix.
 */
package com.download.corevpn;

import android.content.Context;

public class BroadcastActions {
    public static String statusAction(Context context) {
        return buildAction(context, "openvpn_broadcast_status");
    }

    public static String activateAction(Context context) {
        return buildAction(context, "openvpn_activate");
    }

    public static String timerAction(Context context) {
        return buildAction(context, "timer_task");
    }

    public static String replaceServerAction(Context context) {
        return buildAction(context, "replace_valid_server");
    }

    /**
     * A null context gives an action without the package prefix, such as ".vpnsdk.timer_task",
     * which will not match actions built with a context.
     */
    private static String buildAction(Context context, String name) {
        String packageName = context == null ? "" : context.getPackageName();
        return packageName + ".vpnsdk." + name;
    }
}

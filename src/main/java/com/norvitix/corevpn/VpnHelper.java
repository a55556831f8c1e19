/*
 * Static helpers shared by the VPN code. They build broadcast and bind action names scoped to the
 * package, give the config file path in the cache directory, and copy a per-ABI executable out of
 * the app's assets. Each action name is the package name plus ".vpnsdk." plus a fixed suffix, so
 * apps that embed this code do not receive each other's broadcasts.
 */
package com.norvitix.corevpn;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VpnHelper {

    //Action for broadcast service status
    private static final String BROADCAST_SERVICE_STATUS = "openvpn_broadcast_status";
    //Action for bind ACVpnService
    private static final String ACTION_BIND_SERVICE = "openvpn_bind_service";
    private static final String BROADCAST_ACTIVATE_STATUS = "openvpn_activate";
    private static final String BROADCAST_TIMER_TASK = "timer_task";
    private static final String BROADCAST_REPLACE_VALID_SERVER = "replace_valid_server";
    private static final String CLIENT_CONFIG_FILE = "client." + "c" + "o" + "n" + "f";


    /**
     * Returns the device ABIs in the system's order of preference.
     */
    private static String[] getSupportedABIsLollipop() {
        return android.os.Build.SUPPORTED_ABIS;
    }


    private static final String MININONPIEVPN = "no" + "pie_openvpn";

    private static final String MINIPIEVPN = "p" + "ie_openvpn";

    /**
     * On Jelly Bean and later the pie build name is used; on older releases the non-pie name is
     * used.
     */
    private static String getMiniVPNExecutableName() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            return MINIPIEVPN;
        } else {
            return MININONPIEVPN;
        }
    }

    /**
     * Only the first element is changed. The array is modified in place, and the same array is
     * returned.
     */
    public static String[] replacePieWithNoPie(String[] abi) {
        abi[0] = abi[0].replace(MINIPIEVPN, MININONPIEVPN);
        return abi;
    }


    /**
     * Opens the asset named executable name, then ".", then abi, and copies it in 4096-byte chunks
     * until read returns zero or less. The file is then marked executable. The result is whether
     * setExecutable succeeded, or false on any IOException, such as when no asset exists for that
     * ABI.
     */
    private static boolean writeMiniVPNBinary(Context c, String abi, File mvpnout) {
        try {
            String execname = getMiniVPNExecutableName();
            InputStream mvpn = c.getAssets().open(execname + "." + abi);
            FileOutputStream fout = new FileOutputStream(mvpnout);

            byte buf[] = new byte[4096];
            int lenread = mvpn.read(buf);

            while (lenread > 0) {
                fout.write(buf, 0, lenread);
                lenread = mvpn.read(buf);
            }

            fout.close();
            return mvpnout.setExecutable(true);
        } catch (IOException e) {
        }
        return false;
    }


    public static String getConfigFilePath(Context c) {
        return c.getCacheDir().getAbsolutePath() + File.separator + CLIENT_CONFIG_FILE;
    }

    public static String getVpnStatusBroadcastAction(Context context) {
        return getAction(context, BROADCAST_SERVICE_STATUS);
    }

    public static String getActivateStatusAction(Context context) {
        return getAction(context, BROADCAST_ACTIVATE_STATUS);
    }

    public static String getBindServiceAction(Context context) {
        return getAction(context, ACTION_BIND_SERVICE);
    }

    public static String getTimerTaskAction(Context context) {
        return getAction(context, BROADCAST_TIMER_TASK);
    }

    public static String getReplaceValidServerAction(Context context) {
        return getAction(context, BROADCAST_REPLACE_VALID_SERVER);
    }

    /**
     * With a null context the name starts with ".vpnsdk." because the package part is empty.
     */
    private static String getAction(Context context, String name) {
        return (null == context ? "" : context.getPackageName()) + ".vpnsdk." + name;
    }
}

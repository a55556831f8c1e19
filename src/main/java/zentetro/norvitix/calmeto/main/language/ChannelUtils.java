package zentetro.norvitix.calmeto.main.language;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.AppUtils;
import us.zaltemex.common.utils.DeviceIdUtil;

public class ChannelUtils {

    private static String cachedChannel;

    private static String cachedPrefix;

    private static volatile Properties configProperties;

    public static int version;

    public static int channelIndex;

    public static String defaultBrowserUri;

    static boolean loaded;

    static {
        cachedChannel = "";
        cachedPrefix = "";
        defaultBrowserUri = "http://set_default_browser";
    }

    public ChannelUtils() {
    }

    public static String getM2(Context context) {
        // The device id that AppContextHolder reads at start (a static getDeviceId there would clash
        // with Context.getDeviceId()).
        return AppUtils.hash(DeviceIdUtil.getDeviceId());
    }

    public static String getChannelId(Context context, boolean forceReload) {
        String cId = (String) Prefs.getValue(context, "channel_id", "");
        if (!TextUtils.isEmpty(cId) && !forceReload) {
            return cId;
        } else {
            cId = readChannelFromConfig(context);
            if (cId != null && !forceReload) {
                Prefs.putValue(context, "channel_id", cId);
                AppPrefs.putString("channel_id", cId);
            }

            return cId;
        }
    }

    private static String readChannelFromConfig(Context context) {
        String cid = getConfigValue(context, "cid");
        if (!TextUtils.isEmpty(cid) && cid.contains("\u0000")) {
            cid = cid.replace("\u0000", "");
        }

        return cid;
    }

    private static String getConfigValue(Context context, String key) {
        if (configProperties == null) {
            synchronized (ChannelUtils.class) {
                if (configProperties == null) {
                    configProperties = loadConfig(context, "conf");
                }
            }
        }

        return configProperties.getProperty(key, "");
    }

    private static Properties loadConfig(Context context, String ass) {
        Properties properties = new Properties();
        InputStream stream = null;

        try {
            stream = context.getResources().getAssets().open(ass);
            properties.load(stream);
        } catch (Error | Exception e) {
            ;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    ;
                }
            }

        }

        return properties;
    }

    public static String getDefaultBrowserPackage(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(defaultBrowserUri));
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null && resolveInfo.activityInfo != null ? resolveInfo.activityInfo.packageName : null;
    }

}

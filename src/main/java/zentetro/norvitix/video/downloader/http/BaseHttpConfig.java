/*
 * Holds the fixed request fields and endpoint addresses BaseHttp uses. REQUEST_VERSION,
 * REQUEST_CHANNEL and REQUEST_SIGN_VERSION are placed into every base parameter map before
 * signing. Each API endpoint is URL_HOST followed by a path.
 */
package zentetro.norvitix.video.downloader.http;

public class BaseHttpConfig {
    /**
     * Public and mutable; getDebugMode only reads it, and none of the addresses in this class
     * depend on it.
     */
    public static boolean mDebugServer = false;

    public static boolean getDebugMode() {
        return mDebugServer;
    }

    public static final String REQUEST_VERSION = "20201105";
    public static final String REQUEST_CHANNEL = "0011";
    public static final String REQUEST_SIGN_VERSION = "1.0.0";

    /**
     * Ends with a slash, so the endpoint paths below are appended without a leading one.
     */
    public static final String URL_HOST = "https://api.vpnhost.example/";

    public static final String URL_POLICY = "https://resv2.vpnhost.example/gp/super_vpn_privacy_policy.html";
    public static final String URL_FEEDBACK = "https://resv2.vpnhost.example/apph5/feedback_jp.html";
    public static final String URL_GUIDE = "https://resv2.vpnhost.example/apph5/guide.html";

    public static final String URL_API_SERVER_LINK_STAT = URL_HOST + "vpn/dd";
    public static final String URL_API_USER_LINK_STAT = URL_HOST + "vpn/ddclient";
    public static final String URL_API_SERVER = URL_HOST + "vpn/server/info";
    public static final String URL_POST_ONLINE_CONFIG = URL_HOST + "cms/key/mget";
}

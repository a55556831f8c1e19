/*
 * Shared string names for a screen, ad placements and ad load scenes, plus a token and a minimum
 * ad interval. All fields are public static and not final, so any code can change them at runtime.
 */
package zentetro.norvitix.video.downloader.utils;

public class Constants {
    public static String FRAGMENT_SPLASH = "splash";

    public static String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";

    public static String AD_PLACEMENT_HOME_BANNER = "vpn_home_banner";

    public static String AD_PLACEMENT_CONNECTED = "connected";
    public static String AD_PLACEMENT_CONNECTED_BANNER = "connect_succ_banner";
    public static String AD_LOAD_SCENE_GO_TO_BACKGROUND = "go_backend";
    public static String AD_PLACEMENT_BACK_APP = "back_app";
    public static String AD_LOAD_SCENE_CONNECTED_SUCC = "connect_succ";
    public static String AD_LOAD_SCENE_LAUNCH = "launch";

    /**
     * 30 * 1000 = 30000.
     */
    public static long SHOW_INTERSTITIAL_AD_MIN_INTERVAL = 30*1000;
}

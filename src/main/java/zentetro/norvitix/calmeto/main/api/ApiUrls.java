/*
 * Holds the app's fixed addresses: a bundled guide asset tagged with the current language tag, and
 * backend endpoints built by appending paths to a base URL that a stored preference can override.
 */
package zentetro.norvitix.calmeto.main.api;

import zentetro.norvitix.calmeto.main.language.LanguageHelper;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;

public class ApiUrls {
    public static final String guideUrl = "file:///android_asset/useguide/guide_download.dat?lang=" + LanguageHelper.getLanguageTag(AppContextHolder.getContext());
    public static final String guideUrlFallback = "file:///android_asset/useguide/guide_download.dat?lang=" + LanguageHelper.getLanguageTag(AppContextHolder.getContext());
    /**
     * These static finals are computed once, when the class loads. A later change to this
     * preference or to the language only takes effect in a new process. The base must end with a
     * slash because the paths are appended directly.
     */
    public static final String serverBaseUrl = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/");
    public static final String serverInfoUrl = serverBaseUrl + "vpn/v6/server/info";
    public static final String ddClientUrl = serverBaseUrl + "vpn/ddclient";
    public static final String ddUrl = serverBaseUrl + "vpn/dd";
}

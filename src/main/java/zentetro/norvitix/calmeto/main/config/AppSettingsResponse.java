/*
 * Gson model of the server's app settings; AdBlockRuleUpdater reads dl_appsetting.map.adsfilter,
 * and each nested object stays null when the JSON omits it, so callers check every level in turn.
 */
package zentetro.norvitix.calmeto.main.config;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 服务器端取得的app设置
 */
public class AppSettingsResponse implements Serializable {

    private static final long serialVersionUID = -671958543348052007L;

    public AppSetting dl_appsetting;

    @Keep
    public static class AppSetting implements Serializable {

        public AppSettingMap map;

        @Keep
        public static class AppSettingMap implements Serializable {
            public String torrent_switch;
            public String torrent_domain;
            public String adsfilter;
        }

        public Object list;
    }
}

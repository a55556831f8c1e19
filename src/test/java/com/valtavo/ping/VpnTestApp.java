package com.valtavo.ping;

import com.common.unit.AppStateChecker;
import com.tencent.mmkv.MMKV;

import java.util.Map;

import standin.backend.BackendStandIn;
import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;

/**
 * The app's base Application as DvbApplication starts it (that class does not compile yet), with
 * the host's part: the backend stand-in runs and the app's server settings point at it.
 */
public class VpnTestApp extends AppContextHolder {
    @Override
    protected void onProcessNameResolved(String processName) {
        MMKV.initialize(this);
        AppStateChecker.setApplication(this);
        for (Map.Entry<String, String> setting : BackendStandIn.shared().settings().entrySet()) {
            AppPrefs.putString(setting.getKey(), setting.getValue());
        }
    }

    @Override
    protected void onBackgroundInit(String processName) {
    }
}

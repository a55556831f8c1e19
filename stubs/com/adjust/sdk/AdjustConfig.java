// Stand-in for Adjust's AdjustConfig (Adjust SDK, not served): holds the settings given at start.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setLogLevel(LogLevel logLevel) {
    }

    /**
     * The listener is dropped here, so it never fires; the Adjust SDK calls it when attribution
     * changes.
     */
    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
    }
}

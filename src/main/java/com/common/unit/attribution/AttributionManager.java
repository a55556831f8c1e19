/*
 * Keeps one process-wide instance that lazily reads the stored campaign value from AppPrefs and
 * reports it, falling back to "default".
 */
package com.common.unit.attribution;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import us.zaltemex.common.utils.AppPrefs;

public class AttributionManager {
    private static final String TAG = AttributionManager.class.getSimpleName();
    private static final AttributionManager INSTANCE = new AttributionManager();
    private final Map<String, String> attributes = new HashMap<>();
    private String campaign = null;

    public static AttributionManager getInstance() {
        return INSTANCE;
    }

    private AttributionManager() {
    }

    public String getCampaign() {
        // The value is read at most once while it is non-null; if AppPrefs returns null the field
        // stays null and the next call reads again. An empty stored string is cached but reported
        // as "default".
        if (campaign == null) {
            campaign = AppPrefs.getString("mmkv_key_user_attributes_campaign", null);
        }
        return TextUtils.isEmpty(campaign) ? "default" : campaign;
    }

    public boolean isEnabled() {
        return true;
    }

}

/*
 * Wraps a WebSettings object and exposes typed setters and getters for extended engine settings,
 * each picked by an integer key from the WSEM constants. Setters pack their arguments into a
 * Bundle under fixed string keys and pass it, with the key, to setExtSettings, returning the
 * boolean it reports. Getters call getExtSettings with the matching get key and unbox the result,
 * falling back to false when it is null. Instances come from get, which binds one WebSettings
 * through the abstract getSetting hook. The wrapper keeps no other state, so every call goes
 * straight to that object.
 */
package com.tx.webkit.extension;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;

import com.tx.webkit.WebSettings;

public abstract class WebSettingsExtension{
	/**
	 * 工具方法
	 */
	private boolean setMiscObject(int key, Object object){
		try {
			return getSetting().setMiscObject(key, object);
		} catch (AbstractMethodError e){
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * 工具方法
	 */
	private boolean sendMiscMessage(Message msg){
		try {
			return getSetting().sendMiscMessage(msg);
		} catch (AbstractMethodError e){
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Keys passed to setExtSettings or getExtSettings. A key is often derived from the one before
	 * it, so changing a base value shifts every key chained from it. For example, 518 gives 519
	 * for reading the media player flag, 520 for the float window and 521 for screen cast.
	 */
	public static final int WSEM_SET_VIDEO_BLACK_SETTING = 513;
	public static final int WSEM_SET_USE_SYSTEM_MEDIAPLAYER = 518;
	public static final int WSEM_SET_GET_SYSTEM_MEDIAPLAYER = WSEM_SET_USE_SYSTEM_MEDIAPLAYER + 1;
	public static final int WSEM_SET_VIDEO_FLOAT_WINDOW_ENABLED = WSEM_SET_GET_SYSTEM_MEDIAPLAYER + 1;
	public static final int WSEM_SET_VIDEO_SCREEN_CAST_ENABLED = WSEM_SET_VIDEO_FLOAT_WINDOW_ENABLED + 1;
	public static final int WSEM_SET_WEBAPP = 545;
	public static final int WSEM_GET_WEBAPP = WSEM_SET_WEBAPP + 1;
	public static final int WSEM_SET_HYPERLINK_MUTIPLE_WINDOWS = 561;
	public static final int WSEM_GET_HYPERLINK_MUTIPLE_WINDOWS = WSEM_SET_HYPERLINK_MUTIPLE_WINDOWS + 1;
	public static final int WSEM_SET_ADAPTIVE_VIDEO = 577;
	public static final int WSEM_GET_ADAPTIVE_VIDEO = WSEM_SET_ADAPTIVE_VIDEO + 1;
	public static final int WSEM_SET_SAVE_PASSWORD = 593;
	public static final int WSEM_GET_SAVE_PASSWORD = WSEM_SET_SAVE_PASSWORD+1;
	public static final int WSEM_SET_LONG_PRESS_SELECTION = 609;
	public static final int WSEM_GET_LONG_PRESS_SELECTION = WSEM_SET_LONG_PRESS_SELECTION+1;
	
	/**
	 * Sent by syncSettings with a null bundle. It has no matching get key.
	 */
	public static final int WSEM_SET_SYNC_SETTINGS = 625;
	public static final int WSEM_SET_PERFORMANCE_OPTIMIZE_ENABLED = 641;
	public static final int WSEM_GET_PERFORMANCE_OPTIMIZE_ENABLED = WSEM_SET_PERFORMANCE_OPTIMIZE_ENABLED+1;
	/**
	 * The share chain runs 664, 665, 666 and 667: the fullscreen enhanced pair follows the share
	 * get key rather than starting from a base of its own.
	 */
	public static final int WSEM_SET_VIDEO_SHARE_ENABLED = 664;
	public static final int WSEM_GET_VIDEO_SHARE_ENABLED = WSEM_SET_VIDEO_SHARE_ENABLED+1;
	public static final int WSEM_SET_VIDEO_FULLSCREEN_ENHANCED_ENABLED = WSEM_GET_VIDEO_SHARE_ENABLED+1;
	public static final int WSEM_GET_VIDEO_FULLSCREEN_ENHANCED_ENABLED = WSEM_SET_VIDEO_FULLSCREEN_ENHANCED_ENABLED+1;
	/**
	 * Snapshot keys chain 657, 658, 659 and 660, with the internal navigation pair following the
	 * auto snapshot get key.
	 */
	public static final int WSEM_SET_AUTO_SNAPSHOT = 657;
	public static final int WSEM_GET_AUTO_SNAPSHOT = WSEM_SET_AUTO_SNAPSHOT+1;
	public static final int WSEM_SET_INTERNAL_NAV_AUTO_SNAPSHOT = WSEM_GET_AUTO_SNAPSHOT+1;
	public static final int WSEM_GET_INTERNAL_NAV_AUTO_SNAPSHOT = WSEM_SET_INTERNAL_NAV_AUTO_SNAPSHOT+1;
	/**
	 * Theme mode uses 273 and 274; theme font starts fresh at 277, so its get key is 278.
	 */
	public static final int WSEM_SET_THEME_MODE = 273;
	public static final int WSEM_GET_THEME_MODE = WSEM_SET_THEME_MODE+1;
	public static final int WSEM_SET_THEME_FONT = 277;
	public static final int WSEM_GET_THEME_FONT = WSEM_SET_THEME_FONT+1;
	/**
	 * The rule file key follows the level get key, so it is 291.
	 */
	public static final int WSEM_SET_ADFILTER_LEVEL = 289;
	public static final int WSEM_GET_ADFILTER_LEVEL = WSEM_SET_ADFILTER_LEVEL+1;
	public static final int WSEM_SET_ADFILTER_RULE_FILE = WSEM_GET_ADFILTER_LEVEL+1;
    public static final int WSEM_SET_ADAPTIVE_SCREEN = 305;
    public static final int WSEM_GET_ADAPTIVE_SCREEN = WSEM_SET_ADAPTIVE_SCREEN+1;
    /**
     * Proxy keys chain 321, 322 for the verify id and 323 for image quality, while the by-host
     * proxy uses its own base 325.
     */
    public static final int WSEM_SET_NETWORK_PROXY = 321;
    public static final int WSEM_SET_NETWORK_PROXY_VERIFYID = WSEM_SET_NETWORK_PROXY+1;
    public static final int WSEM_SET_TRAFFICIMAGEQUALITY = WSEM_SET_NETWORK_PROXY_VERIFYID + 1;
    public static final int WSEM_SET_NETWORK_PROXY_BYHOST = 325;
    public static final int WSEM_SET_FAST_SCROLLBAR = 337;
    public static final int WSEM_GET_FAST_SCROLLBAR = WSEM_SET_FAST_SCROLLBAR+1;
    public static final int WSEM_SET_PAGECACHE = 341;
    public static final int WSEM_GET_PAGECACHE = WSEM_SET_PAGECACHE+1;
    public static final int WSEM_SET_READMODE = 343;
    public static final int WSEM_GET_READMODE = WSEM_SET_READMODE+1;
    public static final int WSEM_SET_VIDEOWHITELIST_RULE_FILE = 353;
    public static final int WSEM_SET_SWIPE_REFRESH_ENABLED = 369;
    public static final int WSEM_SET_SWIPE_REFRESH_COLORS = WSEM_SET_SWIPE_REFRESH_ENABLED+1;
    public static final int WSEM_SET_USER_AGENT_SETTING = 385;
    public static final int WSEM_SET_DOM_DISTILLER_SETTING = 401;
    public static final int WSEM_SET_DOM_DISTILLER_BLACKLIST_SETTING = 529;
    public static final int WSEM_SET_TEXT_WRAP_ENABLED = 769;
    public static final int WSEM_GET_TEXT_WRAP_ENABLED = WSEM_SET_TEXT_WRAP_ENABLED+1;
    public static final int WSEM_SET_USER_SCALABLE_ENABLED = 773;
    public static final int WSEM_GET_USER_SCALABLE_ENABLED = WSEM_SET_USER_SCALABLE_ENABLED+1;

    /**
     * Android colour ints are ARGB, so this is opaque white, which as a signed int equals -1.
     */
    public static final int THEME_DEFAULT_BG_COLOR = 0xffffffff;

    /**
     * Levels written under "level" by setAdfilterEnabled. That setter only ever writes 0 or 2,
     * while getAdfilterEnabled treats any value above 0, level 1 included, as enabled.
     */
    private final int ADFILTER_LEVEL_DISABLE = 0;
    private final int ADFILTER_LEVEL_BASE = 1;
    private final int ADFILTER_LEVEL_FORCE = 2;
	/**
	 * 创建 WebSettingsExtension 对象
	 */
	public static WebSettingsExtension get(final WebSettings settings){
		return new WebSettingsExtension(){
			@Override
			protected WebSettings getSetting(){
				return settings;
			}
		};
	}
	/**
	 * 强制同步Settings设置
	 */
	public boolean syncSettings(){
		// Passes null instead of a Bundle, so the call carries only the key. The result is
		// whatever setExtSettings reports.
		return getSetting().setExtSettings(WSEM_SET_SYNC_SETTINGS, null);
	}
	/**
	 * 夜间模式
	 * @param enabled
	 */
	public boolean setNightModeEnabled(boolean enabled) {
	    // Color.rgb yields fully opaque colours, so this background is 0xff141415. The whole dark
	    // palette and both float factors are fixed here, and callers cannot change them through
	    // this method.
	    final int bgColor = Color.rgb(20, 20, 21);
        final int borderColor = Color.rgb(58, 64, 69);
        final int textColor  = Color.rgb(82, 82, 82);
        final int linkTextColor = Color.rgb(51, 74, 102);
        final float imageBrightnessScale = 0.46f;
        final float gradientExtent = 0.16f;
        // isNight is always true here. When enabled is false, setThemeMode drops every colour and
        // factor, so turning night mode off sends only the flag.
        return setThemeMode(
                enabled, true,
                bgColor, borderColor, textColor, linkTextColor,
                imageBrightnessScale, gradientExtent);
	}
	public boolean isThemeModeEnabled() {
	    // getExtSettings returns an Object. The cast unboxes it as Boolean, so a non-Boolean
	    // result throws ClassCastException instead of returning false. Only null maps to false.
	    Object res = getSetting().getExtSettings(WSEM_GET_THEME_MODE);
	    if (res != null) {
	        return (boolean)res;
	    }
	    return false;
	}
	public boolean setThemeMode(
            boolean enabled, boolean isNight,
            int bgColor, int borderColor, int textColor, int linkTextColor,
            float imageBrightnessScale, float gradientExtent) {
                
        // The "enabled" flag is always written. The other seven values are added only when
        // enabling, so a disable request ignores whatever colours and factors the caller passed.
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        if (enabled) {
            data.putBoolean("isNight", isNight);
            data.putInt("bgColor", bgColor);
            data.putInt("borderColor", borderColor);
            data.putInt("textColor", textColor);
            data.putInt("linkTextColor", linkTextColor);
            data.putFloat("imageBrightnessScale", imageBrightnessScale);
            data.putFloat("gradientExtent", gradientExtent);
        }
        return getSetting().setExtSettings(WSEM_SET_THEME_MODE, data);
	}
	public boolean setThemeFontEnabled(boolean enabled, String ttfPath){
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        if (enabled) {
            // A null path becomes an empty string, so an enabled request always carries a non-null
            // "path". Disabling sends no path at all.
            data.putString("path", ttfPath == null ? "" : ttfPath);
        }
        return getSetting().setExtSettings(WSEM_SET_THEME_FONT, data);
	}
	public boolean getThemeFontEnabled() {
	    // Reads key 278, the theme font set key plus one. A null result gives false; a non-Boolean
	    // result throws on the cast.
	    Object res = getSetting().getExtSettings(WSEM_GET_THEME_FONT);
        if (res != null) {
            return (boolean)res;
        }
        return false;
	}
    /**
     * 设置广告过滤
     * @param enabled
     */
    public boolean setAdfilterEnabled(boolean enabled) {
        Bundle data = new Bundle();
        // True maps to level 2 and false to level 0. Level 1 is never chosen here, so this setter
        // cannot request the base level.
        data.putInt("level", enabled ? ADFILTER_LEVEL_FORCE : ADFILTER_LEVEL_DISABLE);
        return getSetting().setExtSettings(WSEM_SET_ADFILTER_LEVEL, data);
    }
    public boolean getAdfilterEnabled() {
        Object res = getSetting().getExtSettings(WSEM_GET_ADFILTER_LEVEL);
        if (res != null) {
            // The cast unboxes an Integer, so another type throws ClassCastException. Any positive
            // level reads as true: a stored 1 or 2 both give true, while 0 or a negative value
            // gives false.
            return ((int)res) > 0;
        }
        return false;
    }
    public boolean setAdfilterRuleFile(String filter) {
        Bundle data = new Bundle();
        // The path is stored as given. Bundle accepts null, so a null filter reaches
        // setExtSettings unchanged under key 291.
        data.putString("path", filter);
        return getSetting().setExtSettings(WSEM_SET_ADFILTER_RULE_FILE, data);
    }
    public boolean setVideoWhitelistRuleFile(String videowhitelist) {
        Bundle data = new Bundle();
        // The path goes under "videowhitelistpath", a key distinct from the "path" used by the ad
        // filter rule file.
        data.putString("videowhitelistpath", videowhitelist);
        return getSetting().setExtSettings(WSEM_SET_VIDEOWHITELIST_RULE_FILE, data);
    }
    public boolean setAdaptiveScreenEnabled(boolean enabled) {
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        return getSetting().setExtSettings(WSEM_SET_ADAPTIVE_SCREEN, data);
    }
    public boolean getAdaptiveScreenEnabled() {
        Object res = getSetting().getExtSettings(WSEM_GET_ADAPTIVE_SCREEN);
        if (res != null) {
            return (boolean)res;
        }
        return false;
    }
    public boolean setAdaptiveVideoEnabled(boolean enabled) {
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        return getSetting().setExtSettings(WSEM_SET_ADAPTIVE_VIDEO, data);
    }
    public boolean getAdaptiveVideoEnabled() {
        // This getter reads the value under the adaptive video get key, and a null result yields
        // false.
        Object res = getSetting().getExtSettings(WSEM_GET_ADAPTIVE_VIDEO);
        if (res != null) {
            return (boolean)res;
        }
        return false;
    }
    
    public boolean setNetworkProxyEnabled(boolean enabled, String proxy_Host, String proxy_Port){
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        // The host goes under "server" and the port argument under "bypass". Both strings are
        // stored unchecked, null included, and they are written even when enabled is false.
        data.putString("server", proxy_Host);
        data.putString("bypass", proxy_Port);
        return getSetting().setExtSettings(WSEM_SET_NETWORK_PROXY, data);
    }

    public boolean setQProxyEnabled(boolean enable, String host, String ip, String username, String password, String whitelist) {
        Bundle data = new Bundle();
        // These keys differ from setNetworkProxyEnabled: the flag is "enable" and the ip argument
        // goes under "port". Keep these strings as they are when editing, since setExtSettings
        // receives only the Bundle.
        data.putBoolean("enable", enable);
        data.putString("server", host);
        data.putString("port", ip);
        data.putString("name", username);
        data.putString("pass", password);
        data.putString("hosts", whitelist);
        return getSetting().setExtSettings(WSEM_SET_NETWORK_PROXY_BYHOST, data);
    }

    public boolean setNetworkProxyVerifyId(final String verifyId){
        Bundle data = new Bundle();
        // Sent under key 322, the network proxy key plus one. The id is stored unchecked.
        data.putString("verifyId", verifyId);
        return getSetting().setExtSettings(WSEM_SET_NETWORK_PROXY_VERIFYID, data);
    }
    public boolean setTrafficImageQuality(final String state){
        Bundle data = new Bundle();
        // Sent under key 323, chained after the verify id key. The quality string is passed
        // through as given.
        data.putString("quality", state);
        return getSetting().setExtSettings(WSEM_SET_TRAFFICIMAGEQUALITY, data);
    }
    public boolean setFastScrollbarEnabled(boolean enabled) {
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        return getSetting().setExtSettings(WSEM_SET_FAST_SCROLLBAR, data);
    }
    public boolean getFastScrollbarEnabled() {
        Object res = getSetting().getExtSettings(WSEM_GET_FAST_SCROLLBAR);
        if (res != null) {
            return (boolean)res;
        }
        return false;
    }
    public boolean setPageCacheEnabled(boolean enabled) {
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        return getSetting().setExtSettings(WSEM_SET_PAGECACHE, data);
    }
    public boolean getPageCacheEnabled() {
        Object res = getSetting().getExtSettings(WSEM_GET_PAGECACHE);
        if (res != null) {
            return (boolean)res;
        }
        return false;
    }
    public boolean setReadModeEnabled(boolean enabled) {
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        return getSetting().setExtSettings(WSEM_SET_READMODE, data);
    }
    public boolean getReadModeEnabled() {
        Object res = getSetting().getExtSettings(WSEM_GET_READMODE);
        if (res != null) {
            return (boolean)res;
        }
        return false;
    }
    public boolean setSwipeRefreshEnabled(boolean enabled) {
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        return getSetting().setExtSettings(WSEM_SET_SWIPE_REFRESH_ENABLED, data);
    }
    public boolean setSwipeRefreshColors(int bgcolor,int processbg) {
        Bundle data = new Bundle();
        // Both colour ints are stored unchanged under "background" and "progress". They are sent
        // separately from the enable flag, which uses key 369 while these colours use 370.
        data.putInt("background", bgcolor);
        data.putInt("progress",processbg);
        return getSetting().setExtSettings(WSEM_SET_SWIPE_REFRESH_COLORS, data);
    }
    public boolean setUserAgentSetting(String path,String android) {
        Bundle data = new Bundle();
        // The path goes under "uawhitelistpath" and the second argument under "extra". Both are
        // stored as given.
        data.putString("uawhitelistpath", path);
        data.putString("extra", android);
        return getSetting().setExtSettings(WSEM_SET_USER_AGENT_SETTING, data);
    }
    public boolean setDomdistillerSetting(String path) {
        Bundle data = new Bundle();
        // Each of the distiller and video blacklist setters puts one path under its own key name.
        // The keys are 401, 529 and 513 respectively.
        data.putString("domdistillerjspath", path);
        return getSetting().setExtSettings(WSEM_SET_DOM_DISTILLER_SETTING, data);
    }
    public boolean setDomdistillerBlacklistSetting(String path) {
        Bundle data = new Bundle();
        data.putString("domdistillerblacklist", path);
        return getSetting().setExtSettings(WSEM_SET_DOM_DISTILLER_BLACKLIST_SETTING, data);
    }
    public boolean setVideoblackSetting(String path) {
        Bundle data = new Bundle();
        data.putString("videoblacklist", path);
        return getSetting().setExtSettings(WSEM_SET_VIDEO_BLACK_SETTING, data);
    }
    public boolean setUseSystemMediaPlayer(boolean bUse) {
        Bundle data = new Bundle();
        // The flag key here is "useSystemMediaPlayer", not the "enabled" used by most other
        // boolean setters.
        data.putBoolean("useSystemMediaPlayer", bUse);
        return getSetting().setExtSettings(WSEM_SET_USE_SYSTEM_MEDIAPLAYER, data);
    }
    public boolean getUseSystemMediaPlayer() {
        // Reads with 519, the key just after the setter's 518, whose name carries both SET and
        // GET.
        Object res = getSetting().getExtSettings(WSEM_SET_GET_SYSTEM_MEDIAPLAYER);
        if(null != res) {
            return ((boolean)res);
        }
        return false;
    }
    public boolean setVideoFloatWindowEnabled(boolean enabled) {
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);

        // Key 520 is derived from the media player read key, so it moves if 518 changes.
        return getSetting().setExtSettings(WSEM_SET_VIDEO_FLOAT_WINDOW_ENABLED, data);
    }
    public boolean setVideoScreenCastEnabled(boolean enabled) {
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);

        return getSetting().setExtSettings(WSEM_SET_VIDEO_SCREEN_CAST_ENABLED, data);
    }
    public boolean setWebAppEnabled(boolean enabled)
    {
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);

        // Writes key 545, and getWebAppEnabled reads 546.
        return getSetting().setExtSettings(WSEM_SET_WEBAPP, data);
    }
    public boolean getWebAppEnabled()
    {
        Object res = getSetting().getExtSettings(WSEM_GET_WEBAPP);
        if(null != res)
        {
            return ((boolean)res);
        }
        return false;
    }
    
    public boolean setHyperlinkMutipleWidnowsEnabled(boolean enabled)
    {
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);

        // Writes 561, and the getter below reads 562. Both method names keep their own spellings,
        // so callers must match them exactly.
        return getSetting().setExtSettings(WSEM_SET_HYPERLINK_MUTIPLE_WINDOWS, data);
    }
    public boolean gethyperlinkMutipleWindowsEnabled()
    {
        Object res = getSetting().getExtSettings(WSEM_GET_HYPERLINK_MUTIPLE_WINDOWS);
        if(null != res)
        {
            return ((boolean)res);
        }
        return false;
    }
    /**
     * 保存密码设置
     */
	public boolean setSavePasswordEnabled(boolean enabled){
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        // Writes key 593, and getSavePasswordEnabled reads 594.
        return getSetting().setExtSettings(WSEM_SET_SAVE_PASSWORD, data);
	}
    /**
     * 获取保存密码设置
     */
	public boolean getSavePasswordEnabled(){
        Object res = getSetting().getExtSettings(WSEM_GET_SAVE_PASSWORD);
        if(null != res)
        {
            return ((boolean)res);
        }
        return false;
	}

	/**
     * 允许视频分享
     */
    public boolean setAllowVideoShareEnabled(boolean enabled){
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        // The share setter writes 664, and its getter reads 665.
        return getSetting().setExtSettings(WSEM_SET_VIDEO_SHARE_ENABLED, data);
    }
    /**
     * 获取视频分享设置
     */
    public boolean getAllowVideoShareEnabled(){
        Object res = getSetting().getExtSettings(WSEM_GET_VIDEO_SHARE_ENABLED);
        if(null != res)
        {
            return ((boolean)res);
        }
        return false;
    }
    /**
     * 视频全屏增强
     */
    public boolean setAllowVideoFullscreenEnhanced(boolean enabled){
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        // Writes 666, derived from the share get key.
        return getSetting().setExtSettings(WSEM_SET_VIDEO_FULLSCREEN_ENHANCED_ENABLED, data);
    }
    /**
     * 获取视频全屏增强设置
     */
    public boolean getAllowVideoFullscreenEnhanced(){
        // Reads 667. A null result gives false.
        Object res = getSetting().getExtSettings(WSEM_GET_VIDEO_FULLSCREEN_ENHANCED_ENABLED);
        if(null != res)
        {
            return ((boolean)res);
        }
        return false;
    }
	/**
     * 长按选择设置
     */
	public boolean setLongPressSelectionEnabled(boolean enabled){
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        // Writes 609, and the getter below reads 610.
        return getSetting().setExtSettings(WSEM_SET_LONG_PRESS_SELECTION, data);
	}
    /**
     * 获取长按选择设置
     */
	public boolean getLongPressSelectionEnabled(){
        Object res = getSetting().getExtSettings(WSEM_GET_LONG_PRESS_SELECTION);
        if(null != res)
        {
            return ((boolean)res);
        }
        return false;
	}
    public boolean setPerformanceOptimizeEnabled(boolean enabled){
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        // Writes 641, and the getter reads 642.
        return getSetting().setExtSettings(WSEM_SET_PERFORMANCE_OPTIMIZE_ENABLED, data);
    }
    public boolean getPerformanceOptimizeEnabled(){
        Object res = getSetting().getExtSettings(WSEM_GET_PERFORMANCE_OPTIMIZE_ENABLED);
        if(null != res)
        {
            return ((boolean)res);
        }
        return false;
    }
    /**
     * 自动快照
     */
    public boolean setAutoSnapshotEnabled(boolean enabled){
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        // Writes 657, and getAutoSnapshotEnabled reads 658.
        return getSetting().setExtSettings(WSEM_SET_AUTO_SNAPSHOT, data);
    }
    public boolean getAutoSnapshotEnabled(){
        Object res = getSetting().getExtSettings(WSEM_GET_AUTO_SNAPSHOT);
        if(null != res)
        {
            return ((boolean)res);
        }
        return false;
    }
    /**
     * 内部导航自动快照
     */
    public boolean setInternalNavAutoSnapshotEnabled(boolean enabled){
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        // Writes 659, chained after the auto snapshot get key, and the getter reads 660.
        return getSetting().setExtSettings(WSEM_SET_INTERNAL_NAV_AUTO_SNAPSHOT, data);
    }
    public boolean getInternalNavAutoSnapshotEnabled(){
        Object res = getSetting().getExtSettings(WSEM_GET_INTERNAL_NAV_AUTO_SNAPSHOT);
        if(null != res)
        {
            return ((boolean)res);
        }
        return false;
    }
    /**
     * 文字自动换行
     */
    public boolean setTextWrapEnabled(boolean enabled){
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        // Writes 769, and getTextWrapEnabled reads 770.
        return getSetting().setExtSettings(WSEM_SET_TEXT_WRAP_ENABLED, data);
    }
    public boolean getTextWrapEnabled(){
        Object res = getSetting().getExtSettings(WSEM_GET_TEXT_WRAP_ENABLED);
        if(null != res)
        {
            return ((boolean)res);
        }
        return false;
    }
    public boolean setUserScalableEnabled(boolean enabled){
        Bundle data = new Bundle();
        data.putBoolean("enabled", enabled);
        // Writes 773, and getUserScalableEnabled reads 774.
        return getSetting().setExtSettings(WSEM_SET_USER_SCALABLE_ENABLED, data);
    }
    public boolean getUserScalableEnabled(){
        Object res = getSetting().getExtSettings(WSEM_GET_USER_SCALABLE_ENABLED);
        if(null != res)
        {
            // As with every getter here, a Boolean result is unboxed directly and null falls back
            // to false.
            return ((boolean)res);
        }
        return false;
    }
	/**
	 * 获取WebSettings对象
	 */
	protected abstract WebSettings getSetting();
}

/*
 * Keeps the browser's user settings in the app's default SharedPreferences. Each getter supplies a
 * fixed default for a missing key, and each setter writes through apply. The single instance
 * listens to its own preferences, so a write to any of several keys, from these setters or
 * elsewhere, becomes a typed event on SettingObservable. It also caches the current network type
 * in a static field, which getCurrentNetType fills lazily before registering ConnectivityReceiver
 * to keep that cache current.
 */
package zentetro.norvitix.video.downloader.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;



import zentetro.norvitix.video.downloader.download.base.Constants;
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager;
import zentetro.norvitix.video.storage.util.NetUtil;

import us.zaltemex.common.app.AppContextHolder;

public final class BrowserSettings implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Created before prefs and before the static block, because static initializers run in textual
     * order; the block can then register this non-null object as the preference listener.
     */
    public static final BrowserSettings instance = new BrowserSettings();
    /**
     * Set once, on the first getCurrentNetType call, and registered against the application
     * context.
     */
    private static BroadcastReceiver connectivityReceiver;

    /**
     * Null until getCurrentNetType first resolves it; afterwards ConnectivityReceiver replaces it
     * through setNetType when a broadcast reports a different type.
     */
    private static NetType netType;
    /**
     * Resolved from AppContextHolder during class initialization, so the app context must exist before
     * this class is first touched.
     */
    private static final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
    private static boolean networkChangedFlag;
    /**
     * ConnectivityReceiver clears this whenever the network changes to a type other than
     * NoNetType; only setSettingsLoadedFlag sets it to true.
     */
    private static boolean settingsLoadedFlag;

    private BrowserSettings() {
    }

    /**
     * The null check turns repeat calls into no-ops, so at most one receiver is registered per
     * process.
     */
    private final void registerConnectivityReceiver() {
        if (connectivityReceiver == null) {
            connectivityReceiver = (BroadcastReceiver)(new ConnectivityReceiver());
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            AppContextHolder.getContext().registerReceiver(connectivityReceiver, filter);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys not listed produce no event. Each case re-reads the value through its getter, so
        // the event carries what the getter returns, defaults included; the has_unread_download
        // event has no payload, and the new value must be read through getHasUnreadDownload.
        switch (key) {
            case "text_size_float":
                SettingObservable.INSTANCE.dispatch((SettingObservable.SettingEvent)(new SettingObservable.WebFontSizeChanged(this.getTextSizeFloat())));
                break;
            case "search_engine_type":
                SettingObservable.INSTANCE.dispatch((SettingObservable.SettingEvent)(new SettingObservable.SearchEngineType(this.getSearchEngineType())));
                break;
            // The getter here ignores the stored key, so this event always carries true.
            case "pref_auto_bottom_bar_collapse_toggle":
                SettingObservable.INSTANCE.dispatch((SettingObservable.SettingEvent)(new SettingObservable.AutoCollapseBottomBar(this.getAutoBottomBarCollapseToggle())));
                break;
            case "enable_tracing":
                SettingObservable.INSTANCE.dispatch((SettingObservable.SettingEvent)(new SettingObservable.TraceModeChanged(this.getEnableTracing())));
                break;
            case "has_unread_setting":
                SettingObservable.INSTANCE.dispatch((SettingObservable.SettingEvent)(new SettingObservable.SettingIconChange(this.getHasUnreadSetting())));
                break;
            case "has_unread_download":
                SettingObservable.INSTANCE.dispatch((SettingObservable.SettingEvent)(new SettingObservable.SettingEmptyEvent()));
                break;
            default:
                break;
        }

    }

    /** Whether a page's video may start with no network without asking first; off unless stored. */
    public final boolean checkConnectedViewSetting() {
        return prefs.getBoolean("connected_view_setting", false);
    }

    public final boolean getNetworkChangedFlag() {
        return networkChangedFlag;
    }

    public final void setNetworkChangedFlag(boolean flag) {
        networkChangedFlag = flag;
    }

    /**
     * Both this flag and the mute flag below read as true until something writes them.
     */
    public final boolean getAutoPlayFlowVideo() {
        return prefs.getBoolean("pref_auto_play_flow_video", true);
    }

    public final void setAutoPlayFlowVideo(boolean flag) {
        SharedPreferences.Editor editor = prefs.edit().putBoolean("pref_auto_play_flow_video", flag);
        applyEditor(editor);
    }

    public final boolean getMutePlayFlowVideo() {
        return prefs.getBoolean("pref_mute_play_flow_video", true);
    }

    public final void setMutePlayFlowVideo(boolean flag) {
        SharedPreferences.Editor editor = prefs.edit().putBoolean("pref_mute_play_flow_video", flag);
        applyEditor(editor);
    }

    public final boolean getHasUnreadDownload() {

        return prefs.getBoolean("has_unread_download", false);
    }

    public final void setHasUnreadDownload(boolean value) {

        SharedPreferences.Editor editor = prefs.edit().putBoolean("has_unread_download", value);

        this.applyEditor(editor);
    }

    public final boolean getHasUnreadSetting() {

        return prefs.getBoolean("has_unread_setting", false);
    }

    public final boolean getRestoreLastUnclosedTab() {

        return prefs.getBoolean("pref_restore_last_unclosed_tab", true);
    }

    public final void setRestoreLastUnclosedTab(boolean value) {

        SharedPreferences.Editor editor = prefs.edit().putBoolean("pref_restore_last_unclosed_tab", value);
        this.applyEditor(editor);
    }

    public final boolean getEnableTracing() {

        return prefs.getBoolean("enable_tracing", true);
    }

    public final boolean getSearchHistoryToggle() {

        return prefs.getBoolean("pref_search_history_toggle", true);
    }

    public final void setSearchHistoryToggle(boolean value) {
        SharedPreferences.Editor editor = prefs.edit().putBoolean("pref_search_history_toggle", value);

        this.applyEditor(editor);
    }

    public final boolean getDiscolorFollowWebpage() {

        return prefs.getBoolean("pref_auto_bottom_bar_discolor_follow_webpage", true);
    }

    public final void setDiscolorFollowWebpage(boolean value) {

        SharedPreferences.Editor editor = prefs.edit().putBoolean("pref_auto_bottom_bar_discolor_follow_webpage", value);

        this.applyEditor(editor);
    }

    public final boolean getAutoBottomBarCollapseToggle() {
        // The stored key is not read, so this returns true whatever setAutoBottomBarCollapseToggle
        // last wrote.
        return true;


    }

    public final void setAutoBottomBarCollapseToggle(boolean value) {

        SharedPreferences.Editor editor = prefs.edit().putBoolean("pref_auto_bottom_bar_collapse_toggle", value);
        this.applyEditor(editor);
    }

    public final String getDefaultDownloadDir() {
        String surfaceString =  Constants.getDownloadAbsoluteDir();

       // A stored path wins; with no stored key the path from Constants is returned, and a null
       // result becomes an empty string, so callers never receive null.
       String dir = prefs.getString("default_download_dir", surfaceString);
        if (dir == null) {
            dir = "";
        }

        return dir;
    }

    public final void setDefaultDownloadDir(String value) {
        SharedPreferences.Editor editor = prefs.edit().putString("default_download_dir", value);
        this.applyEditor(editor);
    }

    public final int getTextSizeFloat() {

        // Returns 100 when unset; the int is passed unchanged in the WebFontSizeChanged event.
        return prefs.getInt("text_size_float", 100);
    }

    public final void setTextSizeFloat(int value) {

        SharedPreferences.Editor editor = prefs.edit().putInt("text_size_float", value);
        this.applyEditor(editor);
    }

    public final int getTraceClearDefaultItems() {

        // Returns 7 when unset; the int is stored and read back as is, with no range check.
        return prefs.getInt("trace_clear_default_items", 7);
    }

    public final void setTraceClearDefaultItems(int value) {

        SharedPreferences.Editor editor = prefs.edit().putInt("trace_clear_default_items", value);
        this.applyEditor(editor);
    }

    public final SearchEngineManager.SearchEngine getSearchEngineType() {

        // The stored int is an engine id. A missing key falls back to DuckDuckGo, the engine that
        // findById also gives for an unknown id.
        return SearchEngineManager.SearchEngine.companion.findById(prefs.getInt("search_engine_type", SearchEngineManager.SearchEngine.DuckDuckGoType.INSTANCE.getId()));
    }

    public final void setSearchEngineType(SearchEngineManager.SearchEngine value) {

        // Stores only the engine id, which getSearchEngineType maps back through findById; a null
        // value throws when getId is called.
        SharedPreferences.Editor editor = prefs.edit().putInt("search_engine_type", value.getId());
        this.applyEditor(editor);
    }

    public final boolean getGridSiteOnlineConfigNeedLoaded() {

        return prefs.getBoolean("pref_grid_site_online_config_need_loaded", true);
    }

    public final void setGridSiteOnlineConfigNeedLoaded(boolean value) {


        SharedPreferences.Editor editor = prefs.edit().putBoolean("pref_grid_site_online_config_need_loaded", value);
        this.applyEditor(editor);
    }

    public final boolean getIsPrivateMode() {

        return prefs.getBoolean("is_private_mode", false);
    }

    public final void setIsPrivateMode(boolean value) {


        SharedPreferences.Editor editor = prefs.edit().putBoolean("is_private_mode", value);
        this.applyEditor(editor);
    }

    // Resolves the network type lazily and starts listening for connectivity changes on first use.
    public final NetType getCurrentNetType() {

        // Reading the static field once into a local means the null check and the return use the
        // same value.
        NetType current = netType;
        if (current == null) {
            current = NetUtil.getSimpleNetType(AppContextHolder.getContext());
            // The cache is filled before the receiver is registered, so the receiver's first
            // comparison always has a non-null old type.
            netType = current;
            instance.registerConnectivityReceiver();
        }
        return current;
    }

    public final boolean getGestureSwipeSwitch() {

        return prefs.getBoolean("gesture_swipe_switch", true);
    }

    public final void setGestureSwipeSwitch(boolean on) {

        SharedPreferences.Editor editor = prefs.edit().putBoolean("gesture_swipe_switch", on);
        this.applyEditor(editor);
    }

    public final boolean getPreUserAdBlock() {

        return prefs.getBoolean("pre_user_ad_block", true);
    }

    public final void setPreUserAdBlock(boolean flag) {

        SharedPreferences.Editor editor = prefs.edit().putBoolean("pre_user_ad_block", flag);
        this.applyEditor(editor);
    }

    public final boolean getSettingsLoadedFlag() {
        return settingsLoadedFlag;
    }

    public final void setSettingsLoadedFlag(boolean flag) {
        settingsLoadedFlag = flag;
    }

    static {
        // Because this runs during class initialization, loading BrowserSettings is enough to
        // connect preference writes to SettingObservable events.
        prefs.registerOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener)instance);
    }

    private final boolean applyEditor(SharedPreferences.Editor editor) {

        // apply updates the in-memory values at once and writes to disk in the background. A
        // getter called right after a setter therefore already sees the new value.
        editor.apply();
        return true;
    }

    /**
     * The settings argument is not read. Both accessors work on the shared static field, and
     * ConnectivityReceiver uses them to read and replace the cached type.
     */
    public static final NetType getNetType(BrowserSettings settings) {
        return netType;
    }

    public static final void setNetType(BrowserSettings settings, NetType newNetType) {
        netType = newNetType;
    }


    /**
     * The private constructor and three singleton subclasses make the set of types closed. Because
     * equals is not overridden, Objects.equals on these values is an identity check.
     */
    static public abstract class NetType {

        private NetType() {
        }

        public static final class WifiNetType extends  NetType {
            public static final  WifiNetType instance = new  WifiNetType();

            private  WifiNetType() {
                super();
            }
        }

        public static final class MobileNetType extends  NetType {
            public static final  MobileNetType instance = new  MobileNetType();

            private  MobileNetType() {
                super();
            }
        }

        public static final class NoNetType extends  NetType {
            public static final  NoNetType instance = new  NoNetType();

            private  NoNetType() {
                super();
            }
        }
    }


}

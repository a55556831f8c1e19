/*
 * Builds the browser's main settings screen. onCreate loads each toggle from BrowserSettings or
 * AppPrefs, routes most rows to the single onClick dispatcher, and registers this activity on the
 * event bus; onDestroy unregisters it. onClick either flips a toggle and saves the new value, or
 * logs an analytics event and opens a sub-screen. The download-folder picker is started for a
 * result, and onActivityResult turns that result into the tips text. onResume refreshes what other
 * screens can change: the account row and the search engine label.
 */
package zentetro.norvitix.video.downloader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.unit.util.EventBusUtils;
import com.google.gson.Gson;

import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.calmeto.main.account.fragment.AccountSettingActivity;
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.calmeto.main.my.WebFeedBackActivity;
import zentetro.norvitix.calmeto.main.search.bean.SiteSearchBean;
import zentetro.norvitix.calmeto.main.settings.SetLanguageActivity;
import zentetro.norvitix.calmeto.main.settings.bean.LanguageItem;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.start.R;
import zentetro.norvitix.calmeto.main.start.SettingActivity;
import zentetro.norvitix.calmeto.main.view.MenuDialog;
import zentetro.norvitix.video.logging.CertUtils;
import zentetro.norvitix.video.downloader.TxActivity;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.ui.CommonForwardItemView;
import zentetro.norvitix.video.downloader.ui.CommonToggleItemView;
import zentetro.norvitix.video.downloader.ui.TitleLayout;
import zentetro.norvitix.video.downloader.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.AssetReader;

/**
 * Acts as the click listener for its own rows, so onClick must handle each view id that onCreate
 * passes `this` to.
 */
public final class SpnSettingActivity extends TxActivity implements View.OnClickListener {

    /**
     * Timestamps in milliseconds of the most recent title taps, oldest first; recordTitleHit keeps
     * at most seven.
     */
    private final ArrayList<Long> hitList = new ArrayList<>();

    /**
     * Taken from BrowserSettings.instance in onCreate, so onClick must not run before onCreate.
     */
    private BrowserSettings mSettings;

    /**
     * Static forwarder used by the title click lambda to reach the private tap counter.
     */
    public static final void onTitleClick(SpnSettingActivity spnSettingActivity) {
        spnSettingActivity.recordTitleHit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the EventBusUtils.register call in onCreate, so no RelaunchAppEvent reaches a
        // destroyed activity.
        EventBusUtils.unregister(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Cached before any toggle reads its initial state below.
        this.mSettings = BrowserSettings.instance;
        setContentView(zentetro.norvitix.video.downloader.R.layout.activity_setting_common);
        ((TitleLayout) findViewById(R.id.title_bar)).setTitle(getResources().getString(zentetro.norvitix.video.downloader.R.string.setting));
        ((TitleLayout) findViewById(R.id.title_bar)).setBackClickListener(() -> {
            finish();
            return Unit.INSTANCE;
        });
        ((TitleLayout) findViewById(R.id.title_bar)).setTitleClickListener(view -> onTitleClick(this));
        ((CommonForwardItemView) findViewById(R.id.setting_font_view)).setForwardVisibility(8);
        ((CommonForwardItemView) findViewById(R.id.setting_font_view)).applyDefaultStyle();
        ((CommonForwardItemView) findViewById(R.id.setting_font_view)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.setting_download_view)).setOnClickListener(this);
        // The toggle is given its saved state and then hidden. Its click branch stays wired but
        // cannot be reached while the view is gone.
        CommonToggleItemView restoreToggle = (CommonToggleItemView) findViewById(R.id.setting_restore_page_view);
        restoreToggle.setToggleState(this.mSettings.getRestoreLastUnclosedTab());
        ((CommonToggleItemView) findViewById(R.id.setting_restore_page_view)).setOnClickListener(this);
        CommonToggleItemView restoreView = (CommonToggleItemView) findViewById(R.id.setting_restore_page_view);
        restoreView.setVisibility(View.GONE);
        // Each toggle below follows the same pattern: the saved value from BrowserSettings sets
        // its state, then clicks are routed to onClick.
        CommonToggleItemView gestureToggle = (CommonToggleItemView) findViewById(R.id.setting_gesture_switch_view);
        gestureToggle.setToggleState(this.mSettings.getGestureSwipeSwitch());
        ((CommonToggleItemView) findViewById(R.id.setting_gesture_switch_view)).setOnClickListener(this);
        ((CommonToggleItemView) findViewById(R.id.setting_gesture_switch_view)).applyDefaultStyle();
        CommonToggleItemView discolorToggle = (CommonToggleItemView) findViewById(R.id.setting_bottom_discolor_follow_webpage);
        discolorToggle.setToggleState(this.mSettings.getDiscolorFollowWebpage());
        ((CommonToggleItemView) findViewById(R.id.setting_bottom_discolor_follow_webpage)).setOnClickListener(this);
        ((CommonToggleItemView) findViewById(R.id.setting_bottom_discolor_follow_webpage)).applyDefaultStyle();
        CommonToggleItemView collapseToggle = (CommonToggleItemView) findViewById(R.id.setting_bottom_collapse_switch_view);
        collapseToggle.setToggleState(this.mSettings.getAutoBottomBarCollapseToggle());
        ((CommonToggleItemView) findViewById(R.id.setting_bottom_collapse_switch_view)).setOnClickListener(this);
        ((CommonToggleItemView) findViewById(R.id.setting_bottom_collapse_switch_view)).applyDefaultStyle();
        ((CommonForwardItemView) findViewById(R.id.setting_clear_trace_view)).setForwardVisibility(8);
        ((CommonForwardItemView) findViewById(R.id.setting_clear_trace_view)).applyDefaultStyle();
        ((CommonForwardItemView) findViewById(R.id.setting_clear_trace_view)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.setting_search_engine_view)).setOnClickListener(this);
        CommonToggleItemView adFilterToggle = (CommonToggleItemView) findViewById(R.id.setting_ad_filter_view);
        adFilterToggle.setToggleState(this.mSettings.getPreUserAdBlock());
        ((CommonToggleItemView) findViewById(R.id.setting_ad_filter_view)).setOnClickListener(this);
        ((CommonToggleItemView) findViewById(R.id.setting_ad_filter_view)).applyDefaultStyle();
        CommonToggleItemView historyToggle = (CommonToggleItemView) findViewById(R.id.setting_search_history_view);
        historyToggle.setToggleState(this.mSettings.getSearchHistoryToggle());
        ((CommonToggleItemView) findViewById(R.id.setting_search_history_view)).setOnClickListener(this);
        ((CommonToggleItemView) findViewById(R.id.setting_search_history_view)).applyDefaultStyle();
        ((RelativeLayout) findViewById(R.id.setting_user_login_view)).setOnClickListener(this);
        ((TextView) findViewById(R.id.setting_about)).setOnClickListener(this);
        ((TextView) findViewById(R.id.Privacy)).setOnClickListener(this);
        ((CommonToggleItemView) findViewById(R.id.setting_set_default_browser)).setOnClickListener(this);
        ((TextView) findViewById(R.id.setting_use_help)).setOnClickListener(this);
        ((TextView) findViewById(R.id.setting_download_tips_tv)).post(() ->
                CertUtils.setDownloadTipsText((TextView) findViewById(R.id.setting_download_tips_tv), BrowserSettings.instance.getDefaultDownloadDir()));
        // Logs the screen display once per creation, not on each resume.
        AnalyticsProxy.onEventWithLabel((Context) this, "sdj_settings", "show", "settings");
        // Runs after setContentView, because it writes into the language row's views.
        initLanguageSetting();
        // Registered only after the views are set up, so onEvent can safely call finish.
        EventBusUtils.register(this);
        ((CommonToggleItemView) findViewById(R.id.setting_search_supply_view)).setToggleState(AppPrefs.getBoolean("mmkv_key_search_supply_switch", true));
        ((CommonToggleItemView) findViewById(R.id.setting_search_supply_view)).setOnClickListener(this);
        ((CommonToggleItemView) findViewById(R.id.setting_search_supply_view)).applyDefaultStyle();
        ((FrameLayout) findViewById(R.id.llBrowsingSetting)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.llPlaySetting)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.llDownloadSetting)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.llAboutUs)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.llRateUs)).setOnClickListener(this);
        // The account row is shown only when a non-empty access token exists; onResume repeats
        // this check so a login or logout made elsewhere shows up on return.
        if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.llAccount);
            frameLayout.setVisibility(View.GONE);
        } else {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.llAccount);
            frameLayout.setVisibility(View.VISIBLE);
        }
        ((FrameLayout) findViewById(R.id.llAccount)).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same check as in onCreate, repeated because the token can change while another screen is
        // on top.
        if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.llAccount);
            frameLayout.setVisibility(View.GONE);
        } else {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.llAccount);
            frameLayout.setVisibility(View.VISIBLE);
        }
        // The stored index is range-checked here. A saved value outside the engine list falls
        // back to the built-in engine name.
        int engineIndex = AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0);
        // Example: with three online engines and a stored index of 1, the second engine's name is
        // shown; a stored 3 or -1 falls through to the built-in name.
        if (engineIndex >= 0 && engineIndex < SearchEngineManager.INSTANCE.getSearchEngines().size()) {
            TextView textView = (TextView) findViewById(R.id.setting_search_engine_tips);
            textView.setText((CharSequence) ((SiteSearchBean.ListBean) SearchEngineManager.INSTANCE.getSearchEngines()
                    .get(engineIndex)).getName());
            // Returning here skips the built-in fallback below.
            return;
        }
        ((TextView) findViewById(R.id.setting_search_engine_tips)).setText(BrowserSettings.instance.getSearchEngineType().getNameResId());
    }

    @Override
    public void onClick(View view) {
        // Each case ends with return, so exactly one branch runs per click. Any id without a case
        // falls to default and does nothing.
        switch (view.getId()) {
            case zentetro.norvitix.video.downloader.R.id.Privacy: {
                Intent intent = new Intent(this, WebFeedBackActivity.class);
                intent.putExtra("URL", "http://docs.example/gp/privacy_policy.html");
                startActivity(intent);
                return;
            }
            case zentetro.norvitix.video.downloader.R.id.llAboutUs: {
                Context context = this;
                AnalyticsProxy.onEventWithAttributes(context, "sdj_settings", "click", "settings", "about");
                startActivity(new Intent(context, SpnAboutActivity.class));
                return;
            }
            // The account, browsing, download and play rows open their screens without logging an
            // analytics event.
            case zentetro.norvitix.video.downloader.R.id.llAccount:
                startActivity(new Intent(view.getContext(), AccountSettingActivity.class));
                return;
            case zentetro.norvitix.video.downloader.R.id.llBrowsingSetting:
                startActivity(new Intent(view.getContext(), BrowsingSettingActivity.class));
                return;
            case zentetro.norvitix.video.downloader.R.id.llDownloadSetting:
                startActivity(new Intent(view.getContext(), DownloadSettingActivity.class));
                return;
            case zentetro.norvitix.video.downloader.R.id.llPlaySetting:
                startActivity(new Intent(view.getContext(), PlaySettingActivity.class));
                return;
            case zentetro.norvitix.video.downloader.R.id.llRateUs:
                // The rate-us row opens a dialog instead of a new screen.
                new MenuDialog(this, "menu").show();
                return;
            case zentetro.norvitix.video.downloader.R.id.setting_ad_filter_view: {
                // Toggle pattern: read the shown state, invert it, show the new state, then save
                // it. Example: a toggle showing on gives enabled = false, and
                // setPreUserAdBlock(false) is stored.
                boolean enabled = !((CommonToggleItemView) findViewById(R.id.setting_ad_filter_view)).getToggleState();
                ((CommonToggleItemView) findViewById(R.id.setting_ad_filter_view)).setToggleState(enabled);
                this.mSettings.setPreUserAdBlock(enabled);
                return;
            }
            case zentetro.norvitix.video.downloader.R.id.setting_bottom_collapse_switch_view: {
                boolean enabled = !((CommonToggleItemView) findViewById(R.id.setting_bottom_collapse_switch_view)).getToggleState();
                ((CommonToggleItemView) findViewById(R.id.setting_bottom_collapse_switch_view)).setToggleState(enabled);
                this.mSettings.setAutoBottomBarCollapseToggle(enabled);
                Context context = this;
                // The analytics label records the new state, not the old one.
                AnalyticsProxy.onEventWithAttributes(context, "sdj_settings", "click", "settings", enabled ? "set_auto_close_toolbar_on" : "set_auto_close_toolbar_off");
                return;
            }
            case zentetro.norvitix.video.downloader.R.id.setting_bottom_discolor_follow_webpage: {
                boolean enabled = !((CommonToggleItemView) findViewById(R.id.setting_bottom_discolor_follow_webpage)).getToggleState();
                ((CommonToggleItemView) findViewById(R.id.setting_bottom_discolor_follow_webpage)).setToggleState(enabled);
                this.mSettings.setDiscolorFollowWebpage(enabled);
                Context context = this;
                AnalyticsProxy.onEventWithAttributes(context, "sdj_settings", "click", "settings", enabled ? "set_toolbar_chameleon_on" : "set_toolbar_chameleon_off");
                return;
            }
            case zentetro.norvitix.video.downloader.R.id.setting_clear_trace_view: {
                Context context = this;
                AnalyticsProxy.onEventWithAttributes(context, "sdj_settings", "click", "settings", "cleandata");
                startActivity(new Intent(context, SpnClearTraceActivity.class));
                return;
            }
            case zentetro.norvitix.video.downloader.R.id.setting_download_view: {
                AnalyticsProxy.onEventWithAttributes(this, "sdj_settings", "click", "settings", "downloadfiles");
                // "mounted" is the value of Environment.MEDIA_MOUNTED. Without mounted external
                // storage, a toast is shown and no picker opens.
                if ("mounted".equals(Environment.getExternalStorageState())) {
                    Context context = this;
                    Intent intent = new Intent(context, SpnPathSelectActivity.class);
                    intent.putExtra("changeDir", true);
                    intent.putExtra("defaultDirSetting", true);
                    // Request code 4 is the value onActivityResult checks before it updates the
                    // download tips.
                    startActivityForResult(intent, 4);
                    return;
                }
                ToastUtils.instance.showMessageRes(this, (int) zentetro.norvitix.video.downloader.R.string.download_no_sdcard);
                return;
            }
            case zentetro.norvitix.video.downloader.R.id.setting_font_view: {
                Context context = this;
                AnalyticsProxy.onEventWithAttributes(context, "sdj_settings", "click", "settings", "fontsettings");
                startActivity(new Intent(context, SpnFontSizeActivity.class));
                return;
            }
            case zentetro.norvitix.video.downloader.R.id.setting_gesture_switch_view: {
                boolean enabled = !((CommonToggleItemView) findViewById(R.id.setting_gesture_switch_view)).getToggleState();
                ((CommonToggleItemView) findViewById(R.id.setting_gesture_switch_view)).setToggleState(enabled);
                this.mSettings.setGestureSwipeSwitch(enabled);
                return;
            }
            case zentetro.norvitix.video.downloader.R.id.setting_restore_page_view: {
                boolean enabled = !((CommonToggleItemView) findViewById(R.id.setting_restore_page_view)).getToggleState();
                ((CommonToggleItemView) findViewById(R.id.setting_restore_page_view)).setToggleState(enabled);
                this.mSettings.setRestoreLastUnclosedTab(enabled);
                if (enabled) {
                    Context context = this;
                    AnalyticsProxy.onEventWithAttributes(context, "sdj_settings", "click", "settings", "launchrecover_on");
                    return;
                }
                Context context = this;
                AnalyticsProxy.onEventWithAttributes(context, "sdj_settings", "click", "settings", "launchrecover_off");
                return;
            }
            case zentetro.norvitix.video.downloader.R.id.setting_search_engine_view: {
                Context context = this;
                AnalyticsProxy.onEventWithAttributes(context, "sdj_settings", "click", "settings", "searchlist");
                // A non-empty online engine list opens the online picker; otherwise the built-in
                // engine list is used, which matches the label fallback in onResume.
                if (SearchEngineManager.INSTANCE.getSearchEngines().size() > 0) {
                    startActivity(new Intent(context, OnlineSearchEngineActivity.class));
                    return;
                } else {
                    startActivity(new Intent(context, SpnSearchEngineActivity.class));
                    return;
                }
            }
            case zentetro.norvitix.video.downloader.R.id.setting_search_history_view: {
                boolean enabled = !((CommonToggleItemView) findViewById(R.id.setting_search_history_view)).getToggleState();
                ((CommonToggleItemView) findViewById(R.id.setting_search_history_view)).setToggleState(enabled);
                this.mSettings.setSearchHistoryToggle(enabled);
                if (enabled) {
                    Context context = this;
                    AnalyticsProxy.onEventWithAttributes(context, "sdj_settings", "click", "settings", "history_on");
                    return;
                }
                Context context = this;
                AnalyticsProxy.onEventWithAttributes(context, "sdj_settings", "click", "settings", "history_off");
                return;
            }
            case zentetro.norvitix.video.downloader.R.id.setting_search_supply_view: {
                boolean enabled = !((CommonToggleItemView) findViewById(R.id.setting_search_supply_view)).getToggleState();
                ((CommonToggleItemView) findViewById(R.id.setting_search_supply_view)).setToggleState(enabled);
                // Saved in AppPrefs instead of BrowserSettings; the default of true must match the
                // one read in onCreate.
                AppPrefs.putBoolean("mmkv_key_search_supply_switch", enabled);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Delivered on the main thread, so finish may be called directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(EventbusEvents.RelaunchAppEvent relaunchAppEvent) {
        // Any non-null relaunch event closes this screen.
        if (relaunchAppEvent != null) {
            finish();
        }
    }

    /**
     * Shows the name of the saved language in the language row and makes the row open the language
     * picker.
     */
    private final void initLanguageSetting() {
        // Falls back to "en" when the user has never picked a language.
        String string = AppPrefs.getString("mmkv_key_language_user_selected", "en");
        // The asset text is parsed as a JSON array of LanguageItem, using the type token so Gson
        // keeps the generic element type.
        Object fromJson = new Gson().fromJson(AssetReader.readAssetFile(DvbApplication.getContext(), "conf_language.txt"), new LanguageListTypeToken().getType());
        List<LanguageItem> list = (List) fromJson;
        // On an empty key or an empty or unparsed list, the method returns before the click
        // listener is attached, so the language row then does nothing when tapped.
        if (TextUtils.isEmpty(string) || list == null || list.isEmpty()) {
            return;
        }
        // The loop does not break, so when several keys match, ignoring case, the last one sets
        // the text. If none match, the row keeps its layout text.
        for (LanguageItem languageItem : list) {
            if (string.equalsIgnoreCase(languageItem.getKey())) {
                ((TextView) findViewById(R.id.tvLanguageValue)).setText(languageItem.getName());
            }
        }
        ((LinearLayout) findViewById(R.id.llLanguage)).setOnClickListener(view -> SetLanguageActivity.launch((Context) this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK. A cancelled pick or any other request leaves the tips text
        // unchanged.
        if (requestCode != 4 || resultCode != -1) {
            return;
        }
        // Stays null when the result has no intent, and null is then passed to setDownloadTipsText
        // as is.
        String folderName = null;
        if (intent != null) {
            folderName = intent.getStringExtra("key_download_folder_parent_name");
        }
        CertUtils.setDownloadTipsText((TextView) findViewById(R.id.setting_download_tips_tv), folderName);
    }

    // Opens the hidden settings screen after seven title taps within 2.6 seconds.
    private final void recordTitleHit() {
        // Each tap appends the current time; removing the oldest keeps a sliding window of the
        // last seven taps.
        this.hitList.add(Long.valueOf(System.currentTimeMillis()));
        if (this.hitList.size() > 7) {
            this.hitList.remove(0);
        }
        // Example: taps at 0, 300, 600, 900, 1200, 1500 and 1800 ms span 1800 ms, which is under
        // 2600, so the screen opens. If the first tap was at -1000 ms, the span is 2800 and
        // nothing happens until a later tap drops that tap from the window.
        if (this.hitList.size() == 7) {
            Long latest = this.hitList.get(6);
            long longValue = latest.longValue();
            Long first = this.hitList.get(0);
            if (longValue - first.longValue() < 2600) {
                // Cleared before the launch, so a further seven fast taps are needed to open the
                // screen again.
                this.hitList.clear();
                // Any exception from the launch is swallowed, so a failed start leaves this screen
                // open with the counter reset.
                try {
                    startActivity(new Intent(this, SettingActivity.class));
                } catch (Exception ignored) {
                }
            }
        }
    }
}

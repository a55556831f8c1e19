/*
 * Builds the settings screen. When the view is created, it reads each stored preference into its
 * row: max parallel downloads, play quality, Wi-Fi only, language, adult and autoplay switches,
 * cache size and download folder. Every row click then goes through onClick. Rows that need a list
 * open a SettingDialog, and their listeners read the new value back from prefs instead of from the
 * option handed to them. The clickCount field ties clicks together: taps on setting_mode raise it,
 * and once it reaches 3 the download folder row opens SettingsModeActivity and the language row
 * opens a code entry dialog checked through HttpApi. Taps on other rows reset it.
 */
package zentetro.norvitix.calmeto.main.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.common.unit.AppLogger;
import com.common.unit.AnalyticsLogger;
import com.common.unit.AppStateChecker;
import com.common.unit.firebase.RemoteConfigManager;
import com.common.unit.google.GoogleControlHolder;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.util.QueueElement;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.floatwindow.OverlayHelper;
import zentetro.norvitix.calmeto.main.settings.bean.LanguageItem;
import zentetro.norvitix.calmeto.main.settings.mode.SettingsModeActivity;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.start.SettingActivity;
import zentetro.norvitix.calmeto.main.language.CacheUtils;
import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.DownloadScheduler;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.logging.KeyboardUtils;

import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.AssetReader;
import us.zaltemex.common.utils.SharedPrefsUtil;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout downloadDirectoryLayout;
    private TextView downloadPathText;
    private TextView maxDownloadNumText;
    private RelativeLayout languageLayout;
    private RelativeLayout playQualityLayout;
    private TextView playQualityText;
    private TextView cacheNumText;
    private RelativeLayout clearCacheLayout;
    private ImageView wifiOnlyCheck;
    private TextView settingModeText;
    /**
     * Number of setting_mode taps since the last reset; it is compared with 3 in onClick and
     * cleared once an unlocked action runs.
     */
    private int clickCount;
    private RelativeLayout maxDownloadNumLayout;
    private RelativeLayout notifyLayout;
    private ImageView backButton;
    private TextView languageValue;
    private Switch adultSwitch;
    private Switch autoPlaySwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        downloadDirectoryLayout = (RelativeLayout) view.findViewById(R.id.download_directory_rl);
        downloadDirectoryLayout.setOnClickListener(this);

        wifiOnlyCheck = (ImageView) view.findViewById(R.id.use_wifi_download_check);
        wifiOnlyCheck.setOnClickListener(this);

        maxDownloadNumText = (TextView) view.findViewById(R.id.max_download_num);
        // The stored value is cast to int, so the prefs entry must hold an Integer; when nothing
        // is stored, the row shows the default of 3.
        maxDownloadNumText.setText(((int) SharedPrefsUtil.getDownData(getActivity(), "KEY_SETTING_MAX_DOWNLOAD_NUM", 3)) + "");

        maxDownloadNumLayout = view.findViewById(R.id.max_download_num_rl);
        maxDownloadNumLayout.setOnClickListener(this);

        languageLayout = (RelativeLayout) view.findViewById(R.id.rlLanguage);
        languageLayout.setOnClickListener(this);
        languageValue = view.findViewById(R.id.tvLanguageValue);
        loadLanguageName();

        notifyLayout = (RelativeLayout) view.findViewById(R.id.rlNotify);
        // Made visible only on API 26 through 28; on other versions the row keeps whatever
        // visibility the layout gives it, yet it still gets the click listener below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            notifyLayout.setVisibility(View.VISIBLE);
        }
        notifyLayout.setOnClickListener(this);

        playQualityLayout = (RelativeLayout) view.findViewById(R.id.play_quality_rl);
        playQualityLayout.setOnClickListener(this);
        playQualityText = (TextView) view.findViewById(R.id.play_quality);
        // Shown as the stored number with a P suffix, so a stored 720, which is also the default,
        // is shown as 720P.
        playQualityText.setText(((int) SharedPrefsUtil.getDownData(getActivity(), "KEY_SETTING_PLAY_QUALITY", 720)) + "P");

        cacheNumText = (TextView) view.findViewById(R.id.cache_num);
        clearCacheLayout = (RelativeLayout) view.findViewById(R.id.clear_cache);
        clearCacheLayout.setOnClickListener(this);
        try {
            // If reading the cache size throws, the exception is only printed and the text keeps
            // its previous value.
            cacheNumText.setText(CacheUtils.getCacheSize(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // shared prefs
        boolean wifiOnly = (boolean) SharedPrefsUtil.getDownData(getActivity(), "KEY_SETTING_ONLY_WIFI", false);
        if (wifiOnly) {
            wifiOnlyCheck.setImageResource(R.drawable.selection_control_switch_on);
        } else {
            wifiOnlyCheck.setImageResource(R.drawable.selection_control_switch_off);
        }

        downloadPathText = (TextView) view.findViewById(R.id.setting_download_path);
        downloadPathText.setText(BrowserSettings.instance.getDefaultDownloadDir());

        settingModeText = (TextView) view.findViewById(R.id.setting_mode);
        settingModeText.setOnClickListener(this);

        adultSwitch = view.findViewById(R.id.switch_adult);
        initAdultSwitch();

        autoPlaySwitch = view.findViewById(R.id.switch_video_autoplay);
        initAutoPlaySwitch();

        if (AppStateChecker.isDebug) {
            // The seven-tap trigger on other_id is wired only while AppStateChecker.isDebug is
            // true.
            view.findViewById(R.id.other_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordSecretTap();
                }
            });
        }
        // Only A/B test users are affected: variant B, matched without regard to case, hides the
        // clear cache row, and any other variant shows it. Other users keep the layout's
        // visibility.
        if (AppStateChecker.isAbTestUser(AppContextHolder.getInstance())) {
            AppLogger.d("SettingsActivity", "ABTest : " + RemoteConfigManager.getInstance().getTestConfig());
            if ("B".equalsIgnoreCase(RemoteConfigManager.getInstance().getTestConfig())) {
                clearCacheLayout.setVisibility(View.GONE);
            } else {
                clearCacheLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tap timestamps in milliseconds for other_id, oldest first, never more than seven long.
     */
    private List<Long> clickTimes = new ArrayList<Long>();

    // Seven taps within 2.6 seconds trigger forceCrash().
    private void recordSecretTap() {
        clickTimes.add(System.currentTimeMillis());
        // Dropping the oldest entry keeps a sliding window of the last seven taps.
        if (clickTimes.size() > 7) {
            clickTimes.remove(0);
        }
        if (clickTimes.size() == 7) {
            // Span from the first to the seventh tap in the window. For example, taps at 0 ms and
            // 2500 ms give 2500, which is under 2600, so the list is cleared and the crash runs. A
            // span of 2600 or more waits for the next tap to slide the window forward.
            long mills = clickTimes.get(6) - clickTimes.get(0);
            if (mills < 2600) {
                clickTimes.clear();
                forceCrash();
            }
        }
    }

    /**
     * Calling byteValue on the null Integer throws NullPointerException, which is how the crash is
     * produced.
     */
    private void forceCrash() {
        Integer i = null;
        int j = i.byteValue();
    }

    private void loadLanguageName() {
        // The code defaults to en when the user has never picked a language.
        String languageCode = AppPrefs.getString("mmkv_key_language_user_selected", "en");
        String json = AssetReader.readAssetFile(DvbApplication.getContext(), "conf_language.txt");
        // conf_language.txt is parsed as a JSON array of LanguageItem; an empty code, a null
        // result or an empty list leaves languageValue unchanged.
        List<LanguageItem> data = new Gson().fromJson(json, new TypeToken<List<LanguageItem>>() {
        }.getType());
        if (!TextUtils.isEmpty(languageCode) && data != null && !data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                LanguageItem item = data.get(i);
                // The loop does not stop at a match, so if several items share the code, the last
                // one's name is the one shown.
                if (languageCode.equalsIgnoreCase(item.getKey())) {
                    languageValue.setText(item.getName());
                }
            }
        }
    }

    private void initAdultSwitch() {
        // Reads the user's stored choice, defaulting to off, and logs dl_adult_switch with its
        // current state every time the view is built, not only on change.
        boolean adultChecked = AppPrefs.getBoolean("mmkv_key_need_show_ses_content_switch", false);
        adultSwitch.setChecked(adultChecked);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("condition", adultChecked ? "on" : "off");
        AnalyticsLogger.logEventWithParams("dl_adult_switch", hashMap);
        // The listener is attached after setChecked, so restoring the saved state does not run
        // onAdultSwitchChanged.
        adultSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAdultSwitchChanged(buttonView, isChecked));
    }

    private void onAdultSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // 记录云控开关对于的用户的选择
        AppPrefs.putBoolean("mmkv_key_need_show_ses_content_switch", isChecked);
        // The user's choice is always saved, but the derived content flag and the notification
        // change only while the cloud flag is on. That flag is written as the inverse of the
        // switch, so a checked switch stores false and an unchecked one stores true.
        boolean cloudOpen = AppPrefs.getBoolean("mmkv_key_need_show_ses_content_cloud");
        if (cloudOpen) {
            if (isChecked) {
                AppPrefs.putBoolean("mmkv_key_need_show_ses_content", false);
            } else {
                AppPrefs.putBoolean("mmkv_key_need_show_ses_content", true);
            }
            sendAdultSwitchNotify(isChecked);
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("condition", isChecked ? "on" : "off");
        AnalyticsLogger.logEventWithParams("dl_adult_switch", hashMap);
    }

    private void initAutoPlaySwitch() {
        String default_key = "mmkv_key_switch_video_auto_play";
        boolean defaultValue = true;
        boolean isChecked = AppPrefs.getBoolean(default_key, defaultValue);
        // setChecked runs before the listener is attached, so showing the stored state, which
        // defaults to on, neither rewrites prefs nor logs an event.
        autoPlaySwitch.setChecked(isChecked);
        autoPlaySwitch.setOnCheckedChangeListener((buttonView, isChecked1) -> onAutoPlayChanged(buttonView, isChecked1));
    }

    /**
     * Static because it touches only prefs and analytics; it writes the same key and the same true
     * or false value that initAutoPlaySwitch reads.
     */
    private static void onAutoPlayChanged(CompoundButton buttonView, boolean isChecked) {
        // 记录自动播放开关变化
        AppPrefs.putBoolean("mmkv_key_switch_video_auto_play", isChecked);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("condition", isChecked ? "on" : "off");
        AnalyticsLogger.logEventWithParams("dl_autoplay_switch", hashMap);
    }

    /**
     * 发送成人开关的变化消息通知
     *
     * @param isOpen
     */
    private void sendAdultSwitchNotify(boolean isOpen) {
        // The extra carries the switch state, true when checked. The broadcast goes through
        // LocalBroadcastManager, so it reaches only receivers inside this app.
        Intent intent = new Intent("action_adult_ses_switch_notify");
        intent.putExtra("extra_adult_ses_refresh_notify", isOpen);
        LocalBroadcastManager.getInstance(DvbApplication.getContext()).sendBroadcast(intent);
        QueueElement.post(new GoogleControlHolder.Marker());
    }

    @Override
    public void onClick(View view) {
        // Three taps on setting_mode unlock the hidden entries below
        if (view.getId() == R.id.download_directory_rl) {
            // This row acts only after at least three setting_mode taps. With fewer, it does
            // nothing, because the switch below has no case for it, and it leaves the count
            // unchanged.
            if (clickCount >= 3) {
                startActivity(new Intent(getContext(), SettingsModeActivity.class));
                clickCount = 0;
            }
        } else {
            // With the count at 3 or more, the language row opens the code dialog and returns
            // before the switch, so SetLanguageActivity is not started on that tap.
            if (view.getId() == R.id.rlLanguage && clickCount >= 3) {
                showCheckIpDialog();
                clickCount = 0;
                return;
            }
            // Any other row except setting_mode resets the count, so the three setting_mode taps
            // must come right before the unlock tap, with only download folder taps allowed in
            // between.
            if (view.getId() != R.id.setting_mode) {
                clickCount = 0;
            }
        }

        switch (view.getId()) {
            case R.id.back_btn:
                // The host is finished only when it is a SettingActivity; in any other host the
                // back button does nothing.
                if (getActivity() != null && getActivity() instanceof SettingActivity) {
                    ((SettingActivity) getActivity()).finish();
                }
                break;
            case R.id.max_download_num_rl:
                new SettingDialog(getActivity())
                        .setTitle("max num")
                        .setupMaxDownloadOptions()
                        .setOnSelectListener(new SettingDialog.OnSelectListener() {
                            @Override
                            public void onSelect(SettingOption option) {
                                if (maxDownloadNumText != null) {
                                    // The chosen option is ignored here. SettingAdapter has
                                    // already stored the picked index under the setting key before
                                    // calling back, so the new value is read from prefs. The store
                                    // is updated before DownloadScheduler so the manager sees the
                                    // new limit.
                                    DownloadDispatcher.setMaxParallelRunningCount((int) SharedPrefsUtil.getDownData(getActivity(), "KEY_SETTING_MAX_DOWNLOAD_NUM", 3));
                                    DownloadScheduler.INSTANCE.updateMaxDownloadNum();
                                    maxDownloadNumText.setText(((int) SharedPrefsUtil.getDownData(getActivity(), "KEY_SETTING_MAX_DOWNLOAD_NUM", 3)) + "");

                                }
                            }
                        })
                        .showDialog();

                break;

            case R.id.rlLanguage:
                SetLanguageActivity.start(getContext());
                break;

            case R.id.rlNotify:
                new SettingDialog(getActivity())
                        .setTitle(ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.notify))
                        .setupNotifyOptions()
                        .setOnSelectListener(new SettingDialog.OnSelectListener() {
                            @Override
                            public void onSelect(SettingOption option) {
                                onNotifyOptionSelected(option);
                            }
                        })
                        .showDialog();

                break;

            case R.id.play_quality_rl:
                new SettingDialog(getActivity())
                        .setTitle("play_quality")
                        .setupPlayQualityOptions()
                        .setOnSelectListener(new SettingDialog.OnSelectListener() {
                            @Override
                            public void onSelect(SettingOption option) {
                                if (playQualityText != null) {
                                    // As with max num, the option passed in is ignored and the
                                    // stored quality is reread, with the same 720 default used at
                                    // start-up.
                                    playQualityText.setText(((int) SharedPrefsUtil.getDownData(getActivity(), "KEY_SETTING_PLAY_QUALITY", 720)) + "P");
                                }
                            }
                        })
                        .showDialog();
                break;
            case R.id.clear_cache:
                // The size text is recomputed only when clearing reports success; a failed clear
                // leaves the old size shown.
                if (CacheUtils.clearCache(getActivity())) {
                    try {
                        cacheNumText.setText(CacheUtils.getCacheSize(getActivity()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.use_wifi_download_check:
                // Toggles by reading, negating and writing the flag, then reads it back to choose
                // the icon, so the icon follows what was actually stored.
                boolean onlyWifi = (boolean) SharedPrefsUtil.getDownData(getActivity(), "KEY_SETTING_ONLY_WIFI", false);
                SharedPrefsUtil.putDownData(getActivity(), "KEY_SETTING_ONLY_WIFI", !onlyWifi);
                if ((boolean) SharedPrefsUtil.getDownData(getActivity(), "KEY_SETTING_ONLY_WIFI", false)) {
                    wifiOnlyCheck.setImageResource(R.drawable.selection_control_switch_on);
                } else {
                    wifiOnlyCheck.setImageResource(R.drawable.selection_control_switch_off);
                }
                break;
            case R.id.setting_mode:
                // Only counts; the unlock check happens when the download folder or language row
                // is tapped.
                clickCount++;
                break;

        }
    }

    /**
     * on notify setting option selected
     *
     * @param option
     */
    private void onNotifyOptionSelected(SettingOption option) {
        // Returns without acting when AppStateChecker.isEnabled() is true, or when the option or
        // its key is null or empty.
        if (AppStateChecker.isEnabled()) {
            return;
        }

        if (option == null) {
            return;
        }

        if (TextUtils.isEmpty(option.key)) {
            return;
        }

        String key = option.key;

        // Once all checks pass, the host activity is finished, so getActivity() must not be null
        // at this point.
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 0x111 shows the float window with the S argument, whatever
        // resultCode is.
        if (requestCode == 0x111) {
            OverlayHelper.getInstance().showFloatWindow(getActivity(), "S");
        }
    }

    private void showCheckIpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.dialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_check_ip_layout, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // An outside tap does not close the dialog; verifyCheckIp dismisses it when the check
        // succeeds.
        dialog.setCanceledOnTouchOutside(false);

        TextInputEditText passwordEditTv = view.findViewById(R.id.password_edit_filed);

        // The ok button hands the field and the dialog to verifyCheckIp; with an empty field the
        // tap does nothing.
        view.findViewById(R.id.ok_tv).setOnClickListener(view1 -> verifyCheckIp(passwordEditTv, dialog, view1));
        dialog.show();
    }

    private void verifyCheckIp(TextInputEditText passwordEditTv, AlertDialog dialog, View view) {
        if (!TextUtils.isEmpty(passwordEditTv.getText())) {
            // The entered text is sent to HttpApi.checkDpCode, and the response is parsed as JSON
            // with an int code. When the code is 0, the status string inside data decides the
            // outcome.
            HttpApi.checkDpCode(new DefaultRequestCallback() {
                @Override
                public void onResponse(String response) {
                    AppLogger.i("201110i-MainActivity-getCheckIp>" + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.getInt("code");
                        if (code == 0) {
                            JSONObject jsonObject = object.optJSONObject("data");
                            String status = jsonObject.optString("status");
                            if (!TextUtils.isEmpty(status)) {
                                // Only status 1 hides the keyboard and dismisses the dialog. Any
                                // other status, a non-zero code or a JSON parse error leaves the
                                // dialog open, and parse errors are only printed.
                                if (status.equals("1")) {

                                    KeyboardUtils.hideKeyboard(passwordEditTv);
                                    AppPrefs.getBooleanDefault("china_lp_switch_key", true);
                                    dialog.dismiss();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    // A failed request is only logged; the dialog stays open so the code can be
                    // entered again.
                    AppLogger.i("201110i-MainActivity-getCheckIp onFailure>" + error + "code:" + statusCode);
                }

            }, passwordEditTv.getText().toString());
        }
    }


}

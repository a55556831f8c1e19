/*
 * Lets a user switch which backend base URL the app uses among formal, test, gray and a QA
 * address, and saves the choice to AppPrefs. onCreate inflates the layout, and initMode checks the
 * radio button that matches the stored URL. Radio changes update serverUrl and debugFlag in
 * memory, and for formal and test they also write a feedback flag at once. Save writes the URL
 * and, if set, the debug flag, then closes.
 */
package zentetro.norvitix.calmeto.main.settings.mode;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import zentetro.norvitix.calmeto.main.start.BaseActivity;
import zentetro.norvitix.video.downloader.R;

import us.zaltemex.common.utils.AppPrefs;

public class SettingsModeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ImageView mBackButton;
    private TextView mSaveButton;
    private RadioGroup mRadioGroup;

    /**
     * Base URL written on save; initMode always sets it before any click can arrive.
     */
    private String serverUrl;
    /**
     * Null until a radio change sets it, so Save writes the h5 debug flag only after the user
     * picks formal, test or gray.
     */
    private Boolean debugFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_mode);
        mBackButton = (ImageView) findViewById(R.id.setting_mode_back);
        mSaveButton = (TextView) findViewById(R.id.setting_mode_save);
        mRadioGroup = (RadioGroup) findViewById(R.id.setting_mode_group);

        initMode();
    }

    private void initMode() {
        // Starting value is the formal server unless the stored URL is test or gray, so Save
        // without touching the radio group stores the server shown as selected.
        serverUrl = "https://api.demoservice.example/";
        // The fallback equals the formal URL, so with nothing stored the formal button ends up
        // checked.
        String debugServer = AppPrefs.getString("v2mate_debug_server_key", serverUrl);

        if ("http://testapi.demohost.example/".equals(debugServer)) {
            mRadioGroup.check(R.id.setting_mode_text);
            serverUrl = debugServer;
        } else if ("http://grayapi.demohost.example/".equals(debugServer)) {
            mRadioGroup.check(R.id.setting_mode_gray);
            serverUrl = debugServer;
        }  else {
            mRadioGroup.check(R.id.setting_mode_formal);
        }

        // Listeners are attached after the initial check, so restoring the stored choice does not
        // run onCheckedChanged and writes nothing to AppPrefs.
        mBackButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_mode_back:
                finish();
                break;

            case R.id.setting_mode_save:
                AppPrefs.putString("v2mate_debug_server_key", serverUrl);

                if (null != debugFlag) {
                    AppPrefs.putBoolean("v2mate_h5_server_debug", debugFlag);
                }

                finish();
                break;

            case R.id.setting_mode_vpn:
                // Saves the current serverUrl and closes, without writing the debug flag.
                AppPrefs.putString("v2mate_debug_server_key", serverUrl);
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(android.widget.RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.setting_mode_formal:
                // The feedback flag is written as soon as formal or test is checked, not on Save,
                // so it stays changed even if the user then goes back.
                AppPrefs.putBoolean("v2mate_debug_server_feedbak", false);
                serverUrl = "https://api.demoservice.example/";
                debugFlag = false;
                break;

            case R.id.setting_mode_text:
                AppPrefs.putBoolean("v2mate_debug_server_feedbak", true);
                serverUrl = "http://testapi.demohost.example/";
                debugFlag = true;
                break;

            case R.id.setting_mode_vpn:
                // The QA option leaves debugFlag as it was and does not touch the feedback flag.
                serverUrl = "http://qa2.test.demohost.example/";
                break;
            case R.id.setting_mode_gray:
                // Gray clears debugFlag but leaves the feedback flag unchanged.
                serverUrl = "http://grayapi.demohost.example/";
                debugFlag = false;
                break;
        }

    }
}

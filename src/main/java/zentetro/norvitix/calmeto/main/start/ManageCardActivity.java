/*
 * Settings screen with three switches for the website's cards: recent downloads, discover and
 * history. Each switch starts from its stored preference, which is on when never set. Each change
 * logs a "website_manage_cards_switch" event with the switch's own parameter name and "on" or
 * "off", then stores the new state under the same key it was read from. The close icon finishes
 * the screen.
 */
package zentetro.norvitix.calmeto.main.start;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.common.unit.AnalyticsLogger;
import com.common.unit.report.StatReport.ReportEvent;

import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity;
import zentetro.norvitix.video.downloader.R;

import us.zaltemex.common.utils.AppPrefs;

public class ManageCardActivity extends SwipeBackActivity {
    private ImageView closeButton;
    private Switch recentDownloadSwitch;
    private Switch discoverSwitch;
    private Switch historySwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_manage_card);
        initView();
    }

    private void initView() {
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this::onCloseClicked);
        recentDownloadSwitch = (Switch) findViewById(R.id.switch_recent_download);
        discoverSwitch = (Switch) findViewById(R.id.switch_discover);
        historySwitch = (Switch) findViewById(R.id.switch_history);
        initRecentDownloadSwitch();
        initDiscoverSwitch();
        initHistorySwitch();
    }

    private void onCloseClicked(View v) {
        finish();
    }



    private void initHistorySwitch(){
        // Defaults to true, so the history card counts as on until the user turns it off.
        boolean enabled = AppPrefs.getBoolean( "mmkv_key_switch_website_history",true);
        historySwitch.setChecked(enabled);
        // The listener is attached after setChecked, so showing the stored state neither logs an
        // event nor writes the preference again.
        historySwitch.setOnCheckedChangeListener(ManageCardActivity::onHistorySwitchChanged);
    }

    private static void onHistorySwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // The history switch reports under "card_switch"; the other two switches use their own
        // parameter names.
        AnalyticsLogger.logEventWithParam( "website_manage_cards_switch", "card_switch", isChecked ? "on" : "off");
        AppPrefs.putBoolean("mmkv_key_switch_website_history",isChecked);
        ReportEvent.SegBean segBean = new ReportEvent.SegBean();
        segBean.setAction(isChecked ? "on" : "off");
        segBean.setType("history");
    }

    private void initDiscoverSwitch() {
        boolean enable = AppPrefs.getBoolean( "mmkv_key_switch_website_discover",true);
        discoverSwitch.setChecked(enable);
        discoverSwitch.setOnCheckedChangeListener(ManageCardActivity::onDiscoverSwitchChanged);
        // The discover row is made visible on every open, whatever state its switch is in.
        findViewById(R.id.rl_discover).setVisibility(View.VISIBLE);
    }

    private static void onDiscoverSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        AnalyticsLogger.logEventWithParam( "website_manage_cards_switch", "discover_switch", isChecked ? "on" : "off");
        AppPrefs.putBoolean("mmkv_key_switch_website_discover",isChecked);
        ReportEvent.SegBean segBean = new ReportEvent.SegBean();
        segBean.setAction(isChecked ? "on" : "off");
        segBean.setType("discover");
    }

    private void initRecentDownloadSwitch(){
        // The stored choice is read from and written to this exact key in both places; another key
        // would not see the choice saved here.
        boolean enable = AppPrefs.getBoolean( "mmkv_key_switch_website_recente_download",true);
        recentDownloadSwitch.setChecked(enable);
        // Attached after setChecked, as with the other two switches.
        recentDownloadSwitch.setOnCheckedChangeListener(ManageCardActivity::onRecentDownloadSwitchChanged);
    }

    private static void onRecentDownloadSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        AnalyticsLogger.logEventWithParam( "website_manage_cards_switch", "recent_download_switch", isChecked ? "on" : "off");
        AppPrefs.putBoolean("mmkv_key_switch_website_recente_download",isChecked);
        ReportEvent.SegBean segBean = new ReportEvent.SegBean();
        segBean.setAction(isChecked ? "on" : "off");
        segBean.setType("recent download");
    }

}

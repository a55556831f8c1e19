/*
 * Shows the user's downloaded files by hosting a MyFileFragmentV2 and tags the visit with a source
 * string that goes to the fragment and to analytics. Opening the screen also updates shared app
 * state: it records the "re" extra, flags the file screen as opened on the VPN controller and
 * clears the download red-dot preference. A back press first leaves the fragment's edit mode
 * before it closes the screen.
 */
package zentetro.norvitix.calmeto.main.myfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.common.unit.report.StatReport.ReportEvent.SegBean;
import us.zaltemex.common.utils.ThreadUtils;
import com.common.unit.util.EventBusUtils;

import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.calmeto.main.start.BaseActivity;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.vpn.VpnController;
import zentetro.norvitix.video.logging.SystemBarHelper;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;

public class MyFileActivity extends BaseActivity {
    private MyFileFragmentV2 fragment;

    /**
     * Stores the caller's source under FROM and falls back to the calling context's simple class
     * name when from is null. NEW_TASK lets callers that are not activities start the screen.
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, MyFileActivity.class);
        intent.putExtra("FROM", from == null ? context.getClass().getSimpleName() : from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        from = getIntent().getStringExtra("FROM");
        setContentView(R.layout.avtivity_my_file);
        SystemBarHelper.INSTANCE.makeStatusBarTransparent(getWindow());
        // Written into a shared static field, so later readers see the value from the most recent
        // launch; it is 0 when the extra is missing.
        AppContextHolder.reValue = getIntent().getIntExtra("re", 0);
        VpnController.getInstance().myFileOpened = true;
        AppPrefs.putBoolean("download_show_red_dot", false);

        fragment = MyFileFragmentV2.Companion.newInstance(true, from);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.rootview, fragment, getString(co.android.lib.strongswan.R.string.tag_my_file_fragment));
        // Allows the commit even after state has been saved, at the cost of possibly losing it on
        // restore.
        ft.commitAllowingStateLoss();

        AnalyticsProxy.fetchConfigCompat("tvp_browser_dl_page_show", new SegBean(from));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only visits from "home" post the hide-VPN-UI event, 300 ms after each resume.
        if ("home".equals(from)) {
            ThreadUtils.postOnUiThreadDelayed(MyFileActivity::postHideVpnUiEvent, 300L);
        }
    }

    private static void postHideVpnUiEvent() {
        EventBusUtils.post(new EventbusEvents.HideVpnUiEvent());

    }

    @Override
    public void onBackPressed() {
        // In edit mode the first back press only leaves that mode, and the next one closes the
        // screen.
        if (fragment.isEditMode()) {
            fragment.setEditMode(false);
            return;
        }
        super.onBackPressed();
    }

    /**
     * 打开主页的下载页并带上搜索标题
     */
    public void openDownloadSearch(String url) {
        // The action and extra route MainActivity to its download page with the given text as the
        // search title, and this screen then finishes.
        Intent i = new Intent(this, MainActivity.class);
        i.setAction("com.calmeto.main.myfile.download.DownloadFragment");
        i.putExtra("download_interested_search_title", url);
        startActivity(i);
        finish();
    }
}

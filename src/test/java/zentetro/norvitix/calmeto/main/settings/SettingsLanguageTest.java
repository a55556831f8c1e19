/*
 * Drives the settings screens opened from the Me page, building each next activity from the intent
 * the previous one started. The tests cover the language picker, the hidden settings opened by
 * seven title taps, and the search-engine row's fallback. SearchEngineManager is a shared
 * singleton, so tearDown empties its list after each test.
 */
package zentetro.norvitix.calmeto.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.SharedPrefsUtil;
import zentetro.norvitix.calmeto.main.account.MePage;
import zentetro.norvitix.calmeto.main.search.bean.SiteSearchBean;
import zentetro.norvitix.calmeto.main.start.SettingActivity;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.activity.SpnSettingActivity;
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * Settings from the Me page's settings row: the language row opens the picker, and a picked
 * language restarts the main screen in it; seven taps on the title open the further settings,
 * whose switch row stores its choice.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsLanguageTest {

    @After
    public void tearDown() {
        // Clears the engine list set by the search-engine test, so it does not carry over into the
        // other tests.
        SearchEngineManager.INSTANCE.setSearchEngines(Collections.emptyList());
    }

    @Test
    public void aLanguagePickedInSettingsRestartsTheMainScreenInIt() {
        // MePage.open gives the main screen, and tapRow returns the intent that the settings row
        // starts.
        MainActivity main = MePage.open();
        SpnSettingActivity settings = Robolectric.buildActivity(SpnSettingActivity.class,
                MePage.tapRow(main, MePage.SETTINGS)).setup().get();
        settings.findViewById(R.id.llLanguage).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        SetLanguageActivity language = Robolectric.buildActivity(SetLanguageActivity.class, picker).setup().get();
        ListView list = Screens.find(language.getWindow().getDecorView(), ListView.class);
        // If the picker has no Hindi entry, hindi stays -1, and building the view on the next line
        // fails.
        int hindi = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("हिन्दी".equals(list.getAdapter().getItem(i))) {
                hindi = i;
            }
        }
        // Clicks the item the way a tap would, with the adapter's own row view, and uses the
        // position as the id.
        list.performItemClick(list.getAdapter().getView(hindi, null, list), hindi, hindi);
        shadowOf(Looper.getMainLooper()).idle();

        // Picking a language finishes the picker, the settings screen and the main screen.
        assertTrue(language.isFinishing());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        // A fresh MainActivity is started from the old main screen.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The restarted main screen must have Hindi ("hi") as its first configuration locale.
        assertEquals("hi", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void sevenTitleTapsOpenFurtherSettingsWhoseSwitchStoresItsChoice() {
        MainActivity main = MePage.open();
        SpnSettingActivity settings = Robolectric.buildActivity(SpnSettingActivity.class,
                MePage.tapRow(main, MePage.SETTINGS)).setup().get();
        // Seven taps on the title are needed to open the further settings; fewer taps start
        // nothing.
        for (int i = 0; i < 7; i++) {
            settings.findViewById(R.id.title_layout_title).performClick();
        }
        Intent further = shadowOf(settings).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, further).setup().get();
        setting.findViewById(R.id.use_wifi_download_check).performClick();
        // The read defaults to false, so TRUE shows that the switch stored its choice.
        assertEquals(Boolean.TRUE, SharedPrefsUtil.getDownData(setting, "KEY_SETTING_ONLY_WIFI", false));
    }

    @Test
    public void settingsOpenWithTheBuiltInEngineWhenTheStoredOneIsPastTheServerList() {
        MainActivity main = MePage.open();
        SiteSearchBean.ListBean remote = new Gson().fromJson("{\"name\":\"example\",\"url\":\"https://search.example/find?w=%s\"}", SiteSearchBean.ListBean.class);
        // The server list now holds a single engine, so only index 0 is valid.
        SearchEngineManager.INSTANCE.setSearchEngines(Collections.singletonList(remote));
        // The stored engine id 1 points past the end of that one-item list.
        AppPrefs.putInt("mmkv_key_dl_sec_policy_search_img_id", 1);

        SpnSettingActivity settings = Robolectric.buildActivity(SpnSettingActivity.class,
                MePage.tapRow(main, MePage.SETTINGS)).setup().get();
        TextView engine = settings.findViewById(R.id.setting_search_engine_tips);
        // The row must then show the name of BrowserSettings' built-in engine type instead of the
        // remote one.
        assertEquals(settings.getString(BrowserSettings.instance.getSearchEngineType().getNameResId()), engine.getText().toString());
    }
}

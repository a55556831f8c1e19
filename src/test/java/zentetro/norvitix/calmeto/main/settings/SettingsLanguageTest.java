package zentetro.norvitix.calmeto.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.SharedPrefsUtil;
import zentetro.norvitix.calmeto.main.language.LanguageHelper;
import zentetro.norvitix.calmeto.main.start.SettingActivity;
import zentetro.norvitix.video.downloader.R;

/** The settings screen: a switch row stores its choice; the language row opens the picker, whose choice is saved. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLanguageTest {

    @Test
    public void settingsStoreTheWifiChoiceAndTheLanguagePickerAppliesTheChosenLanguage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.use_wifi_download_check).performClick();
        assertEquals(Boolean.TRUE, SharedPrefsUtil.getDownData(settings, "KEY_SETTING_ONLY_WIFI", false));

        settings.findViewById(R.id.rlLanguage).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetLanguageActivity.class.getName(), picker.getComponent().getClassName());

        SetLanguageActivity language = Robolectric.buildActivity(SetLanguageActivity.class, picker).setup().get();
        ListView list = findList(language.getWindow().getDecorView());
        int hindi = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("हिन्दी".equals(list.getAdapter().getItem(i))) {
                hindi = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(hindi, null, list), hindi, hindi);

        assertEquals("hi", AppPrefs.getString("mmkv_key_language_user_selected", "en"));
        assertEquals("hi", LanguageHelper.getSavedLocale(language).getLanguage());
        assertTrue(language.isFinishing());
    }

    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

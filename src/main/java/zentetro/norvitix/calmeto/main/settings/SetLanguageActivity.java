/*
 * Builds the language picker in code, with no layout file. onCreate parses the asset list with
 * Gson, finds the row whose key matches the stored choice, and makes a single-choice ListView the
 * whole content. A tap hands that row's key to LanguageHelper and closes the screen, so the list
 * is never shown with a new pick checked.
 */
package zentetro.norvitix.calmeto.main.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.AssetReader;
import zentetro.norvitix.calmeto.main.language.LanguageHelper;
import zentetro.norvitix.calmeto.main.settings.bean.LanguageItem;
import zentetro.norvitix.calmeto.main.start.BaseActivity;
import zentetro.norvitix.video.downloader.R;

/**
 * The language picker: lists the bundled languages (asset conf_language.txt) with the chosen one
 * checked. A pick goes to LanguageHelper.setUserSelectLanguage, which stores it under
 * mmkv_key_language_user_selected (the settings screens read it for the label) and posts the
 * relaunch event that makes the open screens start again in the new language.
 */
public class SetLanguageActivity extends BaseActivity {
    /**
     * Read here with "en" as the default, so before any pick the row keyed "en" (matched in any
     * case) is checked, if the list has one.
     */
    public static final String KEY_LANGUAGE_USER_SELECTED = "mmkv_key_language_user_selected";

    /**
     * A null context does nothing. A context that is not an Activity has no task to join, so the
     * intent gets FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SetLanguageActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context) {
        start(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_language);
        String json = AssetReader.readAssetFile(this, "conf_language.txt");
        List<LanguageItem> items = new Gson().fromJson(json, new TypeToken<List<LanguageItem>>() {
        }.getType());
        // Gson yields null when the asset text is null or empty; an empty list then gives a picker
        // with no rows instead of a crash.
        if (items == null) {
            items = new ArrayList<>();
        }
        final List<LanguageItem> languages = items;
        List<String> names = new ArrayList<>();
        String selected = AppPrefs.getString(KEY_LANGUAGE_USER_SELECTED, "en");
        // -1 means no row is checked. For example, a stored "pt" with no entry keyed "pt" leaves
        // every row unchecked, and so does an empty stored value.
        int checked = -1;
        for (int i = 0; i < languages.size(); i++) {
            names.add(languages.get(i).getName());
            if (!TextUtils.isEmpty(selected) && selected.equalsIgnoreCase(languages.get(i).getKey())) {
                checked = i;
            }
        }
        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes languages directly because names was filled in the same order;
            // "setting" is passed as the source of the change.
            LanguageHelper.setUserSelectLanguage(languages.get(position).getKey(), "setting");
            finish();
        });
        setContentView(listView);
    }
}

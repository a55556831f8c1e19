package zentetro.norvitix.video.downloader.activity;

import com.google.gson.reflect.TypeToken;

import zentetro.norvitix.calmeto.main.settings.bean.LanguageItem;

import java.util.List;

// Gson type token for the bundled language list.
public final class LanguageListTypeToken extends TypeToken<List<? extends LanguageItem>> {
    /**
     * Package-private because it is only built by SpnSettingActivity to read the language list.
     */
    LanguageListTypeToken() {
    }
}

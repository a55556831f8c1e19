package zentetro.norvitix.calmeto.main.settings.bean;

/**
 * One entry of the bundled language list (asset conf_language.txt): the language code that
 * LanguageHelper applies and the name shown for it.
 */
public class LanguageItem {
    /**
     * Gson fills these by field name from the asset's "key" and "name". Either is null when its
     * key is absent.
     */
    private String key;
    private String name;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}

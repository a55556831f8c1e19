/*
 * Chooses, persists and applies the app's display language. A user's pick arrives as a language
 * code in applyUserLanguage, which stores the code in AppPrefs and, through changeLocaleIfNeeded,
 * writes the matching Locale as JSON to a private SharedPreferences file; setUserSelectLanguage
 * then posts a relaunch event. setLanguage and refreshLanguage later read that saved Locale, or
 * fall back to the configuration's current one, and push it into the given context's resources and
 * the application context's resources through applyLocale. getSupportedLocale maps the saved or
 * device locale onto the fixed set of constants, and the tag and layout-direction helpers build on
 * it.
 */
package zentetro.norvitix.calmeto.main.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.common.unit.AnalyticsLogger;
import com.common.unit.util.DebugLog;
import com.common.unit.util.EventBusUtils;
import com.google.gson.Gson;

import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.video.downloader.inject.VideoEventTracker;
import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;

import java.util.Locale;

public class LanguageHelper {
    /**
     * Only the two Chinese constants carry a country and a script variant, and that variant is
     * what getLanguageTag tests; the rest hold just a language code, so equals matches them only
     * against a locale whose country and variant are empty.
     */
    public static final Locale CHINESE_SIMPLIFIED = new Locale("zh", "CN", "Hans");
    public static final Locale ENGLISH = new Locale("en", "", "");
    public static final Locale JAPANESE = new Locale("ja", "", "");
    public static final Locale KOREAN = new Locale("ko", "", "");
    public static final Locale HINDI = new Locale("hi", "", "");
    public static final Locale CHINESE_TRADITIONAL = new Locale("zh", "TW", "Hant");
    public static final Locale SPANISH = new Locale("es", "", "");
    public static final Locale FRENCH = new Locale("fr", "", "");
    public static final Locale ARABIC = new Locale("ar", "", "");
    public static final Locale PORTUGUESE = new Locale("pt", "", "");
    public static final Locale INDONESIAN = new Locale("in", "", "");
    public static final Locale BENGALI = new Locale("bn", "", "");
    public static final Locale MARATHI = new Locale("mr", "", "");
    public static final Locale TELUGU = new Locale("te", "", "");
    public static final Locale TAMIL = new Locale("ta", "", "");
    public static final Locale GUJARATI = new Locale("gu", "", "");
    public static final Locale KANNADA = new Locale("kn", "", "");
    public static final Locale MALAYALAM = new Locale("ml", "", "");
    public static final Locale PUNJABI = new Locale("pa", "", "");
    public static final Locale BURMESE = new Locale("my", "", "");
    public static final Locale PERSIAN = new Locale("fa", "", "");
    public static final Locale TURKISH = new Locale("tr", "", "");
    public static final Locale URDU = new Locale("ur", "", "");
    public static boolean initialized = false;
    public static String LANGUAGE = "language";

    /**
     * Rebuilds the Locale last written by saveLocale from its Gson JSON; setLanguage and
     * getSupportedLocale treat a null result as no saved choice, and a null context also gives
     * null.
     */
    public static Locale getSavedLocale(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences shared = context.getSharedPreferences("locale_sp_file", Context.MODE_PRIVATE);
        String localeStr = shared.getString("locale_sp_key", "");
        Gson gson = new Gson();
        return gson.fromJson(localeStr, Locale.class);
    }

    /**
     * Writes to the same file and key that getSavedLocale reads; apply() updates the in-memory
     * preferences at once and queues the disk write, so a read right after sees the new value.
     */
    private static void saveLocale(Context context, Locale locale) {
        if (context == null) {
            return;
        }
        SharedPreferences shared = context.getSharedPreferences("locale_sp_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        Gson gson = new Gson();
        String localeStr = gson.toJson(locale);
        editor.putString("locale_sp_key", localeStr);
        editor.apply();
        DebugLog.d("mtest", " setLocale : " + locale);

    }

    /**
     * Normalizes Chinese locales, sets the locale on the context's Configuration, optionally
     * persists it, updates the context's Resources in place and also returns a new context built
     * from that configuration; a null context is returned unchanged.
     */
    private static Context applyLocale(Context context, Locale locale, boolean saveLocale) {
        if (context == null) {
            return context;
        }
        // The second pair of checks reads the locale the first pair may have replaced: zh-HK with
        // variant Hant becomes CHINESE_TRADITIONAL, whose country TW is not CN and whose variant
        // lacks TW, so it stays traditional; zh-CN with no variant skips the first pair and
        // becomes CHINESE_SIMPLIFIED on the country test; a zh locale matching none is kept as
        // given.
        if (locale != null && locale.getLanguage().startsWith("zh")) {
            if (locale.getVariant().contains("Hans")) {
                locale = CHINESE_SIMPLIFIED;
            } else if (locale.getVariant().contains("Hant")) {
                locale = CHINESE_TRADITIONAL;
            }
            if (locale.getCountry().contains("CN")) {
                locale = CHINESE_SIMPLIFIED;
            } else if (locale.getVariant().contains("TW")) {
                locale = CHINESE_TRADITIONAL;
            }
        }
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        // On API 24 and up the locale goes through setLocale so that the locale list, which
        // getCurrentLocale reads on those versions, follows it; older versions write the locale
        // field that getCurrentLocale reads there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        final DisplayMetrics dm = resources.getDisplayMetrics();
        
        // The locale saved is the normalized one, so a Chinese locale that passed a script or
        // country test is stored as one of the two constants.
        if (saveLocale) {
            saveLocale(context, locale);
        }
        // updateConfiguration changes this context's existing Resources, which setLanguage depends
        // on because it discards the returned context; the returned context is a separate one
        // carrying the same configuration.
        resources.updateConfiguration(configuration, dm);
        return context.createConfigurationContext(configuration);
    }


    /**
     * True only when a locale is given and differs by equals from the configuration's first
     * locale; a device on en-US compared with ENGLISH counts as changed, because the country
     * differs.
     */
    private static boolean isLocaleChanged(Context context, Locale locale) {
        if (context == null) {
            return false;
        }
        return locale != null && !getCurrentLocale(context).equals(locale);
    }

    /**
     * Reads the live configuration, not the saved preference; on API 24 and up only the first
     * entry of the locale list is used.
     */
    private static Locale getCurrentLocale(Context context) {
        if (context == null) {
            return null;
        }
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        Log.d("mtest", " getCurrentLocale  language: " + locale.getLanguage()+"   locale: " +locale);

        return locale;
    }

    /**
     * Persists the locale only when it differs from the current configuration locale and reports
     * whether it did; Resources are not touched, so the change shows only once setLanguage or
     * refreshLanguage reapplies the saved locale, and a pick equal to the current locale leaves
     * any older saved locale in place.
     */
    public static boolean changeLocaleIfNeeded(Context context, Locale locale) {
        if (context == null) {
            return false;
        }
        if (isLocaleChanged(context, locale)) {
            saveLocale(context, locale);
            return true;
        }
        return false;
    }

    /**
     * A saved choice wins over the device locale; both are mapped by language prefix onto the
     * constants, and an unknown language gives ENGLISH. For Chinese the paths differ: a saved zh
     * locale without Hans, Hant, CN or TW is returned as saved, while such a device locale, say
     * zh-HK with no variant, drops out of the inner chain and ends as ENGLISH.
     */
    private static Locale getSupportedLocale(Context context) {
        if (context == null) {
            return null;
        }
        //优先取用户本地选择的语言
        Locale locale = getSavedLocale(context);
        if (locale == null) {
            Locale current = getCurrentLocale(context);
            if (current == null) {
                return ENGLISH;
            }
            String language = current.getLanguage();
            if (language.startsWith("zh")) {
                if (current.getVariant().contains("Hans")) {
                    return CHINESE_SIMPLIFIED;
                } else if (current.getVariant().contains("Hant")) {
                    return CHINESE_TRADITIONAL;
                } else if (current.getCountry().contains("CN")) {
                    return CHINESE_SIMPLIFIED;
                } else if (current.getCountry().contains("TW")) {
                    return CHINESE_TRADITIONAL;
                }
            } else if (language.startsWith("en")) {
                return ENGLISH;
            } else if (language.startsWith("ja")) {
                return JAPANESE;
            } else if (language.startsWith("ko")) {
                return KOREAN;
            } else if (language.startsWith("hi")) {
                return HINDI;
            } else if (language.startsWith("es")) {
                return SPANISH;
            } else if (language.startsWith("fr")) {
                return FRENCH;
            } else if (language.startsWith("bn")) {
                return BENGALI;
            } else if (language.startsWith("mr")) {
                return MARATHI;
            } else if (language.startsWith("te")) {
                return TELUGU;
            } else if (language.startsWith("ta")) {
                return TAMIL;
            } else if (language.startsWith("gu")) {
                return GUJARATI;
            } else if (language.startsWith("kn")) {
                return KANNADA;
            } else if (language.startsWith("ml")) {
                return MALAYALAM;
            } else if (language.startsWith("pa")) {
                return PUNJABI;
            } else if (language.startsWith("in")) {
                return INDONESIAN;
            } else if (language.startsWith("my")) {
                return BURMESE;
            } else if (language.startsWith("fa")) {
                return PERSIAN;
            } else if (language.startsWith("tr")) {
                return TURKISH;
            } else if (language.startsWith("ur")) {
                return URDU;
            } else if (language.startsWith("ar")) {
                return ARABIC;
            } else if (language.startsWith("pt")) {
                return PORTUGUESE;
            } else if (language.startsWith("es")) {
                return SPANISH;
            }
            return ENGLISH;
        }
        if (locale.getLanguage().startsWith("zh")) {
            if (locale.getVariant().contains("Hans")) {
                return CHINESE_SIMPLIFIED;
            } else if (locale.getVariant().contains("Hant")) {
                return CHINESE_TRADITIONAL;
            } else if (locale.getCountry().contains("CN")) {
                return CHINESE_SIMPLIFIED;
            } else if (locale.getCountry().contains("TW")) {
                return CHINESE_TRADITIONAL;
            }
            return locale;
        } else if (locale.getLanguage().startsWith("en")) {
            return ENGLISH;
        } else if (locale.getLanguage().startsWith("ja")) {
            return JAPANESE;
        } else if (locale.getLanguage().startsWith("ko")) {
            return KOREAN;
        } else if (locale.getLanguage().startsWith("hi")) {
            return HINDI;
        }  else if (locale.getLanguage().startsWith("es")) {
            return SPANISH;
        } else if (locale.getLanguage().startsWith("fr")) {
            return FRENCH;
        } else if (locale.getLanguage().startsWith("bn")) {
            return BENGALI;
        } else if (locale.getLanguage().startsWith("mr")) {
            return MARATHI;
        } else if (locale.getLanguage().startsWith("te")) {
            return TELUGU;
        } else if (locale.getLanguage().startsWith("ta")) {
            return TAMIL;
        } else if (locale.getLanguage().startsWith("gu")) {
            return GUJARATI;
        } else if (locale.getLanguage().startsWith("kn")) {
            return KANNADA;
        } else if (locale.getLanguage().startsWith("ml")) {
            return MALAYALAM;
        } else if (locale.getLanguage().startsWith("pa")) {
            return PUNJABI;
        } else if (locale.getLanguage().startsWith("in")) {
            return INDONESIAN;
        } else if (locale.getLanguage().startsWith("my")) {
            return BURMESE;
        } else if (locale.getLanguage().startsWith("fa")) {
            return PERSIAN;
        } else if (locale.getLanguage().startsWith("ar")) {
            return ARABIC;
        } else if (locale.getLanguage().startsWith("pt")) {
            return PORTUGUESE;
        } else if (locale.getLanguage().startsWith("es")) {
            return SPANISH;
        } else if (locale.getLanguage().startsWith("tr")) {
            return TURKISH;
        } else if (locale.getLanguage().startsWith("ur")) {
            return URDU;
        }
        return ENGLISH;
    }

    /**
     * Reapplies the saved locale, or the current configuration locale if none is saved, exactly as
     * setLanguage does when given no selection.
     */
    public static void refreshLanguage(Context context) {
        setLanguage(context, null);
    }

    /**
     * The target is applied twice: to the given context with saving, then to the application
     * context from AppContextHolder without saving, so both sets of Resources change. The returned
     * contexts serve only the logs, so the effect rests on updateConfiguration changing Resources
     * in place.
     */
    public static void setLanguage(Context context, Locale selectedLocale) {
        if (context == null) {
            return;
        }
        Log.d("mtest", "setLanguage  locale1:" + getCurrentLocale(context));
        Log.d("mtest", "setLanguage  locale:" +selectedLocale + "  LanguageUtil.getLocale(): " + getSavedLocale(context));
        Locale targetLocale = selectedLocale;
        if (selectedLocale == null) {
            targetLocale = getSavedLocale(context);
        }
        Log.d("mtest", "saveLocale :" + targetLocale + " " + (targetLocale == null ? "" : targetLocale.getLanguage()));
        if (targetLocale!=null) {
            applyLocale(context, targetLocale, true);
            DebugLog.d("mtest", "updateLocaleNoJudge after baseContext: " + getSavedLocale(context) + "  baseContext: " + context.hashCode());
            DebugLog.d("mtest", "updateLocaleNoJudge DvbApplication.getContext(): " + AppContextHolder.getContext().hashCode());
            Context newContext = applyLocale(AppContextHolder.getContext(), targetLocale, false);
            DebugLog.d("mtest", "updateLocaleNoJudge after : " + getCurrentLocale(AppContextHolder.getContext()));
            DebugLog.d("mtest", "updateLocaleNoJudge after2 : " + getCurrentLocale(newContext) + "  context: " + newContext.hashCode());
        }else {
            Locale currentLocale = getCurrentLocale(context);
            if (currentLocale!=null) {
                applyLocale(context, currentLocale, true);
                applyLocale(AppContextHolder.getContext(), currentLocale, false);
            }
        }
    }



    /**
     * The layout direction of the language in force (saved, else the device's): right to left
     * for Arabic, Persian and Urdu, left to right otherwise.
     */
    public static int getLayoutDirection(Context context) {
        return TextUtils.getLayoutDirectionFromLocale(getSupportedLocale(context));
    }

    /**
     * Builds a short tag from getSupportedLocale: the script variant decides the Chinese tags, so
     * CHINESE_TRADITIONAL gives "zh-hant", and any other locale gives its bare language, so
     * JAPANESE gives "ja"; a null context gives null and a null locale gives "en".
     */
    public static String getLanguageTag(Context context) {
        if (context == null) {
            return null;
        }
        Locale locale = LanguageHelper.getSupportedLocale(context);
        if (locale == null) {
            return "en";
        }
        if (locale.getVariant().equals("Hant")) {
            return "zh-hant";
        } else if (locale.getVariant().equals("Hans")) {
            return "zh-hans";
        }
        return locale.getLanguage();
    }

    /**
     * Unlike getLanguageTag this ignores the saved choice and returns the language of the
     * configuration's first locale; the context must not be null, since it is dereferenced without
     * a check.
     */
    public static String getLanguageCode(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale.getLanguage();
    }

    /**
     * The pick is reported to both trackers and persisted by applyUserLanguage before a
     * RelaunchAppEvent carrying fromEvent is posted on the event bus, because applyUserLanguage
     * only saves and does not reconfigure Resources.
     */
    public static void setUserSelectLanguage(String localeLanguage,String fromEvent){
        DebugLog.d("mtest","setUserSelectLanguage  localeLanguage: "+localeLanguage);
        VideoEventTracker.INSTANCE.reportBrowserTabClick(localeLanguage);
        AnalyticsLogger.logEventWithParam("dl_language","value",localeLanguage);
        LanguageHelper.applyUserLanguage(localeLanguage);
        EventBusUtils.post(new EventbusEvents.RelaunchAppEvent(fromEvent));
    }

    /**
     * Maps a language code case-insensitively onto the constants in this chain, so "TA" gives
     * TAMIL; null, or any code not listed here, including "ja", "ko" and "zh", gives ENGLISH.
     */
    public static void applyUserLanguage(String localeLanguage){
        Locale localLocale = ENGLISH;
        if (HINDI.getLanguage().equalsIgnoreCase(localeLanguage)) {
            localLocale = HINDI;
        }else if (BENGALI.getLanguage().equalsIgnoreCase(localeLanguage)) {
            localLocale = BENGALI;
        }else if (MARATHI.getLanguage().equalsIgnoreCase(localeLanguage)) {
            localLocale = MARATHI;
        }else if (TELUGU.getLanguage().equalsIgnoreCase(localeLanguage)) {
            localLocale = TELUGU;
        }else if (TAMIL.getLanguage().equalsIgnoreCase(localeLanguage)) {
            localLocale = TAMIL;
        }else if (GUJARATI.getLanguage().equalsIgnoreCase(localeLanguage)) {
            localLocale = GUJARATI;
        }else if (KANNADA.getLanguage().equalsIgnoreCase(localeLanguage)) {
            localLocale = KANNADA;
        }else if (MALAYALAM.getLanguage().equalsIgnoreCase(localeLanguage)) {
            localLocale = MALAYALAM;
        }else if (PUNJABI.getLanguage().equalsIgnoreCase(localeLanguage)) {
            localLocale = PUNJABI;
        }else if (FRENCH.getLanguage().equalsIgnoreCase(localeLanguage)) {
            localLocale = FRENCH;
        }else if (INDONESIAN.getLanguage().equalsIgnoreCase(localeLanguage)) {
            localLocale = INDONESIAN;
        }else if (BURMESE.getLanguage().equalsIgnoreCase(localeLanguage)) {
            localLocale = BURMESE;
        }else if (ARABIC.getLanguage().equalsIgnoreCase(localeLanguage)) {
            localLocale = ARABIC;
        }else if (PORTUGUESE.getLanguage().equalsIgnoreCase(localeLanguage)) {
            localLocale = PORTUGUESE;
        }else if (SPANISH.getLanguage().equalsIgnoreCase(localeLanguage)) {
            localLocale = SPANISH;
        }else if (PERSIAN.getLanguage().equalsIgnoreCase(localeLanguage)) {
            localLocale = PERSIAN;
        }else if(TURKISH.getLanguage().equalsIgnoreCase(localeLanguage)){
            localLocale = TURKISH;
        }else if(URDU.getLanguage().equalsIgnoreCase(localeLanguage)){
            localLocale = URDU;
        }


        // The code goes to AppPrefs whether or not the locale changed, while the Locale JSON read
        // by getSavedLocale is written only when changeLocaleIfNeeded sees a difference from the
        // current configuration.
        AppPrefs.putString("mmkv_key_language_user_selected", localLocale.getLanguage());
        DebugLog.d("mtest","setUserSelectLanguage  locale: "+localLocale);
        LanguageHelper.changeLocaleIfNeeded(AppContextHolder.getContext(), localLocale);
    }
}

/*
 * Picks search engines for the browser's location bar: it turns typed words into search URLs,
 * recognises search result URLs and shows the engine picker popup. Engines come either from a list
 * set through setSearchEngines and kept in static state, or, when that list is empty, from the
 * seven fixed SearchEngine singletons with their Engine URL templates. With a list, a saved prefs
 * index picks the entry and SearchItemClickListener handles picks. Without one, the engine in
 * BrowserSettings is used and DefaultItemSelectListener handles picks. showPopup ties the menu to
 * a Lifecycle so it closes on resume and stops being observed on dismiss.
 */
package zentetro.norvitix.video.downloader.locationbar;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.common.unit.AppLogger;
import com.sysatro.lifecycle.ContextRegistry;
import com.sysatro.lifecycle.Lifecycle;

import zentetro.norvitix.calmeto.main.search.bean.SiteSearchBean;
import zentetro.norvitix.video.logging.ScreenUtils;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.ui.ActionPopupMenu;
import zentetro.norvitix.video.downloader.ui.PopupItemListener;

import us.zaltemex.common.utils.AppPrefs;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class SearchEngineManager {
    public static final SearchEngineManager INSTANCE = new SearchEngineManager();
    /**
     * Shared by every caller through static state; an empty list switches buildSearchUrl and
     * showPopup to the built-in engines.
     */
    private static List<? extends SiteSearchBean.ListBean> searchEngines = (List) new ArrayList();

    public final SearchEngine getDefaultType() {
        return BrowserSettings.instance.getSearchEngineType();
    }

    public final List<SiteSearchBean.ListBean> getSearchEngines() {
        return (List<SiteSearchBean.ListBean>) searchEngines;
    }

    /**
     * Stores the given list itself, not a copy, so later edits to it are seen here; passing null
     * would make the size() checks throw.
     */
    public final void setSearchEngines(List<? extends SiteSearchBean.ListBean> list) {
        searchEngines = list;
    }

    private SearchEngineManager() {
    }

    /**
     * Passes the engine saved in BrowserSettings, which only counts when the shared list is empty.
     */
    public final String buildSearchUrl(String word) {
        return buildSearchUrl(word, BrowserSettings.instance.getSearchEngineType());
    }

    public final String buildSearchUrl(String word, SearchEngine type) {
        // The suffix tested here is cut off with everything after it, but only when text comes
        // before it: "cats " plus the suffix becomes "cats ", while a word starting with the
        // suffix has index 0 and stays whole.
        if (word.contains("- 国内版 Bing")) {
            int index = word.indexOf("- 国内版 Bing");
            if (index > 0) {
                word = word.substring(0, index);
            }
        }
        // The one-argument URLEncoder.encode form-encodes, so a space becomes "+": "cats " is
        // encoded as "cats+".
        String encoded = URLEncoder.encode(word);
        String searchUrl;
        if (searchEngines.size() > 0) {
            // The saved prefs index picks the list entry and the type argument is ignored on this
            // path; the get runs outside the try, so an index past the list's end throws instead
            // of falling back.
            String url = searchEngines.get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0)).getUrl();
            try {
                // The entry's URL is a format template: one ending in q=%s, given "cats+", yields
                // a URL ending in q=cats+. A template that String.format rejects lands in the
                // catch, which uses Google's template instead.
                searchUrl = String.format(url, Arrays.copyOf(new Object[]{encoded}, 1));
            } catch (Exception e) {
                AppLogger.d("SearchEngineManager", "getSearchUrlFromWord e: " + e.getMessage());
                searchUrl = String.format(SearchEngine.GoogleType.INSTANCE.getEngine().getBaseUrl(), Arrays.copyOf(new Object[]{encoded}, 1));
            }
        } else {
            // With no list, the caller's engine supplies the template, and its %s is replaced by
            // the encoded word.
            String baseUrl = type.getEngine().getBaseUrl();
            searchUrl = String.format(baseUrl, Arrays.copyOf(new Object[]{encoded}, 1));
        }
        return searchUrl;
    }

    /**
     * Returns the engine and search word when url is a result page of a built-in engine, else
     * null; any exception while parsing is swallowed and also yields null.
     */
    public final SearchQuery parseSearchQuery(String url) {
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // Ids 8 and 9 map to DuckDuckGo through findById, so it is tested again; the seven
            // distinct engines are tried in id order.
            for (int id = 1; id <= 9; id++) {
                SearchEngine engine = SearchEngine.companion.findById(id);
                if (engine.getEngine().getHost().equals(host)) {
                    // Example: a Yahoo result URL carrying p=cats matches id 3 and returns
                    // SearchQuery(YahooType, "cats"); an empty or missing parameter returns null.
                    String word = uri.getQueryParameter(engine.getEngine().getQueryParam());
                    // Only the first engine whose host matches is considered
                    if (word != null && word.length() != 0) {
                        return new SearchQuery(engine, word);
                    }
                    return null;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Opens the picker from the home page with no downstream listener, so a pick updates settings
     * and analytics without forwarding anything.
     */
    public final void showSearchPopup(Context context, View view) {
        showPopup(context, view, null, "home");
    }

    /**
     * Builds a 200dp-wide menu. With the shared list, each item's id is its list position;
     * otherwise six built-in engines are listed by engine id, and YouTube is not among them. The
     * listener set must match, since one reads ids as positions and the other as engine ids.
     */
    public final void showPopup(Context context, View view, PopupItemListener popupItemListener, String source) {
        ActionPopupMenu actionPopupMenu = new ActionPopupMenu(context, ScreenUtils.dpToPx(context, 200.0f));
        actionPopupMenu.setStyle(ActionPopupMenu.PopupStyle.Server);
        if (searchEngines.size() > 0) {
            int size = searchEngines.size();
            for (int index = 0; index < size; index++) {
                actionPopupMenu.addItem(searchEngines.get(index).getName(), index, searchEngines.get(index).getIcon());
            }
            actionPopupMenu.setOnItemSelectListener(new SearchItemClickListener(context, source, popupItemListener));
        } else {
            actionPopupMenu.addPopItem(SearchEngine.DuckDuckGoType.INSTANCE.getNameResId(), SearchEngine.DuckDuckGoType.INSTANCE.getId(), SearchEngine.DuckDuckGoType.INSTANCE.getIconResId());
            actionPopupMenu.addPopItem(SearchEngine.GoogleType.INSTANCE.getNameResId(), SearchEngine.GoogleType.INSTANCE.getId(), SearchEngine.GoogleType.INSTANCE.getIconResId());
            actionPopupMenu.addPopItem(SearchEngine.YahooType.INSTANCE.getNameResId(), SearchEngine.YahooType.INSTANCE.getId(), SearchEngine.YahooType.INSTANCE.getIconResId());
            actionPopupMenu.addPopItem(SearchEngine.BingType.INSTANCE.getNameResId(), SearchEngine.BingType.INSTANCE.getId(), SearchEngine.BingType.INSTANCE.getIconResId());
            actionPopupMenu.addPopItem(SearchEngine.WikiType.INSTANCE.getNameResId(), SearchEngine.WikiType.INSTANCE.getId(), SearchEngine.WikiType.INSTANCE.getIconResId());
            actionPopupMenu.addPopItem(SearchEngine.TwitterType.INSTANCE.getNameResId(), SearchEngine.TwitterType.INSTANCE.getId(), SearchEngine.TwitterType.INSTANCE.getIconResId());
            actionPopupMenu.setOnItemSelectListener(new DefaultItemSelectListener(context, source, popupItemListener));
        }
        int[] location = new int[2];
        // Anchor position in window coordinates; the popup is placed 5dp left of and 4dp below the
        // view's top-left corner.
        view.getLocationInWindow(location);
        // The Lifecycle follows the view's activity and the view itself, with view detachment as a
        // toggle event; StateChangeHandler closes the menu when the state becomes RESUMED.
        Lifecycle lifecycle = new Lifecycle().bindActivity(view.getContext()).bindView(view)
                .addToggleEvent(Lifecycle.ViewEvent.ViewDetached.VIEW_DETACHED);
        lifecycle.setTransitionListener(new StateChangeHandler(actionPopupMenu));
        // Registered before the menu is shown and removed by LifecycleDismissListener once it is
        // dismissed, so the registry does not keep observing a closed menu.
        ContextRegistry.INSTANCE.observe(lifecycle);
        actionPopupMenu.setOnDismissListener(new LifecycleDismissListener(lifecycle));
        actionPopupMenu.showPopupWindowAtLocation(location[0] - ScreenUtils.dpToPx(context, 5.0f), location[1] + ScreenUtils.dpToPx(context, 4.0f));
    }

    /**
     * Base for seven singleton engines with ids 1 to 7, each pairing a name, icon and label
     * resource with an Engine. There is no equals override, so engines compare by identity, which
     * holds because each subtype has a single INSTANCE.
     */
    public abstract static class SearchEngine {
        public static final Companion companion = new Companion();
        private final int id;
        private final String name;
        private final int iconResId;
        private final int nameResId;
        private final Engine engine;

        private SearchEngine(int id, String name, int iconResId, int nameResId, Engine engine) {
            this.id = id;
            // name is the lowercase key DefaultItemSelectListener reports to analytics and
            // SegBean; nameResId is the label shown in the popup.
            this.name = name;
            this.iconResId = iconResId;
            this.nameResId = nameResId;
            this.engine = engine;
        }

        public final Engine getEngine() {
            return engine;
        }

        public final int getIconResId() {
            return iconResId;
        }

        public final int getId() {
            return id;
        }

        public final String getName() {
            return name;
        }

        public final int getNameResId() {
            return nameResId;
        }

        public static final class DuckDuckGoType extends SearchEngine {
            public static final DuckDuckGoType INSTANCE = new DuckDuckGoType();

            private DuckDuckGoType() {
                // Id 1 is also what SearchItemClickListener stores for list positions above 6.
                super(1, "duckduckgo", R.drawable.abc_search_switch_duckduckgo, R.string.select_duckduckgo_txt,
                        Engine.DuckDuckGo.INSTANCE);
            }
        }

        public static final class GoogleType extends SearchEngine {
            public static final GoogleType INSTANCE = new GoogleType();

            private GoogleType() {
                super(2, "google", R.drawable.abc_search_google, R.string.select_google_txt,
                        Engine.Google.INSTANCE);
            }
        }

        public static final class YahooType extends SearchEngine {
            public static final YahooType INSTANCE = new YahooType();

            private YahooType() {
                super(3, "yahoo", R.drawable.abc_search_yahoo, R.string.select_yahoo_txt,
                        Engine.Yahoo.INSTANCE);
            }
        }

        public static final class BingType extends SearchEngine {
            public static final BingType INSTANCE = new BingType();

            private BingType() {
                super(4, "bing", R.drawable.abc_search_bing, R.string.select_bing_txt,
                        Engine.Bing.INSTANCE);
            }
        }

        public static final class WikiType extends SearchEngine {
            public static final WikiType INSTANCE = new WikiType();

            private WikiType() {
                super(5, "wiki", R.drawable.abc_search_wiki, R.string.select_wiki_txt,
                        Engine.Wiki.INSTANCE);
            }
        }

        /**
         * YouTube is the one engine left out of the built-in popup, though parseSearchQuery still
         * recognises its result URLs and findById(6) returns it.
         */
        public static final class YouTubeType extends SearchEngine {
            public static final YouTubeType INSTANCE = new YouTubeType();

            private YouTubeType() {
                super(6, "youtube", R.drawable.abc_search_youtube, R.string.select_youtube_txt,
                        Engine.YouTube.INSTANCE);
            }
        }

        public static final class TwitterType extends SearchEngine {
            public static final TwitterType INSTANCE = new TwitterType();

            private TwitterType() {
                super(7, "twitter", R.drawable.abc_search_twitter, R.string.select_twitter_txt,
                        Engine.Twitter.INSTANCE);
            }
        }

        public static final class Companion {
            private Companion() {
            }

            // Unknown ids fall back to DuckDuckGo
            public final SearchEngine findById(int id) {
                return id == GoogleType.INSTANCE.getId() ? GoogleType.INSTANCE
                        : id == BingType.INSTANCE.getId() ? BingType.INSTANCE
                        : id == YahooType.INSTANCE.getId() ? YahooType.INSTANCE
                        : id == WikiType.INSTANCE.getId() ? WikiType.INSTANCE
                        : id == YouTubeType.INSTANCE.getId() ? YouTubeType.INSTANCE
                        : id == TwitterType.INSTANCE.getId() ? TwitterType.INSTANCE
                        : id == DuckDuckGoType.INSTANCE.getId() ? DuckDuckGoType.INSTANCE : DuckDuckGoType.INSTANCE;
            }
        }
    }

    /**
     * Each engine holds a URL template with one %s for the encoded word, the host used to
     * recognise its result pages, and the query parameter that carries the word.
     */
    public abstract static class Engine {
        private final String baseUrl;
        private final String host;
        private final String queryParam;

        private Engine(String baseUrl, String host, String queryParam) {
            this.baseUrl = baseUrl;
            this.host = host;
            this.queryParam = queryParam;
        }

        public final String getQueryParam() {
            return queryParam;
        }

        public final String getBaseUrl() {
            return baseUrl;
        }

        public final String getHost() {
            return host;
        }

        public static final class DuckDuckGo extends Engine {
            public static final DuckDuckGo INSTANCE = new DuckDuckGo();

            private DuckDuckGo() {
                super("https://duckduckgo.com/?q=%s", "duckduckgo.com", "q");
            }
        }

        public static final class Google extends Engine {
            public static final Google INSTANCE = new Google();

            private Google() {
                super("https://www.google.com/search?q=%s", "www.google.com", "q");
            }
        }

        public static final class Yahoo extends Engine {
            public static final Yahoo INSTANCE = new Yahoo();

            private Yahoo() {
                super("https://search.yahoo.com/search?p=%s", "search.yahoo.com", "p");
            }
        }

        public static final class Bing extends Engine {
            public static final Bing INSTANCE = new Bing();

            private Bing() {
                super("https://cn.bing.com/search?q=%s", "cn.bing.com", "q");
            }
        }

        public static final class Wiki extends Engine {
            public static final Wiki INSTANCE = new Wiki();

            private Wiki() {
                super("https://zh.wikipedia.org/w/index.php?search=%s", "zh.wikipedia.org", "search");
            }
        }

        public static final class YouTube extends Engine {
            public static final YouTube INSTANCE = new YouTube();

            private YouTube() {
                super("https://www.youtube.com/results?search_query=%s", "www.youtube.com", "search_query");
            }
        }

        public static final class Twitter extends Engine {
            public static final Twitter INSTANCE = new Twitter();

            private Twitter() {
                super("https://mobile.twitter.com/search?q=%s", "mobile.twitter.com", "q");
            }
        }
    }

    /**
     * Pairs the recognised engine with its decoded search word; equals and hashCode compare both
     * fields, with engines compared by identity.
     */
    public static final class SearchQuery {
        private final SearchEngine type;
        private final String word;

        public SearchQuery(SearchEngine type, String word) {
            this.type = type;
            this.word = word;
        }

        public final String getWord() {
            return word;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof SearchQuery) {
                    SearchQuery other = (SearchQuery) o;
                    if (Objects.equals(type, other.type) && Objects.equals(word, other.word)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // The type's hash times 31 plus the word's hash, with 0 for a null field, so queries
            // that are equal hash alike.
            int result = (type != null ? type.hashCode() : 0) * 31;
            return result + (word != null ? word.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "TypeAndWold(type=" + type + ", word=" + word + ")";
        }
    }
}

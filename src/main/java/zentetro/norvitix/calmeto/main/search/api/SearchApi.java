/*
 * Sends search requests. Keyword suggestions go straight to a Google or DuckDuckGo completion
 * endpoint over OkHttp, while hotkeys, related searches, tag lists and paged suggestions go
 * through HttpApi. The engine is chosen by a static flag set from the browser's search engine
 * setting when the singleton is created, so fetchSuggestions follows the setting as it was then.
 * Each request runs asynchronously and reports only through the callback passed in.
 */
package zentetro.norvitix.calmeto.main.search.api;

import com.common.unit.net.DefaultRequestCallback;

import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager.SearchEngine;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import us.zaltemex.common.utils.AppPrefs;

public class SearchApi {

    private volatile static SearchApi instance;
    /**
     * Starts false, so DuckDuckGo is used unless getInstance found Google selected.
     */
    public static boolean useGoogleSuggest = false;

    public static SearchApi getInstance() {
        if (instance == null) {
            synchronized (SearchApi.class) {
                if (instance == null) {
                    instance = new SearchApi();
                }

                // This line is outside the inner null test, so it runs for any thread that got
                // into the lock. It can only turn the flag on, never off.
                if (BrowserSettings.instance.getSearchEngineType() == SearchEngine.GoogleType.INSTANCE) {
                    useGoogleSuggest = true;
                }
            }
        }
        return instance;
    }

    public void fetchSuggestions(String keyword, DefaultRequestCallback responseCallback) {
        if (useGoogleSuggest) {
            fetchGoogleSuggestions(keyword, responseCallback);
        } else {
            fetchDuckDuckGoSuggestions(keyword, responseCallback);
        }
    }

    public void fetchGoogleSuggestions(String keyWord, DefaultRequestCallback responseCallback) {
        // The suggestion host, like the backend's, can be pointed elsewhere by a stored setting.
        String url = AppPrefs.getString("v2mate_debug_suggest_server_key", "https://www.google.com/") + "complete/search?client=chrome&q=" + keyWord;
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().get().url(url).build();
        okHttpClient.newCall(request).enqueue(responseCallback);
    }

    public void fetchDuckDuckGoSuggestions(String keyWord, DefaultRequestCallback responseCallback) {
        String url = AppPrefs.getString("v2mate_debug_suggest_server_key", "https://duckduckgo.com/") + "ac/?q=" + keyWord + "&kl=wt-wt";
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().get().url(url).build();
        okHttpClient.newCall(request).enqueue(responseCallback);
    }


    public void requestHotkeys(String w, DefaultRequestCallback responseCallback) {
        HttpApi.getAlsoSearch(w, responseCallback);

    }


    public void requestSuggestKeys(String w, DefaultRequestCallback responseCallback) {
        HttpApi.goSearch(w, responseCallback);
    }


    public void requestTagList(String keyword, final DefaultRequestCallback callBack) {
        HttpApi.getVideoSuggestions(keyword, callBack);
    }

    /**
     * use_click is not read. The word is sent with no paging token and no scene.
     */
    public void fetchSuggestionsSimple(String word, DefaultRequestCallback responseCallback, boolean use_click) {
        requestWithParams(word, null, null, responseCallback);
    }


    /**
     * next and scene are passed to HttpApi unchanged; fetchSuggestionsSimple passes null for both.
     */
    public void requestWithParams(String w, String next, String scene, DefaultRequestCallback responseCallback) {
        HttpApi.getSearchSuggestions(w, next, scene, responseCallback);
    }
}

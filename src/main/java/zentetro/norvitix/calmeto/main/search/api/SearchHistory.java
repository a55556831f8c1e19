/*
 * Keeps the user's recent search queries, newest first, in memory and in shared preferences as a
 * JSON array. The list is loaded once when the singleton is created and rewritten in full after
 * each add or clear made through this class.
 */
package zentetro.norvitix.calmeto.main.search.api;

import android.text.TextUtils;

import com.google.gson.Gson;

import zentetro.norvitix.video.downloader.settings.BrowserSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.SharedPrefsUtil;

public class SearchHistory {
    private volatile static SearchHistory                      instance;

    private final String history_file_name = "search_history_file";
    private final String history_key = "key_search_history_str";

    /**
     * getHistory returns this same list, not a snapshot, so callers see every later change.
     */
    private List<String> history = new ArrayList<String>();

    public static SearchHistory getInstance() {
        if (instance == null) {
            synchronized (SearchHistory.class) {
                if (instance == null) {
                    instance = new SearchHistory();
                }
            }
        }
        return instance;
    }

    private SearchHistory() {
        init();
    }

    private void init() {
        String his = (String) SharedPrefsUtil.getSharedPreference(
                AppContextHolder.getContext(),
                history_file_name, history_key, "");
        // Gson saves the list as a JSON array of strings, which JSONArray reads back here. A parse
        // error leaves list null and nothing is loaded, and empty entries are dropped.
        if (!TextUtils.isEmpty(his)) {

            JSONArray list = null;
            try {
                list = new JSONArray(his);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            List<String> temp = new ArrayList<String>();
            if (list != null && list.length() > 0) {

                for(int i=0;i<list.length();i++) {
                    String query = list.optString(i);

                    if (!TextUtils.isEmpty(query)) {
                        temp.add(query);
                    }
                }
            }

            if (!temp.isEmpty()) {
                history.addAll(temp);
            }
        }
    }

    private void saveHistory() {
        String json = "";
        // An empty history is stored as an empty string, which init treats as no history.
        if (!history.isEmpty()) {
            json = new Gson().toJson(history);
        }
        SharedPrefsUtil.putSharedPreference(
                AppContextHolder.getContext(), history_file_name,
                history_key, json);
    }

    public List<String> getHistory()
    {
        return history;
    }

    public void addHistory(String keyWord) {

        // In private mode nothing is recorded or saved.
        if (BrowserSettings.instance.getIsPrivateMode()) {
            return;
        }

        // A repeated query is moved to the front, not duplicated. A new query at the cap of 100
        // first evicts the last, oldest entry: with 100 entries, index 99 is removed and the new
        // query goes in at index 0, leaving 100.
        if (history.contains(keyWord)) {
            history.remove(keyWord);
        } else {
            if (history.size() >= 100) {
                history.remove(history.size() - 1);
            }
        }
        history.add(0, keyWord);
        saveHistory();
    }

    public void clearHistory() {
        history.clear();
        saveHistory();
    }
}

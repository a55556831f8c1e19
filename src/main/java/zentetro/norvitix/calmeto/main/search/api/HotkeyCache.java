/*
 * Holds search keyword data for the whole process: parsed hotkey responses keyed by request key,
 * and the suggestion titles built from the "adultcatetag" response. It also has helpers that turn
 * either into plain title lists. HotkeyLoader fills these when a response arrives, so reads return
 * nothing for a key until a load for it has finished.
 */
package zentetro.norvitix.calmeto.main.search.api;

import android.text.TextUtils;

import com.common.unit.net.SelfDefaultRequestCallback;

import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.search.bean.HotkeyListBean;
import zentetro.norvitix.calmeto.main.search.bean.SugSearchBean;
import zentetro.norvitix.calmeto.main.search.bean.SuggestKeyBean;
import zentetro.norvitix.calmeto.main.search.helper.HotkeyLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotkeyCache
{

    public String                         lastQuery                = null;
    public List<SuggestKeyBean>          suggestKeys;
    /**
     * HotkeyLoader puts each key's parsed response here. A response that Gson parses to null is
     * stored as well, so a lookup can return null for a key that is present.
     */
    public HashMap<String, HotkeyListBean> hotkeyCache              = new HashMap<>();
    public HashMap<String, List<SugSearchBean.SugV2>> suggestCache = new HashMap<>();
    public HashMap<String, HotkeyListBean> hotkeyBackup = new HashMap<>();
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final HotkeyCache    instance                 = new HotkeyCache();

    private HotkeyCache()
    {
    }

    public static HotkeyCache getInstance()
    {
        return instance;
    }

    public HotkeyListBean getHotkeyBean(String key)
    {
        // A map that was set to null is replaced and the lookup reports a miss. An empty or null
        // key also returns null without touching the map.
        if (hotkeyCache == null)
        {
            hotkeyCache = new HashMap<>();
            return null;
        }

        if (TextUtils.isEmpty(key)) return null;
        return hotkeyCache.get(key);
    }

    public List<String> getSuggestKeyTitles()
    {
        return toTitles(suggestKeys);
    }

    public void refreshAdultTags(boolean force)
    {
        // The activity check is switched off so the response is not discarded for lack of a live
        // screen. No listener is set, so the load's only effect is the cache and suggestKeys
        // update done in the loader's response handler.
        HotkeyLoader loader = new HotkeyLoader();
        loader.setCheckActivity(false);
        loader.loadHotkeys("adultcatetag", null, false);
    }

    private List<String> toTitles(List<SuggestKeyBean> keys)
    {
        // Null beans are skipped, and an exception part-way through keeps the titles gathered so
        // far. Null or empty input gives a new empty list, never null.
        if (keys != null && keys.size() > 0)
        {
            List<String> titles = new ArrayList<>();
            try
            {
                for (SuggestKeyBean bean : keys)
                {
                    if (bean == null) continue;
                    titles.add(bean.getTitle());
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return titles;
        }
        return new ArrayList<>();
    }

    public List<String> extractTitles(HotkeyListBean bean)
    {
        List<String> titles = new ArrayList<>();
        // Titles are copied in list order. A null bean or list gives an empty list.
        if (bean != null && bean.list != null && bean.list.size() > 0)
        {
            for (HotkeyListBean.ListBean hot : bean.list)
            {
                titles.add(hot.title);
            }
        }
        return titles;
    }


    public void loadHotkeys(SelfDefaultRequestCallback responseCallback)
    {
        HttpApi.getHotkeyTypes(null, responseCallback);
    }
}

/*
 * Keeps two in-memory short-video lists, one for the recommended feed and one for the latest feed,
 * plus a map from liked video ids to their like counts. All three are seeded from AppPrefs when
 * getInstance first builds the single shared instance. parseVideoList turns a JSON array of ids
 * into list items with thumbnail and video URLs derived from each id. Liked ids reuse their stored
 * count and other ids get a random count. addFavorite and removeFavorite update the map, report
 * the change over HttpApi and write the map back to AppPrefs.
 */
package zentetro.norvitix.video.downloader.home.contentflow;

import android.text.TextUtils;
import android.util.Log;

import com.common.unit.net.DefaultRequestCallback;
import com.google.gson.Gson;

import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;

import us.zaltemex.common.utils.AppPrefs;

public class ShortsVideoDataManager {

    private static ShortsVideoDataManager instance;
    /**
     * getList returns these list objects, so callers see items that later parseVideoList calls
     * clear or append.
     */
    private List<DiscoverVideos.DataBean.ListBean> randomList;
    private List<DiscoverVideos.DataBean.ListBean> latestList;
    /**
     * Maps a video id to the like count saved when it was liked; a key being present is what marks
     * an item as liked.
     */
    private Map<String, Long> favorites;

    private ShortsVideoDataManager() {
        loadFavorites();
        loadLists();
    }

    public static ShortsVideoDataManager getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (ShortsVideoDataManager.class) {
                if (instance == null) {
                    instance = new ShortsVideoDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取指定类型的列表
     *
     * @param isRandom true为推荐，false为最新
     * @return 对应类型的缓存列表
     */
    public List<DiscoverVideos.DataBean.ListBean> getList(boolean isRandom) {
        // Returns the live cached list, not a copy; parseVideoList clears or appends to this same
        // object.
        return isRandom ? randomList : latestList;
    }

    /**
     * 从本地加载点赞数据，
     * 使用 key "key_data_favorite" 存储数据，格式为 Map<String, Long>
     */
    private void loadFavorites() {
        String favoritesJson = AppPrefs.getString("key_data_favorite", "");
        // An empty stored value gives an empty map, so parseVideoList can look up ids without a
        // null check on this path.
        if (TextUtils.isEmpty(favoritesJson)) {
            favorites = new HashMap<>();
        } else {
            favorites = new Gson().fromJson(favoritesJson,
                    new com.google.gson.reflect.TypeToken<Map<String, Long>>() {
                    }.getType());
        }
    }

    /**
     * 解析整个视频数据
     *
     * @param videoProviderString 数据字符串
     * @return 解析后的数据对象
     */
    public DiscoverVideos.DataBean parseVideoData(String videoProviderString) {
        // Null or empty input returns null without calling Gson, and malformed JSON is caught
        // below and also returns null, so callers must handle null in both cases.
        if (TextUtils.isEmpty(videoProviderString)) {
            return null;
        }
        try {
            DiscoverVideos discoverVideos = new Gson().fromJson(videoProviderString,
                    new com.google.gson.reflect.TypeToken<DiscoverVideos>() {
                    }.getType());
            return discoverVideos.getData();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析视频列表并更新指定类型的缓存列表
     *
     * @param listProviderString 数据字符串
     * @param isLoadMore         是否为加载更多
     * @param isRandom           true表示推荐列表，false表示最新列表
     * @return 解析后的视频列表
     */
    public List<DiscoverVideos.DataBean.ListBean> parseVideoList(
            String listProviderString, boolean isLoadMore, boolean isRandom) {

        // Empty input returns null before the clear below, so the cached list is left unchanged.
        if (TextUtils.isEmpty(listProviderString)) {
            return null;
        }

        // A fresh load clears the target list before parsing; if the JSON then fails to parse, the
        // list stays empty and null is returned.
        if (!isLoadMore) {
            if (isRandom) {
                randomList.clear();
            } else {
                latestList.clear();
            }
        }

        List<DiscoverVideos.DataBean.ListBean> newItems = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(listProviderString);
            for (int i = 0; i < jsonArray.length(); i++) {
                String videoId = jsonArray.optString(i);
                DiscoverVideos.DataBean.ListBean listBean = new DiscoverVideos.DataBean.ListBean();

                // Both URLs come from the id alone, with a fixed prefix and a .jpg or .mp4 suffix,
                // so no other field of the entry is used.
                String videoThumbUrl = "https://tiktok.files.fail/thumbs/jpg/" + videoId + ".jpg";
                String videoUrl = "https://videos-tiktok.files.fail/" + videoId + ".mp4";

                listBean.setId(videoId);
                listBean.setImg(videoThumbUrl);

                // Each item gets a one-element resource list holding the video URL.
                List<DiscoverVideos.DataBean.ListBean.ResourceBean> resourceList = new ArrayList<>();
                DiscoverVideos.DataBean.ListBean.ResourceBean resourceBean = new DiscoverVideos.DataBean.ListBean.ResourceBean();
                resourceBean.setUrl(videoUrl);
                resourceList.add(resourceBean);
                listBean.setResource(resourceList);

                // A liked id keeps the count saved when it was liked; a key mapped to null falls
                // back to a random count, as do ids not in the map, so counts for unliked items
                // change on every parse.
                if (favorites.containsKey(videoId)) {
                    listBean.setFavorite(true);
                    Long likeNum = favorites.get(videoId);
                    listBean.setLikeNum(String.valueOf(likeNum == null ? randomLikeCount() : likeNum));
                } else {
                    listBean.setLikeNum(String.valueOf(randomLikeCount()));
                }

                newItems.add(listBean);
            }

            // New items are appended only after the whole array parses, so an error partway
            // through adds none of them.
            if (isRandom) {
                randomList.addAll(newItems);
            } else {
                latestList.addAll(newItems);
            }
            return newItems;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * nextLong excludes its upper bound, so the result lies between 1000 and 99999.
     */
    public long randomLikeCount() {
        return ThreadLocalRandom.current().nextLong(1000L, 100000L);
    }

    /**
     * Below 1000 the number is returned as is; otherwise it is divided by 1000 and shown with at
     * most one decimal digit using US symbols, e.g. 999 gives "999", 1000 gives "1K", 1500 gives
     * "1.5K" and 12345 gives "12.3K".
     */
    public String formatCount(long num) {
        if (num < 1_000L) {
            return String.valueOf(num);
        }
        final DecimalFormat format = new DecimalFormat(".#", DecimalFormatSymbols.getInstance(
                Locale.US));
        float kValue = num / 1_000F;
        return format.format(kValue) + "K";
    }

    /**
     * action is "add" or "del". The response is only logged, and a failed report does not undo the
     * local change.
     */
    private void reportLikeAction(String action, DiscoverVideos.DataBean.ListBean list) {
        Log.e("ShortsVideoDataManager",
                "opLike: " + action + " type: short_video action: short_video");
        HttpApi.setUserAction(action, "like", "short_video",
                HttpApi.assembleSingleData(list, list.getId()), new DefaultRequestCallback() {
                    @Override
                    public void onResponse(String responseStr) {
                        Log.d("ShortsVideoDataManager", "onResponse: " + responseStr);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Log.e("ShortsVideoDataManager", "onFailure: " + code + " " + message);
                    }
                });
    }

    /**
     * Ids already in the map are ignored, so a repeated call neither reports nor overwrites the
     * stored count. The stored count is the item's current likeNum parsed as a long;
     * ShortVideoAdapter raises it by one before calling, so the saved value includes this like.
     */
    public void addFavorite(DiscoverVideos.DataBean.ListBean listBean) {
        if (!favorites.containsKey(listBean.getId())) {
            reportLikeAction("add", listBean);
            favorites.put(listBean.getId(), Long.valueOf(listBean.getLikeNum()));
            saveFavorites();
        }
    }

    /**
     * Only ids present in the map are reported and removed, so removing an item that was never
     * liked does nothing.
     */
    public void removeFavorite(DiscoverVideos.DataBean.ListBean listBean) {
        if (favorites.containsKey(listBean.getId())) {
            reportLikeAction("del", listBean);
            favorites.remove(listBean.getId());
            saveFavorites();
        }
    }

    /**
     * The whole map is rewritten under the same key loadFavorites reads, so each add or remove
     * saves the full set.
     */
    private void saveFavorites() {
        String json = new Gson().toJson(favorites);
        AppPrefs.putString("key_data_favorite", json);
    }

    /**
     * Each list falls back to a new empty ArrayList when its key holds nothing, so an empty
     * preference leaves an empty list rather than null.
     */
    private void loadLists() {
        String randomStr = AppPrefs.getString("key_data_random", "");
        if (TextUtils.isEmpty(randomStr)) {
            randomList = new ArrayList<>();
        } else {
            randomList = new Gson().fromJson(randomStr,
                    new com.google.gson.reflect.TypeToken<List<DiscoverVideos.DataBean.ListBean>>() {
                    }.getType());
        }
        String latestStr = AppPrefs.getString("key_data_latest", "");
        if (TextUtils.isEmpty(latestStr)) {
            latestList = new ArrayList<>();
        } else {
            latestList = new Gson().fromJson(latestStr,
                    new com.google.gson.reflect.TypeToken<List<DiscoverVideos.DataBean.ListBean>>() {
                    }.getType());
        }
    }
}

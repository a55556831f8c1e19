/*
 * Keeps a JSON list of ContentInfo in AppPrefs and hands it out three items at a time as VideoInfo
 * objects. The batches walk backward from the tail of the list, using an offset persisted under
 * "key_sq_content_offset" that rotates between calls. refreshAsync runs updateContent on a
 * ThreadUtils thread only when the cache is a week old or holds no items. recordClick tags the
 * user through preferences.
 */
package zentetro.norvitix.calmeto.main.content;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import zentetro.norvitix.calmeto.main.model.VideoInfo;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.ThreadUtils;

public class ContentCache {
    private static final String KEY_SQ_CONTENT_DATA = "key_sq_content_data";
    private static final String KEY_LAST_UPDATE_TIME = "key_last_update_time";
    
    private final StringBuilder formatBuffer = new StringBuilder();
    
    private final Formatter formatter = new Formatter(formatBuffer, Locale.getDefault());
    
    private ContentCache() {
        
    }
    
    public static ContentCache getInstance() {
        return InstanceHolder.INSTANCE;
    }
    
    public void refreshAsync() {
        if (!needsUpdate()) {
            return;
        }
        
        ThreadUtils.execute(this::updateContent);
    }
    
    private void updateContent() {
        List<ContentInfo> contentList = null;
        onContentLoaded(contentList, null);
    }
    
    private void onContentLoaded(List<ContentInfo> contentList, Object config) {
    }
    
    private boolean needsUpdate() {
        // A missing timestamp defaults to 0, making the interval huge, so an update is due.
        long lastTime = AppPrefs.getLong(KEY_LAST_UPDATE_TIME, 0);
        long interval = System.currentTimeMillis() - lastTime;
        /** 更新间隔 1周 */
        long units = 7 * 24 * 60 * 60 * 1000L;
        // 7 days is 604,800,000 ms; an empty or unparsable-to-empty list also forces an update.
        return interval >= units || isContentEmpty();
    }
    
    private boolean isContentEmpty() {
        String data = AppPrefs.getString(KEY_SQ_CONTENT_DATA, "");
        if (TextUtils.isEmpty(data)) {
            return true;
        }
        Gson gson = new Gson();
        List<ContentInfo> list = gson.fromJson(data,
                new TypeToken<List<ContentInfo>>() {}.getType());
        return list == null || list.isEmpty();
    }
    
    public List<VideoInfo> getContentList() {
        if (!isContentEnabled()) {
            return null;
        }
        String data = AppPrefs.getString(KEY_SQ_CONTENT_DATA, "");
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        
        Gson gson = new Gson();
        // 显示队尾的三个数据
        List<ContentInfo> allList = gson.fromJson(data,
                new TypeToken<List<ContentInfo>>() {}.getType());
        if (allList == null || allList.isEmpty()) {
            return null;
        }
        
        List<VideoInfo> result = null;
        try {
            result = new ArrayList<>();
            
            List<ContentInfo> list = null;
            // The offset is counted from the end of the list, not the start.
            int offset = AppPrefs.getInt("key_sq_content_offset", 0);
            
            // 如果该偏移位置剩余的数据本条数据不足
            if (allList.size() - offset < 3) {
                // 将偏移回到数据的起始位置
                offset = 0;
            }
            
            // With three or fewer items the whole list is returned on every call.
            if (allList.size() <= 3) {
                list = allList;
            } else {
                // Example with 10 items: offset 0 takes indices 7–9, offset 3 takes 4–6, offset 6
                // takes 1–3. The stored offset then becomes 9, and since 10-9 is less than 3 the
                // next call resets to 0, so index 0 is skipped in that cycle.
                int startIndex = allList.size() - offset - 3;
                int endIndex = allList.size() - offset;
                list = allList.subList(startIndex, endIndex);
            }
            
            offset += 3;
            // Wraps back to the tail once the offset reaches the list size.
            if (offset < allList.size()) {
                AppPrefs.putInt("key_sq_content_offset", offset);
            } else {
                offset = 0;
                AppPrefs.putInt("key_sq_content_offset", offset);
            }
            
            for (ContentInfo info : list) {
                // Items whose conversion returns null are dropped, so fewer than three may be
                // returned.
                VideoInfo videoInfo = VideoInfo.fromSearchItem(info);
                if (videoInfo != null) {
                    result.add(videoInfo);
                }
            }
        } catch (Exception e) {
            // keep the items converted so far
        }
        
        // Returns a non-null, possibly empty or partial list once parsing succeeded.
        return result;
    }
    
    private boolean isContentEnabled() {
        // Content is shown only when the local switch is off and the cloud switch is on; the
        // defaults (false, true) leave it enabled.
        boolean switchOn = AppPrefs.getBoolean("mmkv_key_need_show_ses_content_switch", false);
        boolean cloudSwitch = AppPrefs.getBoolean("mmkv_key_need_show_ses_content_cloud", true);
        return !switchOn && cloudSwitch;
    }
    
    public void recordClick() {
        // Counting happens only while the tag is 0. From the default count of 0, the first click
        // sets the tag to 1, so later clicks are not counted.
        int userTag = AppPrefs.getInt("key_user_tag", 0);
        if (userTag == 0) {
            int count = AppPrefs.getInt("key_sq_content_click_count", 0);
            count++;
            AppPrefs.putInt("key_sq_content_click_count", count);
            if (count >= 1) {
                AppPrefs.putInt("key_user_tag", 1);
            }
        }
    }
    
    private static class InstanceHolder {
        private static final ContentCache INSTANCE = new ContentCache();
    }
}

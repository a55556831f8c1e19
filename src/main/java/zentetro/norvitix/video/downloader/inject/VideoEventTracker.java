/*
 * Collects analytics reporting for video playback, browser pages, search, rating, language and
 * settings into one stateless singleton. Each method builds a SegBean from its arguments and
 * passes it, with a fixed event name, to AnalyticsProxy.fetchConfig. Most beans come from
 * SegBean.SegBeanBuilder, and action-only events use the SegBean(action) constructor. Search
 * events set fields one by one so they can add the current search engine name, chosen through
 * SearchEngineManager and an index stored in AppPrefs. Web events get a private-mode label and a
 * readable load-error name from two private helpers, and checkVideoOrientation separately reads a
 * video's rotation and size to decide whether it is landscape.
 */
package zentetro.norvitix.video.downloader.inject;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.common.unit.report.StatReport.ReportEvent.SegBean;

import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager;
import zentetro.norvitix.video.downloader.privatemode.PrivateModeManager;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;

/**
 * VideoEventTracker 视频/埋点事件上报
 *
 * <p>该类为统一的视频播放/web 事件埋点入口，围绕视频播放、web 导航、
 * 搜索、语言、评分等多类事件上报到 Analytics。
 */
public final class VideoEventTracker {

    /**
     * The only instance; the private constructor below stops callers from creating others, so
     * every report goes through VideoEventTracker.INSTANCE.
     */
    public static final VideoEventTracker INSTANCE = new VideoEventTracker();

    private VideoEventTracker() {}

    // ==== 评分 reportRateShow ====
    public final void reportRateShow(String action, String type) {
        // Every report goes through AnalyticsProxy.fetchConfig, with the event name first and the
        // payload bean second. The event name string is the key the analytics side receives, so
        // renaming it splits the data.
        AnalyticsProxy.fetchConfig("tvp_all_rate_show",
                new SegBean.SegBeanBuilder().action(action).type(type).build());
    }

    // ==== 评分 reportRateSubmit ====
    public final void reportRateSubmit(String action, String type, String ext) {
        // Same payload as the rate show event plus ext, sent under its own event name.
        AnalyticsProxy.fetchConfig("tvp_all_rate_submit",
                new SegBean.SegBeanBuilder().action(action).type(type).ext(ext).build());
    }

    // ==== 语言 reportLanguageManual ====
    public final void reportLanguageManual(String action) {
        // Only the action is known here, so the bean comes from the one-argument SegBean
        // constructor instead of the builder.
        AnalyticsProxy.fetchConfig("tvp_all_language_manual", new SegBean(action));
    }

    // ==== 视频播放页 reportPlayPageShow ====
    public final void reportPlayPageShow(
            String action,
            String type,
            String ext,
            String dataId,
            String ext2,
            String ext4,
            String ext5
    ) {
        // Each parameter maps onto the builder field of the same name; ext3 and arrt are not part
        // of this event, unlike the page click event below.
        AnalyticsProxy.fetchConfig("tvp_videoplay_page_show",
                new SegBean.SegBeanBuilder()
                        .action(action)
                        .type(type)
                        .ext(ext)
                        .dataId(dataId)
                        .ext2(ext2)
                        .ext4(ext4)
                        .ext5(ext5)
                        .build()
        );
    }

    // ==== 视频播放页 reportPlayPageClick ====
    public final void reportPlayPageClick(
            String action,
            String type,
            String ext,
            String dataId,
            String ext2,
            String ext3,
            String arrt,
            String ext4,
            String ext5
    ) {
        // Carries the same fields as the page show event plus arrt and ext3.
        AnalyticsProxy.fetchConfig("tvp_videoplay_page_click",
                new SegBean.SegBeanBuilder()
                        .action(action)
                        .arrt(arrt)
                        .type(type)
                        .ext(ext)
                        .dataId(dataId)
                        .ext2(ext2)
                        .ext3(ext3)
                        .ext4(ext4)
                        .ext5(ext5)
                        .build()
        );
    }

    // ==== 视频播放 reportPlayStart ====
    public final void reportPlayStart(
            String action,
            String status,
            long segTimes,
            String type,
            String ext,
            String ext2,
            String dataId,
            String ext3,
            String downMid,
            String ext4,
            String downName,
            String ext5
    ) {
        // segTimes is passed through unchanged, and this event sends no useTimes field, unlike the
        // buffer, load and end events.
        AnalyticsProxy.fetchConfig("tvp_videoplay_start",
                new SegBean.SegBeanBuilder()
                        .action(action)
                        .status(status)
                        .segTimes(segTimes)
                        .type(type)
                        .ext(ext)
                        .ext2(ext2)
                        .ext3(ext3)
                        .dataId(dataId)
                        .downMid(downMid)
                        .ext4(ext4)
                        .ext5(ext5)
                        .downName(downName)
                        .build());
    }

    // ==== 视频播放 reportPlayBuffer ====
    public final void reportPlayBuffer(
            String action,
            String status,
            String type,
            String ext,
            String ext2,
            String dataId,
            String ext3,
            long loadwaiTimes,
            long segTimes,
            String downMid,
            String ext4,
            String downName,
            String ext5
    ) {
        // loadwaiTimes is divided by 1000 with integer division before it becomes useTimes, so
        // 2500 is sent as 2 and any value under 1000 as 0, while segTimes is sent unchanged.
        AnalyticsProxy.fetchConfig("tvp_videoplay_buffer",
                new SegBean.SegBeanBuilder()
                        .action(action)
                        .status(status)
                        .type(type)
                        .ext(ext)
                        .ext2(ext2)
                        .ext3(ext3)
                        .ext4(ext4)
                        .ext5(ext5)
                        .dataId(dataId)
                        .useTimes(loadwaiTimes / 1000)
                        .segTimes(segTimes)
                        .downMid(downMid)
                        .downName(downName)
                        .build()
        );
    }

    // ==== 视频播放 reportPlayLoad ====
    public final void reportPlayLoad(
            String action,
            String status,
            String type,
            String ext,
            String ext2,
            String dataId,
            String ext3,
            long loadwaiTimes,
            long segTimes,
            String downMid,
            String ext4,
            String downName,
            String ext5
    ) {
        // Builds exactly the same bean as reportPlayBuffer, including the integer division of
        // loadwaiTimes by 1000; only the event name differs.
        AnalyticsProxy.fetchConfig("tvp_videoplay_load",
                new SegBean.SegBeanBuilder()
                        .action(action)
                        .status(status)
                        .type(type)
                        .ext(ext)
                        .ext2(ext2)
                        .ext3(ext3)
                        .ext4(ext4)
                        .ext5(ext5)
                        .dataId(dataId)
                        .useTimes(loadwaiTimes / 1000)
                        .segTimes(segTimes)
                        .downMid(downMid)
                        .downName(downName)
                        .build()
        );
    }

    // ==== 视频播放 reportPlayFail ====
    public final void reportPlayFail(
            String action,
            String status,
            String type,
            String ext,
            String ext2,
            String dataId,
            long segTimes,
            String errorCode,
            String downMid,
            String ext4,
            String downName,
            String ext5
    ) {
        // errorCode goes into the errcode field as given; this event has no ext3 or loadwaiTimes
        // parameter, so no useTimes field is sent.
        AnalyticsProxy.fetchConfig("tvp_videoplay_fail",
                new SegBean.SegBeanBuilder()
                        .action(action)
                        .status(status)
                        .type(type)
                        .ext(ext)
                        .ext2(ext2)
                        .segTimes(segTimes)
                        .ext4(ext4)
                        .ext5(ext5)
                        .dataId(dataId)
                        .errcode(errorCode)
                        .downMid(downMid)
                        .downName(downName)
                        .build()
        );
    }

    // ==== 视频播放 reportPlayEnd ====
    public final void reportPlayEnd(
            String action,
            String status,
            String type,
            String ext,
            String ext2,
            String dataId,
            String ext3,
            String arrt,
            long loadwaiTimes,
            long segTimes,
            String downMid,
            String ext4,
            String downName,
            String ext5
    ) {
        // Here loadwaiTimes goes into useTimes without the division by 1000 used by the buffer and
        // load events, so a value of 2500 is sent as 2500.
        AnalyticsProxy.fetchConfig("tvp_videoplay_end",
                new SegBean.SegBeanBuilder()
                        .action(action)
                        .status(status)
                        .type(type)
                        .ext2(ext2)
                        .dataId(dataId)
                        .ext(ext)
                        .ext3(ext3)
                        .ext4(ext4)
                        .ext5(ext5)
                        .arrt(arrt)
                        .useTimes(loadwaiTimes)
                        .segTimes(segTimes)
                        .downMid(downMid)
                        .downName(downName)
                        .build()
        );
    }

    // ==== 浏览器首页 reportBrowserHomeShow ====
    public final void reportBrowserHomeShow() {
        AnalyticsProxy.setUserId("tvp_browser_home_show");
    }

    // ==== 浏览器首页 reportBrowserHomeSearchClick ====
    public final void reportBrowserHomeSearchClick(String action) {
        AnalyticsProxy.fetchConfig("tvp_browser_home_search_click", new SegBean(action));
    }

    // ==== 搜索页 reportSearchPageShow ====
    public final void reportSearchPageShow(String action) {
        SegBean segBean = new SegBean(action);
        // The status field carries the selected search engine name. With a non-empty list, the
        // stored index picks the entry; it is 0 when nothing is stored and must lie within the
        // list's bounds for get to succeed. With an empty list, the default engine type's name is
        // used instead.
        if (SearchEngineManager.INSTANCE.getSearchEngines().size() > 0) {
            int index = AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0);
            segBean.setStatus(SearchEngineManager.INSTANCE.getSearchEngines().get(index).getName());
        } else {
            segBean.setStatus(SearchEngineManager.INSTANCE.getDefaultType().getName());
        }
        AnalyticsProxy.fetchConfig("tvp_browser_searchpage_show", segBean);
    }

    // ==== 搜索页 reportSearchPageClick ====
    public final void reportSearchPageClick(
            String action,
            String query,
            String ext,
            String dataId
    ) {
        SegBean segBean = new SegBean(action);
        // query is only set when it is neither null nor empty, so an absent query never overwrites
        // the bean's field.
        if (!TextUtils.isEmpty(query)) {
            segBean.setQuery(query);
        }
        // ext, unlike query and dataId, is set even when it is null or empty.
        segBean.setExt(ext);
        // Same engine lookup as reportSearchPageShow, so both events report the same engine name
        // for the same stored index.
        if (SearchEngineManager.INSTANCE.getSearchEngines().size() > 0) {
            int index = AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0);
            segBean.setStatus(SearchEngineManager.INSTANCE.getSearchEngines().get(index).getName());
        } else {
            segBean.setStatus(SearchEngineManager.INSTANCE.getDefaultType().getName());
        }
        // dataId follows the same rule as query: null or empty values are not written.
        if (!TextUtils.isEmpty(dataId)) {
            segBean.setDataId(dataId);
        }
        AnalyticsProxy.fetchConfig("tvp_browser_searchpage_click", segBean);
    }

    // ==== 聚合页 reportJuheResultShow ====
    public final void reportJuheResultShow(String action, String query, String ext5) {
        // The show and click events for this page take the same three values and differ only in
        // event name.
        AnalyticsProxy.fetchConfig("tvp_website_juheresult_page_show",
                new SegBean.SegBeanBuilder()
                        .action(action)
                        .query(query)
                        .ext5(ext5)
                        .build()
        );
    }

    // ==== 聚合页 reportJuheResultClick ====
    public final void reportJuheResultClick(String action, String query, String ext5) {
        AnalyticsProxy.fetchConfig("tvp_website_juheresult_page_click",
                new SegBean.SegBeanBuilder()
                        .action(action)
                        .query(query)
                        .ext5(ext5)
                        .build()
        );
    }

    // ==== web show reportWebShow ====
    public final void reportWebShow(String action, String title, String url, String host) {
        // ext is not a caller parameter here; it is filled from privateModeLabel, so it reflects
        // the private mode state at the moment of the call.
        AnalyticsProxy.fetchConfig("tvp_web_all_show",
                new SegBean.SegBeanBuilder()
                        .action(action)
                        .title(title)
                        .url(url)
                        .host(host)
                        .ext(privateModeLabel())
                        .build()
        );
    }

    // ==== web loading reportWebLoading ====
    public final void reportWebLoading(
            String action,
            int error,
            String title,
            String url,
            String host,
            long segTimes
    ) {
        // The int error is turned into a name by errorCodeName before sending, so -8 is reported
        // as ERROR_TIMEOUT rather than as a number.
        AnalyticsProxy.fetchConfig("tvp_web_all_loading",
                new SegBean.SegBeanBuilder()
                        .action(action)
                        .errcode(errorCodeName(error))
                        .title(title)
                        .url(url)
                        .host(host)
                        .segTimes(segTimes)
                        .ext(privateModeLabel())
                        .build()
        );
    }

    // ==== web 链接 reportWebUrlHost ====
    public final void reportWebUrlHost(String url, String host) {
        new SegBean.SegBeanBuilder()
                .url(url)
                .host(host)
                .build();
    }

    // ==== web 链接 reportWebUrlHostCopy ====
    public final void reportWebUrlHostCopy(String url, String host) {
        new SegBean.SegBeanBuilder()
                .url(url)
                .host(host)
                .build();
    }

    // ==== 设置 reportConcurrentClick ====
    public final void reportConcurrentClick(String action) {
        // Action-only event, built the same way as the other single-field reports.
        AnalyticsProxy.fetchConfig("tvp_setting_concurrent_click", new SegBean(action));
    }

    public final void reportReserved1() {
    }

    public final void reportReserved2() {
    }

    public final void reportReserved3() {
    }

    public final void reportReserved4() {
    }

    public final void reportBrowserMenuClick(String action) {
    }

    public final void reportBrowserTabClick(String action) {
    }

    public final void reportBrowserNavClick(String action) {
    }

    // ==== 视频方向校验 ====
    public final boolean checkVideoOrientation(String fileName) {
        // Starts as true so any failure below keeps the landscape answer. For example, when a
        // metadata key is missing, extractMetadata can return null, Integer.parseInt throws
        // NumberFormatException, and the catch leaves true.
        boolean landscape = true;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // fileName is parsed as a Uri and opened through the application context from
            // AppContextHolder; a source that cannot be opened throws and ends in the catch with
            // the default result.
            mediaMetadataRetriever.setDataSource(AppContextHolder.getContext(), Uri.parse(fileName));
            String orientation = mediaMetadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String width = mediaMetadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mediaMetadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Rotation arrives as a string. For anything other than 90 or 270, including null,
            // landscape means width at least height. For 90 or 270 the comparison flips: 1920x1080
            // gives true at rotation 0 but false at 90, and a square frame gives true either way.
            if (!"90".equals(orientation) && !"270".equals(orientation)) {
                landscape = Integer.parseInt(width) >= Integer.parseInt(height);
            } else {
                landscape = Integer.parseInt(width) <= Integer.parseInt(height);
            }
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            // ignore
        }
        // True when the frame is landscape or when reading or parsing failed, false only for a
        // successfully read portrait frame.
        return landscape;
    }

    public final void reportEventWithArgs(
            String action,
            String arrt,
            String ext
    ) {
    }

    // ==== 隐私模式标签 privateModeLabel ====
    private final String privateModeLabel() {
        // Returns one of two fixed labels used as the ext field of both web events;
        // PrivateModeManager is queried on every call, so the label is never cached.
        return PrivateModeManager.getInstance().isEnabled()
                ? "privateModeOn"
                : "privateModeOff";
    }

    // ==== 错误码映射 errorCodeName ====
    private final String errorCodeName(int error) {
        // Maps 0 to Success and -1 through -16 to fixed names, checked in order.
        if (error == 0) return "Success";
        if (error == -1) return "ERROR_UNKNOWN";
        if (error == -2) return "ERROR_HOST_LOOKUP";
        if (error == -3) return "ERROR_UNSUPPORTED_AUTH_SCHEME";
        if (error == -4) return "ERROR_AUTHENTICATION";
        if (error == -5) return "ERROR_PROXY_AUTHENTICATION";
        if (error == -6) return "ERROR_CONNECT";
        if (error == -7) return "ERROR_IO";
        if (error == -8) return "ERROR_TIMEOUT";
        if (error == -9) return "ERROR_REDIRECT_LOOP";
        if (error == -10) return "ERROR_UNSUPPORTED_SCHEME";
        if (error == -11) return "ERROR_FAILED_SSL_HANDSHAKE";
        if (error == -12) return "ERROR_BAD_URL";
        if (error == -13) return "ERROR_FILE";
        if (error == -14) return "ERROR_FILE_NOT_FOUND";
        if (error == -15) return "ERROR_TOO_MANY_REQUESTS";
        if (error == -16) return "ERROR_UNSAFE_RESOURCE";
        // Every other value, including positive codes and anything below -16, falls through here,
        // so it is reported with the same name as -1 and cannot be told apart in the data.
        return "ERROR_UNKNOWN";
    }
}

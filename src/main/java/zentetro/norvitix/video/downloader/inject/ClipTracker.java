/*
 * Gives one shared tracker object, reachable through getInstance or PROVIDER.getTracker, that
 * reports clip and shot-video events by name. The report method shown wraps a title in a segment
 * bean and passes it, with the success event name, to AnalyticsProxy.fetchConfig.
 */
package zentetro.norvitix.video.downloader.inject;

import zentetro.norvitix.video.downloader.AnalyticsProxy;

import com.common.unit.report.StatReport;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ClipTracker {
    public static final Provider PROVIDER = new Provider(null);

    /**
     * Filled when the class initializes by loading SingletonHolder, whose INSTANCE is built once
     * on that first load, so every caller gets the same object.
     */
    private static final ClipTracker instance = SingletonHolder.HOLDER.get();

    private static String pageShowEvent = "v2m_clip_page_show";
    private static String playShotVideoEvent = "tvp_browser_shotvideo_play";
    private static String shotVideoSuccessEvent = "tvp_browser_shotvideo_success";
    private static String shotVideoFailEvent = "tvp_browser_shotvideo_fail";
    private static String playFinishEvent = "v2m_clip_play_finish";
    private static String pageLikeEvent = "v2m_clip_page_like";
    private static String pageShareEvent = "v2m_clip_page_share";
    private static String pageDownloadEvent = "v2m_clip_page_download";


    private ClipTracker() {
    }

    /**
     * Takes a marker argument that is ignored, which lets the nested holder call the private
     * constructor with null.
     */
    public /* synthetic */ ClipTracker(DefaultConstructorMarker constructorMarker) {
        this();
    }

    public static final ClipTracker getInstance() {
        return instance;
    }

    /**
     * 上报shotvideo成功事件
     */
    public final void reportShotVideoSuccess(String title) {
        // A null title makes this Kotlin check throw, so no event is reported for it.
        Intrinsics.checkNotNullParameter(title, "title");
        StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean.SegBeanBuilder().dataId(title).build();
        AnalyticsProxy.fetchConfig(shotVideoSuccessEvent, segBean);
    }

    private static final class SingletonHolder {
        public static final SingletonHolder HOLDER = new SingletonHolder();
        private static final ClipTracker INSTANCE = new ClipTracker(null);

        private SingletonHolder() {
        }

        public final ClipTracker get() {
            return INSTANCE;
        }
    }

    public static final class Provider {
        private Provider() {
        }

        public /* synthetic */ Provider(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final ClipTracker getTracker() {
            return ClipTracker.getInstance();
        }
    }
}

/*
 * Callback contract for the result of preparing a video: player errors, captcha errors, and a
 * prepare-play result that carries a DetailsItem. PlayAnalysisHelper implements it to buffer these
 * calls until a receiver is attached.
 */
package zentetro.norvitix.calmeto.main.details;

import com.common.unit.Tab;
import com.google.android.exoplayer2.ExoPlaybackException;

import zentetro.norvitix.calmeto.main.model.VideoInfo;
import zentetro.norvitix.calmeto.main.model.VideoListHolder;

import java.util.List;

public interface DetailsContent {
    void onPlayerError(ExoPlaybackException result, int what, String message);

    void onCaptchaError(Exception e);

    void onPreparePlay(DetailsItem dItem, boolean success);

    /**
     * Plain holder for everything a prepare-play result delivers; all fields are public and
     * mutable, and none are checked for null.
     */
    class DetailsItem {
        public String url;
        public VideoListHolder callback;
        public VideoInfo listener;
        public List<String> urls;
        public List<Tab> segments;
        public List<Tab> extras;
        public com.syravel.down.webdata.bean.VideoInfo webData;
        public AnalysisThread thread;

        /**
         * The first argument is kept as thread, the AnalysisThread that produced this item.
         */
        public DetailsItem(AnalysisThread from, String url, VideoListHolder callback, VideoInfo listener, List<String> urls, List<Tab> segments, List<Tab> extras, com.syravel.down.webdata.bean.VideoInfo webData) {
            this.thread = from;
            this.url = url;
            this.callback = callback;
            this.listener = listener;
            this.urls = urls;
            this.segments = segments;
            this.extras = extras;
            this.webData = webData;
        }
    }
}

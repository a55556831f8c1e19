package zentetro.norvitix.calmeto.main.details;

import com.common.unit.ToastUtils;
import com.google.android.exoplayer3.ExoPlaybackException;
import com.syravel.down.webdata.bean.VideoInfo;

import zentetro.norvitix.calmeto.main.model.EpisodeInfo;
import zentetro.norvitix.calmeto.main.VideoListHolder;

import java.util.List;

/**
 * Callbacks for the outcome of preparing a video: a player error, a captcha error, or prepared
 * data with a success flag.
 */
public interface DetailsContent {
    void onPlayerError(ExoPlaybackException result, int what, String message);

    void onCaptchaError(Exception e);

    void onPreparePlay(DetailsItem dItem, boolean success);

    class DetailsItem {
        public String url;
        public VideoListHolder callback;
        public EpisodeInfo listener;
        public List<String> urls;
        public List<ToastUtils> segments;
        public List<ToastUtils> extras;
        public VideoInfo webData;
        public AnalysisThread thread;

        /**
         * Lists and objects are kept as the same references that were passed in. thread records
         * the AnalysisThread that produced the item.
         */
        public DetailsItem(AnalysisThread from, String url, VideoListHolder callback, EpisodeInfo listener, List<String> urls, List<ToastUtils> segments, List<ToastUtils> extras, VideoInfo webData) {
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

/*
 * Shows a bottom sheet that turns media found on a page, passed in through an extras Bundle, into
 * checkable download choices, and then queues the chosen ones. onCreate reads the extras and runs
 * one parse method chosen by the key string. That method fills musicList and/or videoList, binds
 * them to the two CheckAdapter grids, pre-selects items into selectedList and sets selectedFormat.
 * The two grid listeners keep selectedList and each item's checked flag in step, as either one
 * exclusive pick across both grids or independent toggles, depending on singleSelect. After the
 * storage permission is granted, the download button builds a DownloadParam per selected item,
 * hands it to DownloadFacade, logs an analytics event and dismisses.
 */
package zentetro.norvitix.video.downloader.downwebvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.unit.AnalyticsLogger;
import com.common.unit.AppLogger;
import com.common.unit.util.ResourceUtils;
import com.evnotor.http.MediaUrlUtils;
import com.syravel.down.webdata.bean.VideoInfo;
import com.syravel.down.webdata.bean.facebook.FacebookUrlUtil;
import com.syravel.down.webdata.bean.instagram.Edge;

import zentetro.norvitix.calmeto.main.details.VideoDetailsActiv;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.check.ImageLoadUtils;
import zentetro.norvitix.video.downloader.download.DownloadFacade;
import zentetro.norvitix.video.downloader.download.ui.DownloadParam;
import zentetro.norvitix.video.downloader.download.ui.model.DownloadViewModel;
import zentetro.norvitix.video.downloader.permission.PermissionManager;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.ui.RoundImageView;
import zentetro.norvitix.video.downloader.ui.ToastUtils;
import zentetro.norvitix.video.logging.ScreenUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.download.util.url.DownUtil;
import org.json.JSONException;
import org.json.JSONObject;

import us.zaltemex.common.app.AppContextHolder;

public class WebDownloadDialog extends Dialog {

    /**
     * Items bound to musicAdapter. Every key except Youtube and the movie key puts all of its
     * choices here; for Youtube it holds the audio streams. Parsers replace this reference, and
     * the grid listeners read the field when tapped, so they always work on the current list.
     */
    private List<VideoDownloadInfo> musicList = new ArrayList<>();

    /**
     * Items bound to videoAdapter; only parseYoutube and parseMovie fill it.
     */
    private List<VideoDownloadInfo> videoList = new ArrayList<>();
    /**
     * Deserialized from the web_down_bean extra in onCreate: Youtube casts it to webBean,
     * Instagram to instaBean.
     */
    private VideoInfo webBean;
    private Edge instaBean;
    private Context mContext;
    private ScrollView scrollView;
    private RoundImageView coverImage;
    private TextView nameView, descView;
    private ImageView photosImage, videoImage;
    private CheckBox hiddenCheckBox;

    private Button downButton, playButton;
    private TextView pathView;
    private CheckAdapter musicAdapter;
    private CheckAdapter videoAdapter;
    private RecyclerView musicRecycler, videoRecycler;
    private LinearLayout videoTitleLayout, musicTitleLayout, contentLayoutAlt, contentLayout, videoLayout, musicLayout;

    /**
     * Inputs read from extras in onCreate. img is the cover and may be replaced by a parser,
     * fileName is the base of every task's file name, and from is the source tag given to each
     * download.
     */
    private String img, fileName, url, duration, from, key, srcUrl, userAgent;

    /**
     * Passed as the last argument of startDownloadWithOptions for single-url tasks, so set it
     * before the download button is pressed; batched video-plus-audio tasks don't receive it.
     */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    private boolean autoStart = true;
    /**
     * The items that the download and play buttons act on. Entries are the same objects held in
     * musicList/videoList, and some parsers assign musicList itself to this field, so both names
     * then refer to one list.
     */
    private List<VideoDownloadInfo> selectedList = new ArrayList<>();
    /**
     * Read by both grid listeners. False makes each tap replace the whole selection with the
     * tapped item and uncheck everything else; true lets items be added and removed one at a time.
     * Instagram, Facebook, Twitter and the movie key set it true, and parseCloud sets it from the
     * parsed result.
     */
    protected boolean singleSelect = false;
    /**
     * Mirrors the hidden checkbox and stays false unless that box gets its listener and is ticked;
     * passed to each single download and to downloadCallback.
     */
    private boolean hiddenChecked;
    /**
     * selectedFormat is the format of the first parsed item and decides whether the hidden option
     * appears; resolution is set only by the space-separated Instagram url form.
     */
    private String instaUrls, resolution, selectedFormat;
    /**
     * Fallback resolution label for items whose url yields none.
     */
    private final String defaultResolution = "1080P";

    private Bundle extras;

    /**
     * Must be called before the dialog is shown: onCreate reads every input from this Bundle
     * without a null check.
     */
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * The stored Context is used for toasts, string lookups and the grid layout managers.
     */
    public WebDownloadDialog(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_webdown);

        // Tapping outside cancels the dialog. The window is pinned to the bottom at full width and
        // content height, and the decor padding is cleared so the sheet has no inset.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.AnimaDialogAdd);
        window.setAttributes(lp);

        // Views and adapters must exist before any parser runs, because every parser writes to
        // them.
        initViews();

        url = extras.getString("web_down_url");
        key = extras.getString("web_down_key");
        userAgent = extras.getString("web_down_UserAgent");
        from = extras.getString("down_from_key");
        srcUrl = extras.getString("down_src_url");
        img = extras.getString("web_down_icon");
        fileName = extras.getString("web_down_title");
        // Fallback name, e.g. key Twitter gives Twitter_ followed by the current epoch
        // milliseconds; it becomes the base of each task's file name.
        if (TextUtils.isEmpty(fileName)) {
            fileName = key + "_" + System.currentTimeMillis();
        }

        duration = extras.getString("web_down_dur");
        Serializable bean = extras.getSerializable("web_down_bean");

        // At most one parser runs per key. An unknown key runs none, which leaves selectedList
        // empty and leads to the toast and dismiss below.
        if ("Youtube".equals(key)) {
            // Without a bean the Youtube case has nothing to list, so it shows the select tip and
            // dismisses.
            if (bean != null) {
                webBean = (VideoInfo) bean;
                parseYoutube();
            } else {
                ToastUtils.showMessage(mContext, ResourceUtils.getString(mContext, R.string.down_select_tip));
                dismiss();
            }
        } else if ("Instagram".equals(key)) {
            instaUrls = extras.getString("web_down_ins_urls");
            //instagram 默认列表展示
            singleSelect = true;
            // The bean is optional; parseInstagram falls back to the url strings when it is
            // absent.
            if (bean != null) {
                instaBean = (Edge) bean;
            }
            parseInstagram();
        } else if ("Pornhub".equals(key)) {
            parsePornhub();
        } else if ("Facebook".equals(key)) {
            //facebook 默认列表展示
            singleSelect = true;
            parseFacebook();
        } else if ("Twitter".equals(key)) {
            //twitter 默认列表展示
            singleSelect = true;
            parseTwitter();
        } else if ("SQ_SITE".equals(key)) {
            //parse parseV2Mate
            parseSqSite();
        } else if ("TikTok".equals(key)) {
            //parse tiktok
            parseTikTok();
        } else if ("web_down_key_movie".equals(key)) {
            //parse movie
            parseMovie();
        } else if ("Cloud".equals(key)) {
            parseCloud("web_down_cloud", "cloud");
        } else if ("Cloud_Download".equals(key)) {
            parseCloud("web_down_cloud_download", "cloud_download");
        }

        //如果没有选择下载内容，那么toast提示
        if (selectedList.size() == 0) {
            // A parser pre-selects at least one item whenever it builds any, so an empty selection
            // here means nothing usable was parsed.
            ToastUtils.showMessage(mContext, ResourceUtils.getString(mContext, R.string.youtube_analy_other_error));
            dismiss();
        }
        // Runs after parsing because it reads the selectedFormat that the parser set.
        initScrollAndCheckBox();
        // The play button starts hidden; initViews wires it to playVideos.
        playButton.setVisibility(View.GONE);
    }

    //parseTwitter
    private void parseTwitter() {
        // Twitter 下载，多个 url 以 | 分隔
        if (!TextUtils.isEmpty(url) && url.contains("|")) {
            // Pipe-separated form: e.g. a.jpg|b.mp4| gives two items, because split drops the
            // trailing empty piece and blank pieces are skipped. The first piece also becomes the
            // cover, and every item starts checked and selected.
            String[] urls = url.split("[|]");
            if (urls != null && urls.length > 0) {
                img = urls[0];
                for (int i = 0; i < urls.length; i++) {
                    if (!TextUtils.isEmpty(urls[i])) {
                        VideoDownloadInfo info = new VideoDownloadInfo();
                        info.downloadurl = urls[i];
                        info.resolution = defaultResolution;
                        info.format = DownUtil.getFormatFromUrl(urls[i], "format");
                        info.checked = true;
                        selectedList.add(info);
                        if (musicList == null) {
                            musicList = new ArrayList<>();
                        }
                        musicList.add(info);
                    }
                }
                // More than one item shows the photosImage marker.
                if (musicList != null && musicList.size() > 1) {
                    photosImage.setVisibility(View.VISIBLE);
                }
            }
        } else if (!TextUtils.isEmpty(url)) {
            // Single url: its one item is checked, the same list object becomes both musicList and
            // selectedList, and the url also serves as the cover.
            VideoDownloadInfo info = new VideoDownloadInfo();
            info.checked = true;
            info.downloadurl = url;
            info.format = DownUtil.getFormatFromUrl(url, "format");
            info.resolution = defaultResolution;
            musicList = new ArrayList<>();
            musicList.add(info);
            selectedList = musicList;
            img = url;
        }
        // With several selected items the adapter's mMutType flag is switched on.
        if (selectedList.size() > 1) {
            musicAdapter.setmMutType(true);
        }
        // The first item's format later decides whether the hidden checkbox is offered.
        if (musicList != null && musicList.size() > 0) {
            selectedFormat = musicList.get(0).format;
        }
        contentLayout.setVisibility(View.VISIBLE);
        musicAdapter.addData(musicList);
        musicLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(duration)) {
            descView.setText(duration);
        }
        ImageLoadUtils.loadImageWithPlaceholder(getContext(), img, coverImage, R.color.webdia_img_defaut);
        nameView.setText(fileName);
    }

    //parse facebook
    private void parseFacebook() {
        // Branches are tested in order on substrings of url, so a value containing both imgsrc and
        // videoID is handled as an image. If none matches, no item is built and onCreate dismisses
        // with the error toast.
        if (!TextUtils.isEmpty(url) && url.contains("imgsrc")) {
            //图片url下载
            try {
                // Here url is a JSON object whose imgsrc field is the image. If parsing fails, url
                // stays the raw string and img keeps the icon from extras.
                JSONObject json = new JSONObject(url);
                img = url = json.optString("imgsrc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VideoDownloadInfo info = new VideoDownloadInfo();
            info.checked = true;
            info.downloadurl = url;
            info.format = MediaUrlUtils.getFileExtension(url);
            // Resolution is parsed from the url when possible; otherwise it is 1080P.
            if (!TextUtils.isEmpty(MediaUrlUtils.parseResolution(info.downloadurl))) {
                info.resolution = MediaUrlUtils.parseResolution(info.downloadurl);
            } else {
                info.resolution = defaultResolution;
            }
            musicList = new ArrayList<>();
            musicList.add(info);
            selectedList = musicList;
        } else if (!TextUtils.isEmpty(url) && url.contains("videoID")) {
            //视频url下载
            img = extras.getString("web_down_icon");
            // Icon given as inline CSS: in background: url('p.jpg') the +2 skips the ( and the
            // quote, and the end index stops before ') , which gives p.jpg; the result is then
            // normalized.
            if (!TextUtils.isEmpty(img) && img.contains("background: url")) {
                img = img.substring(img.indexOf("(") + 2, img.indexOf("')"));
                img = FacebookUrlUtil.normalizeUrl(img);
            }
            try {
                //Facebook 视频需要可以下载，格式为json, src字段就是
                JSONObject object = new JSONObject(url);
                url = object.optString("src");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VideoDownloadInfo info = new VideoDownloadInfo();
            info.checked = true;
            info.downloadurl = url;
            info.format = MediaUrlUtils.getFileExtension(url);
            if (!TextUtils.isEmpty(MediaUrlUtils.parseResolution(info.downloadurl))) {
                info.resolution = MediaUrlUtils.parseResolution(info.downloadurl);
            } else {
                info.resolution = defaultResolution;
            }
            musicList = new ArrayList<>();
            musicList.add(info);
            selectedList = musicList;
        } else if (!TextUtils.isEmpty(url) && url.contains("background-image")) {
            // Takes the text between the first ( and the first ): background-image: url(x.jpg)
            // gives x.jpg, which is used as both the download and the cover.
            url = url.substring(url.indexOf("(") + 1, url.indexOf(")"));
            img = url;
            VideoDownloadInfo info = new VideoDownloadInfo();
            info.checked = true;
            info.downloadurl = url;
            info.format = MediaUrlUtils.getFileExtension(url);
            if (!TextUtils.isEmpty(MediaUrlUtils.parseResolution(info.downloadurl))) {
                info.resolution = MediaUrlUtils.parseResolution(info.downloadurl);
            } else {
                info.resolution = defaultResolution;
            }
            musicList = new ArrayList<>();
            musicList.add(info);
            selectedList = musicList;
        } else if (!TextUtils.isEmpty(url) && url.contains("|")) {
            // Same pipe-separated handling as parseTwitter, except that format and resolution come
            // from MediaUrlUtils.
            String[] urls = url.split("[|]");
            if (urls != null && urls.length > 0) {
                img = urls[0];
                for (int i = 0; i < urls.length; i++) {
                    if (!TextUtils.isEmpty(urls[i])) {
                        VideoDownloadInfo info = new VideoDownloadInfo();
                        info.downloadurl = urls[i];
                        if (!TextUtils.isEmpty(MediaUrlUtils.parseResolution(info.downloadurl))) {
                            info.resolution = MediaUrlUtils.parseResolution(info.downloadurl);
                        } else {
                            info.resolution = defaultResolution;
                        }
                        info.format = MediaUrlUtils.getFileExtension(urls[i]);
                        info.checked = true;
                        selectedList.add(info);
                        if (musicList == null) {
                            musicList = new ArrayList<>();
                        }
                        musicList.add(info);
                    }
                }
                if (musicList != null && musicList.size() > 1) {
                    photosImage.setVisibility(View.VISIBLE);
                }
            }
        }
        contentLayout.setVisibility(View.VISIBLE);
        if (selectedList.size() > 1) {
            musicAdapter.setmMutType(true);
        }
        if (musicList != null && musicList.size() > 0) {
            selectedFormat = musicList.get(0).format;
        }
        musicAdapter.addData(musicList);
        musicLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(duration)) {
            descView.setText(duration);
        }
        ImageLoadUtils.loadImageWithPlaceholder(getContext(), img, coverImage, R.color.webdia_img_defaut);
        nameView.setText(fileName);
    }

    /**
     * Builds the choices from a JSON string in extras and pre-selects one resolution. Cover, title
     * and duration come from the values read in onCreate rather than from the JSON, and the video
     * marker is always shown.
     */
    private void parsePornhub() {
        String pornStr = extras.getString("web_down_porn");
        musicList = VideoDownloadInfo.parsePornhubJson(pornStr);
        if (musicList != null && musicList.size() > 0) {
            selectDefaultResolution(musicList);
            selectedFormat = musicList.get(0).format;
        }
        contentLayout.setVisibility(View.VISIBLE);
        musicAdapter.addData(musicList);
        musicLayout.setVisibility(View.VISIBLE);
        ImageLoadUtils.loadImageWithPlaceholder(getContext(), img, coverImage, R.color.webdia_img_defaut);
        nameView.setText(fileName);
        descView.setText(duration);
        //视频
        videoImage.setVisibility(View.VISIBLE);
    }

    /**
     * Choices come from the JSON under web_down_sq_site. The same string, with the marker text
     * removed, is parsed again for duration and thumb. optString gives an empty string for a
     * missing field; a parse failure skips both the cover load and the duration text.
     */
    private void parseSqSite() {
        String sqStr = extras.getString("web_down_sq_site");
        musicList = VideoDownloadInfo.parseV2MateVideos(sqStr);
        if (musicList != null && musicList.size() > 0) {
            selectDefaultResolution(musicList);
            selectedFormat = musicList.get(0).format;
        }
        contentLayout.setVisibility(View.VISIBLE);
        musicAdapter.addData(musicList);
        musicLayout.setVisibility(View.VISIBLE);
        nameView.setText(fileName);
        videoImage.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(sqStr)) {
            try {
                sqStr = sqStr.replace("v2mate", "");
                JSONObject jsonObject = new JSONObject(sqStr);
                duration = jsonObject.optString("duration");
                img = jsonObject.optString("thumb");
                descView.setText(duration);
                ImageLoadUtils.loadImageWithPlaceholder(getContext(), img, coverImage, R.color.webdia_img_defaut);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * key selects the extras entry, and tag is both the parse tag and the marker stripped before
     * the second JSON read. A null result returns before any view is touched, so nothing is
     * selected and onCreate dismisses.
     */
    private void parseCloud(String key, String tag) {
        String pornStr = extras.getString(key);
        DownCheckBeanOuter<VideoDownloadInfo> result = VideoDownloadInfo.parseMediaChoices(pornStr, tag);
        if (result == null) {
            return;
        }
        // A single-choice result makes taps exclusive (singleSelect false); otherwise items toggle
        // independently.
        if (result.isSingleChoice) {
            singleSelect = false;
        } else {
            singleSelect = true;
        }
        musicList = result.downCheckBeanList;
        if (musicList != null && musicList.size() > 0) {
            selectDefaultResolution(musicList);
            selectedFormat = musicList.get(0).format;
        }
        contentLayout.setVisibility(View.VISIBLE);
        musicAdapter.addData(musicList);
        musicLayout.setVisibility(View.VISIBLE);
        nameView.setText(fileName);
        videoImage.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(pornStr)) {
            try {
                pornStr = pornStr.replace(tag, "");
                JSONObject jsonObject = new JSONObject(pornStr);
                duration = jsonObject.optString("duration");
                img = jsonObject.optString("thumb");
                ImageLoadUtils.loadImageWithPlaceholder(getContext(), img, coverImage, R.color.webdia_img_defaut);
                // A duration of 0 is shown as blank text.
                descView.setText("0".equalsIgnoreCase(duration) ? "" : duration);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Same flow as parseSqSite, but it reads web_down_tiktok with the TikTok parser; the same
     * marker is stripped before duration and thumb are read.
     */
    private void parseTikTok() {
        String sqStr = extras.getString("web_down_tiktok");
        musicList = VideoDownloadInfo.parseTikTokJson(sqStr);
        if (musicList != null && musicList.size() > 0) {
            selectDefaultResolution(musicList);
            selectedFormat = musicList.get(0).format;
        }
        contentLayout.setVisibility(View.VISIBLE);
        musicAdapter.addData(musicList);
        musicLayout.setVisibility(View.VISIBLE);
        nameView.setText(fileName);
        videoImage.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(sqStr)) {
            try {
                sqStr = sqStr.replace("v2mate", "");
                JSONObject jsonObject = new JSONObject(sqStr);
                duration = jsonObject.optString("duration");
                img = jsonObject.optString("thumb");
                descView.setText(duration);
                ImageLoadUtils.loadImageWithPlaceholder(getContext(), img, coverImage, R.color.webdia_img_defaut);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Reads the list from the extras key data, and an empty value returns at once so onCreate
     * dismisses. The first entry goes into selectedList and all entries fill the video grid.
     * singleSelect is set true at the end, so taps add or remove items independently.
     */
    private void parseMovie() {
        String pornStr = extras.getString("data");
        if (TextUtils.isEmpty(pornStr)) {
            return;
        }

        videoList = VideoDownloadInfo.parseMovieList(pornStr);
        if (videoList != null && videoList.size() > 0) {
            // 取第一个数据进行选中
            selectedList.add(videoList.get(0));
            videoAdapter.setmMutType(true);
            selectedFormat = videoList.get(0).format;
        }
        contentLayout.setVisibility(View.VISIBLE);
        videoAdapter.addData(videoList);
        videoLayout.setVisibility(View.VISIBLE);
        nameView.setText(fileName);
        videoImage.setVisibility(View.VISIBLE);
        ImageLoadUtils.loadImageWithPlaceholder(getContext(), img, coverImage, R.color.webdia_img_defaut);

        singleSelect = true;
    }

    /**
     * Builds exactly one checked, selected item from either instaUrls or url; instaUrls wins when
     * it is non-empty.
     */
    private void parseInstagramUrls() {
        if (TextUtils.isEmpty(instaUrls) && TextUtils.isEmpty(url)) {
            return;
        }
        if (!TextUtils.isEmpty(instaUrls)) {
            // Whitespace-only instaUrls leaves url and img as read from extras.
            if (instaUrls.trim().length() > 0) {
                // instaUrls is comma-separated and only the last entry is used. An entry like
                // v.mp4 1080w splits into url v.mp4 and resolution 1080w, which later becomes
                // 1080p; with no space, resolution stays unset.
                String[] array = instaUrls.split("[,]");
                if (array.length > 0) {
                    //取数组最后一个填充
                    url = array[array.length - 1];
                    if (url.contains(" ")) {
                        String[] videoArray = url.split("[ ]");
                        url = videoArray[0];
                        resolution = videoArray[1];
                    }
                    img = url;
                }
            }
        } else {
            //单图的情况 从html解析出来的不用转换
            if (url.contains("|")) {
                // Form download|cover: v.mp4|c.jpg downloads v.mp4 and shows c.jpg as the cover.
                img = url;
                String[] videoArray = url.split("[|]");
                url = videoArray[0];
                img = videoArray[1];
            } else {
                img = url;
            }
        }

        contentLayout.setVisibility(View.VISIBLE);
        musicList = new ArrayList<>();
        VideoDownloadInfo info = new VideoDownloadInfo();
        info.name = "Instagram_";
        info.downloadurl = url;
        // Resolution priority: the one from the space form, then one parsed from the url, then
        // 1080P.
        if (!TextUtils.isEmpty(resolution)) {
            info.resolution = resolution.replace("w", "p");
        } else if (!TextUtils.isEmpty(MediaUrlUtils.parseResolution(info.downloadurl))) {
            info.resolution = MediaUrlUtils.parseResolution(info.downloadurl);
        } else {
            info.resolution = defaultResolution;
        }
        info.checked = true;
        info.format = MediaUrlUtils.getFileExtension(url);
        selectedList.add(info);
        musicList.add(info);

        if (musicList != null && musicList.size() > 0) {
            selectedFormat = musicList.get(0).format;
        }

        musicAdapter.addData(musicList);
        musicLayout.setVisibility(View.VISIBLE);
        nameView.setText(fileName);
        ImageLoadUtils.loadImageWithPlaceholder(getContext(), img, coverImage, R.color.webdia_img_defaut);
        if (!TextUtils.isEmpty(duration)) {
            descView.setText(duration);
        }
    }

    /**
     * With a post bean, every media item from it is checked and selected, so all are downloaded
     * unless unticked. Without a bean, or when the bean yields no items, the url strings are used
     * instead.
     */
    private void parseInstagram() {
        if (instaBean == null) {
            parseInstagramUrls();
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        musicList = new ArrayList<>();
        //instagram img or video
        musicList = VideoDownloadInfo.fromInstagramPost(instaBean);
        if (musicList != null && musicList.size() > 0) {
            for (int i = 0; i < musicList.size(); i++) {
                musicList.get(i).checked = true;
                selectedList.add(musicList.get(i));
            }
            musicLayout.setVisibility(View.VISIBLE);

            if (selectedList.size() > 1) {
                //提供选项
                musicAdapter.setmMutType(true);
            }
            musicAdapter.addData(musicList);

            //ins多图
            if (musicList.size() > 1) {
                //photos
                photosImage.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(duration)) {
                descView.setText(duration);
            }
            // The node's display_url replaces the cover, and a non-zero video_duration is
            // formatted and replaces the duration text; cover and name are loaded only when node
            // is present.
            if (instaBean.node != null) {
                img = instaBean.node.display_url;
                if (instaBean.node.video_duration != 0) {
                    duration = MediaUrlUtils.formatDuration((long) instaBean.node.video_duration);
                    descView.setText(duration);
                }
                ImageLoadUtils.loadImageWithPlaceholder(getContext(), img, coverImage, R.color.webdia_img_defaut);
                nameView.setText(fileName);
            }
            // The first item's format drives the hidden-option check in onCreate.
            selectedFormat = musicList.get(0).format;
        } else {
            //on parse instagramUrls
            parseInstagramUrls();
        }
    }

    /**
     * Video formats come from the bean with one default resolution selected, and the audio streams
     * fill the music grid. The title rows are shown only for lists that have items.
     */
    private void parseYoutube() {
        if (webBean == null) {
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        videoList = new ArrayList<>();
        videoList = VideoDownloadInfo.fromVideoBean(webBean);
        if (videoList != null && videoList.size() > 0) {
            selectDefaultResolution(videoList);
            videoAdapter.addData(videoList);
            videoLayout.setVisibility(View.VISIBLE);
            videoTitleLayout.setVisibility(View.VISIBLE);
        }

        musicList = new ArrayList<>();
        musicList = VideoDownloadInfo.fromStreamList(webBean.audios);
        if (musicList != null && musicList.size() > 0) {
            // The last audio stream is pre-selected only when there is no video, so an audio-only
            // result still starts with one selection.
            if (videoList == null || videoList.size() == 0) {
                musicList.get(musicList.size() - 1).checked = true;
                selectedList.add(musicList.get(musicList.size() - 1));
            }
            musicAdapter.addData(musicList);
            musicTitleLayout.setVisibility(View.VISIBLE);
            musicLayout.setVisibility(View.VISIBLE);
        }

        img = webBean.coverUrl;
        ImageLoadUtils.loadImageWithPlaceholder(getContext(), img, coverImage, R.color.webdia_img_defaut);
        // The bean's title replaces the extras title; an empty title falls back to the key string.
        fileName = webBean.title;
        if (TextUtils.isEmpty(fileName)) {
            fileName = key;
        }
        nameView.setText(fileName);
        duration = webBean.durationStr;
        descView.setText(webBean.durationStr);
        videoImage.setVisibility(View.VISIBLE);
    }

    /**
     * Checks and selects exactly one item of a non-empty list, by case-insensitive preference
     * 360p, 480p, 240p, 720p, and otherwise the first item. E.g. resolutions 1080p, 720p, 240p
     * pick 240p because 360p and 480p are absent. Other items' flags are left untouched, and a
     * null or empty list adds nothing.
     */
    private void selectDefaultResolution(List<VideoDownloadInfo> items) {
        boolean selectedOne = false;
        if (items != null && items.size() > 0) {
            VideoDownloadInfo selectedItem = new VideoDownloadInfo();
            for (int i = 0; i < items.size(); i++) {
                if ("360p".equalsIgnoreCase(items.get(i).resolution)) {
                    items.get(i).checked = true;
                    selectedItem = items.get(i);
                    selectedOne = true;
                    break;
                }
            }

            if (!selectedOne) {
                for (int i = 0; i < items.size(); i++) {
                    if ("480p".equalsIgnoreCase(items.get(i).resolution)) {
                        items.get(i).checked = true;
                        selectedItem = items.get(i);
                        selectedOne = true;
                        break;
                    }
                }
            }

            if (!selectedOne) {
                for (int i = 0; i < items.size(); i++) {
                    if ("240p".equalsIgnoreCase(items.get(i).resolution)) {
                        items.get(i).checked = true;
                        selectedItem = items.get(i);
                        selectedOne = true;
                        break;
                    }
                }
            }

            if (!selectedOne) {
                for (int i = 0; i < items.size(); i++) {
                    if ("720p".equalsIgnoreCase(items.get(i).resolution)) {
                        items.get(i).checked = true;
                        selectedItem = items.get(i);
                        selectedOne = true;
                        break;
                    }
                }
            }

            if (!selectedOne) {
                items.get(0).checked = true;
                selectedItem = items.get(0);
            }
            selectedList.add(selectedItem);
        }
    }

    /**
     * When set, receives the download url of each item the download button queues.
     */
    private OnUrlSelectedListener urlListener;

    private FrameLayout adContainer;

    /**
     * Wires the views, both check grids and both buttons; it must run before any parser, since
     * every parser writes to these fields.
     */
    private void initViews() {
        // Taps on rootview around the card dismiss the dialog. The next line pads the card down by
        // a fifth of the screen height plus 10 px, e.g. 2000 gives 410.
        findViewById(R.id.rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        ((View) findViewById(R.id.rootview)).setPadding(0, WebVideoUtils.getScreenHeight(mContext) / 5 + 10, 0, 0);
        // An empty click handler makes the card consume its own taps, so they don't reach rootview
        // and close the dialog.
        findViewById(R.id.inner_rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        contentLayoutAlt = (LinearLayout) findViewById(R.id.content_layout);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        videoTitleLayout = (LinearLayout) findViewById(R.id.video_title_layout);
        musicTitleLayout = (LinearLayout) findViewById(R.id.music_title_layout);
        coverImage = (RoundImageView) findViewById(R.id.item_image);
        nameView = (TextView) findViewById(R.id.item_name);
        descView = (TextView) findViewById(R.id.item_dec);
        downButton = (Button) findViewById(R.id.down_btn);
        playButton = (Button) findViewById(R.id.play_btn);
        photosImage = (ImageView) findViewById(R.id.item_image_photos);
        videoImage = (ImageView) findViewById(R.id.item_image_vedio);
        pathView = (TextView) findViewById(R.id.path);
        // Shows the current default download directory.
        pathView.setText(BrowserSettings.instance.getDefaultDownloadDir());
        musicRecycler = (RecyclerView) findViewById(R.id.music_rcy);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        // Both grids use three columns.
        musicRecycler.setLayoutManager(new GridLayoutManager(mContext, 3));
        musicRecycler.setFocusable(false);
        musicRecycler.setHasFixedSize(true);
        // With singleSelect false, a tap makes the selection exactly this item, or empty on
        // uncheck. It then rewrites every music flag so only position can be checked, clears all
        // video flags and re-binds both adapters, which keeps one choice across both grids. E.g.
        // ticking item 2 while a video is chosen leaves only item 2 selected. With singleSelect
        // true the item is simply added or removed.
        musicAdapter = new CheckAdapter(mContext, musicList, new CheckAdapter.CheckItemListener() {
            @Override
            public void itemChecked(VideoDownloadInfo item, boolean isCheck, int position) {
                if (selectedList == null) {
                    selectedList = new ArrayList<>();
                }
                if (!singleSelect) {
                    if (isCheck) {
                        selectedList.clear();
                        selectedList.add(item);
                    } else {
                        selectedList.remove(item);
                    }
                    //判断是否自己是选中的
                    if (musicList != null && musicList.size() > 0) {
                        for (int i = 0; i < musicList.size(); i++) {
                            if (i == position) {
                                musicList.get(i).checked = isCheck;
                            } else {
                                musicList.get(i).checked = false;
                            }
                        }
                        musicAdapter.addData(musicList);
                    }
                    if (videoList != null && videoList.size() > 0) {
                        for (int i = 0; i < videoList.size(); i++) {
                            videoList.get(i).checked = false;
                        }
                        videoAdapter.addData(videoList);
                    }
                } else {
                    if (isCheck) {
                        selectedList.add(item);
                    } else {
                        selectedList.remove(item);
                    }
                }

            }
        }, 0);
        musicRecycler.setAdapter(musicAdapter);

        videoRecycler = (RecyclerView) findViewById(R.id.video_rcy);
        LinearLayoutManager layoutManagerVideo = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        videoRecycler.setLayoutManager(new GridLayoutManager(mContext, 3));
        videoRecycler.setFocusable(false);
        videoRecycler.setHasFixedSize(true);
        // Mirrors the music listener with the two lists' roles swapped: a tap here clears every
        // music flag.
        videoAdapter = new CheckAdapter(mContext, videoList, new CheckAdapter.CheckItemListener() {
            @Override
            public void itemChecked(VideoDownloadInfo item, boolean isCheck, int position) {
                if (selectedList == null) {
                    selectedList = new ArrayList<>();
                }
                if (!singleSelect) {
                    if (isCheck) {
                        selectedList.clear();
                        selectedList.add(item);
                    } else {
                        selectedList.remove(item);
                    }
                    //判断是否自己是选中的
                    if (videoList != null && videoList.size() > 0) {
                        for (int i = 0; i < videoList.size(); i++) {
                            if (i == position) {
                                videoList.get(i).checked = isCheck;
                            } else {
                                videoList.get(i).checked = false;
                            }
                        }
                        videoAdapter.addData(videoList);
                    }
                    if (musicList != null && musicList.size() > 0) {
                        for (int i = 0; i < musicList.size(); i++) {
                            musicList.get(i).checked = false;
                        }
                        musicAdapter.addData(musicList);
                    }
                } else {
                    if (isCheck) {
                        selectedList.add(item);
                    } else {
                        selectedList.remove(item);
                    }
                }

            }
        }, 0);
        videoRecycler.setAdapter(videoAdapter);

        videoLayout = (LinearLayout) findViewById(R.id.video_layout);
        musicLayout = (LinearLayout) findViewById(R.id.music_layout);

        playButton.setOnClickListener(this::playVideos);

        // Nothing is queued until the storage permission is granted; onDenied does nothing, so the
        // dialog stays open.
        downButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 检查存储权限并处理
                        PermissionManager.getInstance().requestStoragePermission(downButton.getContext(), new PermissionManager.PermissionListener() {
                            @Override
                            public void onGranted() {
                                // With nothing chosen, the tip is shown and the dialog stays open
                                // for another pick.
                                if (selectedList == null || selectedList.size() <= 0) {
                                    ToastUtils.showMessage(mContext, ResourceUtils.getString(mContext, R.string.down_select_tip));
                                    return;
                                }

                                // k counts the single-url tasks queued so far and is passed as
                                // their 1-based index; batched video-plus-audio items don't
                                // advance it.
                                int k = 0;
                                for (int i = 0; i < selectedList.size(); i++) {
                                    VideoDownloadInfo info = selectedList.get(i);
                                    // Each task's name is the shared base plus the item's format,
                                    // e.g. base clip and format mp4 give clip.mp4.
                                    String fileNameOfTask = String.format("%s.%s", fileName, info.format);
                                    String myIconUrl = "";

                                    // Cover rule: with several items each uses its own download
                                    // url, and a single item uses img, falling back to its own url
                                    // when img is empty.
                                    if (selectedList.size() > 1) {
                                        myIconUrl = info.downloadurl;
                                    } else if (!TextUtils.isEmpty(img)) {
                                        myIconUrl = img;
                                    } else {
                                        myIconUrl = info.downloadurl;
                                    }

                                    // A source page containing guide_download marks the tasks as
                                    // coming from tutorial_page.
                                    if (srcUrl != null) {
                                        if (srcUrl.contains("guide_download")) {
                                            from = "tutorial_page";
                                        }
                                    }

                                    // A magnet link or .torrent url closes the dialog and returns
                                    // at once. This item and all later ones are not queued and
                                    // downloadCallback is not called; items earlier in the loop
                                    // are already queued.
                                    if (info.downloadurl != null) {
                                        if (info.downloadurl.startsWith("magnet:?") ||
                                                info.downloadurl.endsWith(".torrent")) {
                                            dismiss();
                                            return;
                                        }
                                    }

                                    //添加下载
                                    DownloadParam param = new DownloadParam().setUrl(info.downloadurl).setSrcUrlTitle(extras.getString("web_down_title", "")).setCover(myIconUrl).setFileName(fileNameOfTask).setUseCache(true).setSource(from).setResolution(info.resolution).setTotalBytes(info.size).setMimeType(info.format + "/*");

                                    if (!TextUtils.isEmpty(srcUrl)) {
                                        param.setSrcUrl(srcUrl);
                                        param.setReferer(srcUrl);
                                    }

                                    if (!TextUtils.isEmpty(duration)) {
                                        param.setDurationStr(duration);
                                    }

                                    if (!TextUtils.isEmpty(userAgent)) {
                                        param.setUserAgent(userAgent);
                                    }

                                    // Items with a separate audio url are queued as one batch of
                                    // two tasks, video then audio, sharing file name and cover.
                                    // The audio task carries no size or duration, and the batch
                                    // call takes neither the hidden flag nor autoStart.
                                    if (!TextUtils.isEmpty(info.downloadaudiourl)) {
                                        DownloadParam audioParam = new DownloadParam().setUrl(info.downloadaudiourl).setSrcUrlTitle(extras.getString("web_down_title", "")).setCover(myIconUrl).setFileName(fileNameOfTask).setUseCache(true).setSource(from).setResolution(info.resolution).setMimeType(info.audioformat + "/*");
                                        if (!TextUtils.isEmpty(srcUrl)) {
                                            audioParam.setSrcUrl(srcUrl);
                                            audioParam.setReferer(srcUrl);
                                        }

                                        if (!TextUtils.isEmpty(userAgent)) {
                                            audioParam.setUserAgent(userAgent);
                                        }

                                        List<DownloadParam> holders = new ArrayList<>();
                                        holders.add(param);
                                        holders.add(audioParam);
                                        DownloadFacade.holder.getInstance().startDownloadBatch(holders);
                                    } else {
                                        // Single task: receives the running index, the hidden
                                        // choice and autoStart.
                                        DownloadFacade.holder.getInstance().startDownloadWithOptions(param, (++k), hiddenChecked, autoStart);
                                    }
                                    AppLogger.e("201125s-WebDownLoadDialog-down_btn.setOnClickListener-ua->" + userAgent);
                                    // 发送埋点
                                    sendBuriedPoint(info);
                                    // After the analytics event, urlListener, if set, gets the
                                    // queued url.
                                    if (urlListener != null) {
                                        urlListener.onUrlSelected(info.downloadurl);
                                    }
                                }
                                // Called once after the loop with the hidden choice; the dialog
                                // then closes, which also fires dismissCallback.
                                if (downloadCallback != null) {
                                    downloadCallback.downloadCallBack(hiddenChecked);
                                }

                                dismiss();
                            }

                            @Override
                            public void onDenied() {
                                // 权限被拒绝
                            }
                        }, "download files");


                    }
                });

        adContainer = (FrameLayout) findViewById(R.id.container_ad_native_download_card);
    }

    /**
     * Opens the player once per selected item, using the same cover rule as the download button; a
     * null or empty selection does nothing.
     */
    private void playVideos(View view) {
        if (selectedList == null || selectedList.size() <= 0) {
            return;
        }

        for (int i = 0; i < selectedList.size(); i++) {
            VideoDownloadInfo info = selectedList.get(i);
            String currentIconUrl = "";

            if (selectedList.size() > 1) {
                currentIconUrl = info.downloadurl;
            } else if (!TextUtils.isEmpty(img)) {
                currentIconUrl = img;
            } else {
                currentIconUrl = info.downloadurl;
            }

            VideoDetailsActiv.playServerLocalVideoFromServer(view.getContext(), info.downloadurl, extras.getString("web_down_title", ""), currentIconUrl);
        }
    }

    /**
     * Run from dismiss before the window closes, on every dismiss path, including the early ones
     * in onCreate and the one after downloading.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    private DismissCallback dismissCallback;

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    //export DownloadCallback
    public interface DownloadCallback {
        /**
         * Receives whether the hidden option was ticked, once per download click that gets through
         * the whole loop.
         */
        void downloadCallBack(boolean hiddenMode);
    }

    private DownloadCallback downloadCallback;

    /**
     * Registers the callback run after all selected items are queued.
     */
    public void setDownloadCallback(DownloadCallback dismissCallback) {
        this.downloadCallback = dismissCallback;
    }

    @Override
    public void dismiss() {
        // The callback runs first, then the platform dismiss.
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
        super.dismiss();
    }

    /**
     * The hidden checkbox is offered only when DownloadViewModel allows it for selectedFormat. In
     * that case the scroll content gets a 99 dp bottom padding, converted to px with the app
     * context, and changes to the box are tracked in hiddenChecked. Otherwise no listener is
     * attached, so hiddenChecked stays false.
     */
    private void initScrollAndCheckBox() {
        scrollView = ((ScrollView) findViewById(R.id.scrollview));
        hiddenCheckBox = (CheckBox) findViewById(R.id.hidden_box);

        if (DownloadViewModel.instance.shouldShowHidden(selectedFormat)) {
            int px99 = ScreenUtils.dpToPx(AppContextHolder.getInstance(), 99.0F);
            scrollView.setPadding(0, 0, 0, px99);

            hiddenCheckBox.setVisibility(View.VISIBLE);
            hiddenCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onHiddenCheckChanged(buttonView, isChecked);
            });
        }
    }

    /**
     * Only records the state; it is read when the download button is pressed.
     */
    private void onHiddenCheckChanged(CompoundButton buttonView, boolean isChecked) {
        hiddenChecked = isChecked;
    }

    /**
     * 埋点
     */
    private void sendBuriedPoint(VideoDownloadInfo info) {
        // Logs a download-start event with the source page, the item's format and a site name cut
        // from srcUrl.
        Map<String, String> params = new HashMap<>();
        params.put("website", srcUrl);
        params.put("type", info.format);

        String website_name = "";
        if (srcUrl != null && srcUrl.contains(".")) {
            website_name = srcUrl.substring(srcUrl.indexOf(".") + 1);
            if (website_name.contains(".")) {
                website_name = website_name.substring(0, website_name.indexOf("."));
            }
        } else {
            website_name = srcUrl;
        }
        params.put("website_name", website_name);
        AnalyticsLogger.logEventWithParams(" tvp_browser_dl_start", params);
    }

    /**
     * Implemented by callers that want each url queued by the download button.
     */
    public interface OnUrlSelectedListener {
        void onUrlSelected(String url);
    }
}

package zentetro.norvitix.video.downloader.home.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.syrenor.videoplayer.util.TimeFormatter;
import com.common.unit.AppStateChecker;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.report.StatReport;
import com.common.unit.util.DensityUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding4.view.RxView;

import zentetro.norvitix.calmeto.main.account.activity.SignInActivity;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.home.videoholder.VideoViewHolder.PlayEndCallback;
import zentetro.norvitix.calmeto.main.home.videoholder.VideoViewHolder.PlayerStateListener;
import zentetro.norvitix.calmeto.main.language.LanguageHelper;
import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.try_.ShareHelper;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.start.binding.VideoCardBaseBinding;
import zentetro.norvitix.video.logging.ScreenUtils;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.video.downloader.check.ImageLoadUtils;
import zentetro.norvitix.video.downloader.home.VideoMoreDialogActivity;
import zentetro.norvitix.video.downloader.home.contentflow.ShortsVideoDataManager;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed adapter mixing ad slots (view type 1) and video cards (view type 0). The type of each row
 * comes from isAd() on the item at that position.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty so getItemCount() returns 0 before setData() is called.
     */
    private List<DiscoverVideos.DataBean.ListBean> dataList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Activity activity;
    private String pageType;
    protected int itemHeight;
    private String source;
    private int sourceType;
    private int sourceIndex;
    private String action;
    private PlayerStateListener clickListener;
    private PlayEndCallback exposureListener;
    private ItemClickListener itemClickListener;
    private AdBindListener adListener;

    public void setAdListener(AdBindListener adListener) {
        this.adListener = adListener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public VideoAdapter(Activity activity, String pageType, String source, int sourceType, int sourceIndex) {
        this.activity = activity;
        this.pageType = pageType;
        this.source = source;
        this.sourceType = sourceType;
        this.sourceIndex = sourceIndex;
    }

    public List<DiscoverVideos.DataBean.ListBean> getData(){
        return dataList;
    }

    /**
     * Stores the caller's list itself, and getData() returns that same list. A null list is not
     * accepted, because getItemCount() calls size() on it. Every row is rebound.
     */
    public void setData(List<DiscoverVideos.DataBean.ListBean> data) {
        this.dataList = data;
        notifyDataSetChanged();
    }


    public void setAction(String action){
        this.action = action;
    }


    public void setClickListener(PlayerStateListener clickListener) {
        this.clickListener = clickListener;
    }
    public void setExposureListener(PlayEndCallback exposureListener) {
        this.exposureListener = exposureListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created once from the first parent's context and reused for every later view.
        if(layoutInflater==null){
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        // Ad rows get 8dp of horizontal padding on both sides. Must stay in step with the values
        // returned by getItemViewType().
        if (viewType == 1) {
            // 创建广告容器项
            View view = layoutInflater.inflate(R.layout.item_discover_ad_container, parent, false);
            view.setPadding(ScreenUtils.dpToPx(parent.getContext(),8),0,ScreenUtils.dpToPx(parent.getContext(),8),0);
            return new AdViewHolder(view);
        } else {
            // 创建视频项
            VideoCardBaseBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.rc_item_discover_video2, parent, false);
            // The holder keeps the list reference it was created with. A later setData() with a
            // new list does not reach holders that already exist.
            return new VideoViewHolder(binding, dataList);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == 1) {
            // With no adListener set, the ad container stays empty.
            if (adListener != null) {  // 通过接口回调
                adListener.bindAdContainer(((AdViewHolder) holder).adContainer, position);
            }
        } else {
            ((VideoViewHolder) holder).bindItem(dataList.get(position),position);

            // Sent on every bind, so a row scrolled back into view reports again. ext is the
            // 1-based position, e.g. position 0 gives "1".
            StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean(action);
            segBean.setDataId(dataList.get(position).getId());
            segBean.setType("videolist");
            segBean.setExt(String.valueOf(position+1));
            segBean.setExt2(dataList.get(position).getSite());
            AnalyticsProxy.fetchConfigCompat("tvp_browser_videoflow_show",segBean);
        }
    }


    /**
     * Releases the player when a card is recycled, so a reused view does not keep the old
     * playback. Any exception is ignored so that the super call still runs.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        try {
            if (holder instanceof VideoViewHolder) {
                if (((VideoViewHolder) holder).playerView != null) {
                    ((VideoViewHolder) holder).release();
                    ((VideoViewHolder) holder).playerView.invalidate();
                }
            }
        }catch (Exception e){

        }
        super.onViewRecycled(holder);
    }

    /**
     * Same release as in onViewRecycled, done as soon as the card leaves the window.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        try {
            if (holder instanceof VideoViewHolder) {
                if (((VideoViewHolder) holder).playerView != null) {
                    ((VideoViewHolder) holder).release();
                    ((VideoViewHolder) holder).playerView.invalidate();
                }
            }
        }catch (Exception e){

        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
    @Override
    public int getItemViewType(int position) {
        // 1 means ad and 0 means video, matching the branch in onCreateViewHolder.
        if (dataList.get(position).isAd()) {
            return 1; // 广告类型
        } else {
            return 0; // 视频类型
        }
    }


    class VideoViewHolder extends zentetro.norvitix.calmeto.main.home.videoholder.VideoViewHolder {
        VideoCardBaseBinding binding;
        List<DiscoverVideos.DataBean.ListBean> it;

        public VideoViewHolder( VideoCardBaseBinding binding,List<DiscoverVideos.DataBean.ListBean> itemList) {
            super(binding.getRoot());
            this.binding = binding;
            this.it = itemList;
            // The like animation is loaded once per holder, not on every bind.
            binding.likeAnimation.setAnimation("lottie_like24.json");
            initPlayerView();
        }

        /**
         * Resets all per-item views, because holders are reused. Each bind adds new click
         * subscriptions, and throttleFirst drops a second click within 500 ms. The position stored
         * in the root tag is the one from bind time.
         */
        public void bindItem(DiscoverVideos.DataBean.ListBean item,int position) {
            fetchResources(item);

            item.setFrom(action);

            binding.getRoot().setTag(position);
            String languageTag = LanguageHelper.getLanguageTag(binding.getRoot().getContext());
            // Persian aligns the publisher name to the end.
            if(TextUtils.equals(languageTag,LanguageHelper.PERSIAN.getLanguage())){
                binding.pubName.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            }else{
                binding.pubName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
            // 播放
            RxView.clicks(binding.container)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(clickEvent -> {
                        onPlayClicked(clickEvent);
                    });
            binding.setItem(item);
            String width = item.getWidth();
            String height = item.getHeight();
            if(!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)){
                Float.parseFloat(height);
                Float.parseFloat(width);
            }

            ImageLoadUtils.loadImageWithPlaceholderAndError(binding.getRoot().getContext(),item.getImg(), R.drawable.placeholder_discover_video,R.drawable.bg_item_shorts,binding.thumb);
            ImageLoadUtils.loadImageWithTransform(binding.getRoot().getContext(), item.getIcon(), binding.siteIcon, AppStateChecker.dpToPx(AppStateChecker.getApplication(),2.0f), R.drawable.abc_default_web_d);
            // 时长处理
            if("0".equals( item.getDura())){
                binding.itemDuration.setVisibility(View.GONE);
            }else{
                // Duration is in seconds, e.g. "95" becomes 95000 ms. Any value other than "0"
                // must be a decimal integer string.
                binding.itemDuration.setText(TimeFormatter.formatTime(Integer.parseInt( item.getDura() )* 1000));
                binding.itemDuration.setVisibility(View.VISIBLE);
            }
            // playNum, likeNum and shareNum must parse as long values.
            binding.playCount.setText(String.format(ResourceStrings.getResourceString(R.string.search_sug_play_num), ShortsVideoDataManager.getInstance().formatCount(Long.parseLong(item.getPlayNum()))));

            // 点赞
            RxView.clicks(binding.likeLayout)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(clickEvent -> onLikeClicked(item, clickEvent));

            // Clears any like animation left over from the previous item.
            binding.likeIcon.setVisibility(View.VISIBLE);
            binding.likeAnimation.setVisibility(View.GONE);
            binding.likeIcon.setSelected(item.getLikeStatus());
            binding.likeCount.setText(ShortsVideoDataManager.getInstance().formatCount(Long.parseLong(item.getLikeNum())));

            // 分享
            RxView.clicks(binding.shareCount)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(clickEvent -> onShareClicked(item, clickEvent));
            binding.shareCount.setText(ShortsVideoDataManager.getInstance().formatCount(Long.parseLong(item.getShareNum())));

            // Computed once from the screen width at a 204:360 ratio, e.g. 1080 px wide gives 612.
            // Later binds reuse it unless it is set beforehand.
            if (itemHeight <= 0) {
                int screenWidth = DensityUtils.getScreenWidth(DvbApplication.getContext());
                itemHeight = screenWidth * 204 / 360;
            }
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.player.getLayoutParams();
            layoutParams.height = itemHeight;
            // Each bind starts with the thumbnail shown and the player hidden.
            binding.thumb.setVisibility(View.VISIBLE);
            binding.player.setVisibility(View.GONE);
            binding.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("DiscoverVideosAdapter","VideoMoreDialogActivity onClick: "+getAbsoluteAdapterPosition());
                    StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean();
                    segBean.setAction(action);
                    segBean.setArrt("more");
                    segBean.setDataId(item.getId());
                    // Click events put the 1-based position in ext2 and the site in ext. The show
                    // event in onBindViewHolder uses the opposite order.
                    segBean.setExt2(String.valueOf(position+1));
                    segBean.setExt(item.getSite());
                    AnalyticsProxy.fetchConfig("tvp_browser_videoflow_click",segBean);
                    // Reads the position at click time rather than the one saved in the tag.
                    VideoMoreDialogActivity.Companion.start(v.getContext(), item, getAbsoluteAdapterPosition());
                }
            });
            // A null listener leaves whatever the holder already had in place.
            if(clickListener!=null){
                this.setPlayerStateListener(clickListener);
            }
            if(exposureListener!=null){
                this.setPlayEndCallback(exposureListener);
            }
        }

        /**
         * Reads the item from the binding, so it is the one bound most recently. The analytics
         * event is sent only on "main_page".
         */
        private void onPlayClicked(Unit clickEvent) throws Throwable {
            DiscoverVideos.DataBean.ListBean item = binding.getItem();
            item.setFrom(action);
            try {
                // A negative position from the player is clamped to 0.
                item.setSeekPosition(player.getCurrentPosition() > 0 ? player.getCurrentPosition() : 0);
                int position = (int) binding.getRoot().getTag();

                StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean();
                if (pageType.equals("main_page")) {
                    segBean.setAction(action);
                    segBean.setDataId(item.getId());
                    segBean.setType("videolist");
                    segBean.setExt2(String.valueOf(position+1));
                    segBean.setArrt("play");
                    segBean.setExt(item.getSite());

                    AnalyticsProxy.fetchConfigCompat("tvp_browser_videoflow_click", segBean);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            if(itemClickListener!=null){
                int[] loc = new int[2];
                thumbnail.getLocationOnScreen(loc);
                // Array layout is {bind position, thumbnail screen x, thumbnail screen y}.
                itemClickListener.onItemClick(new int[]{(int) binding.getRoot().getTag(),loc[0],loc[1]}, item);
            }
        }

        /**
         * Without an access token the user is sent to sign-in and nothing changes. Otherwise the
         * count and icon are toggled locally before the request, and they stay toggled whatever
         * the request returns.
         */
        private void onLikeClicked(DiscoverVideos.DataBean.ListBean item, Unit clickEvent) throws Throwable {

            if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) {
                SignInActivity.start(binding.getRoot().getContext(), "other");
            } else {
                // The selected state decides the direction, e.g. "12" while liked becomes 11, and
                // while not liked becomes 13.
                long newLikeNums =
                        binding.likeIcon.isSelected() ?
                                Long.parseLong(item.getLikeNum()) - 1L : Long.parseLong(item.getLikeNum()) + 1L;
                item.setLikeNum(String.valueOf(newLikeNums));
                binding.likeCount.setText(ShortsVideoDataManager.getInstance().formatCount(newLikeNums));
                binding.likeIcon.setSelected(!binding.likeIcon.isSelected());
                item.setLikeStatus(binding.likeIcon.isSelected());
                // Only a new like swaps the icon for the animation. An unlike shows the static
                // icon again.
                if (binding.likeIcon.isSelected()) {
                    binding.likeIcon.setVisibility(View.GONE);
                    binding.likeAnimation.setVisibility(View.VISIBLE);
                    binding.likeAnimation.playAnimation();
                    sendLikeEvent("add", item);
                } else {
                    binding.likeIcon.setVisibility(View.VISIBLE);
                    binding.likeAnimation.setVisibility(View.GONE);
                    sendLikeEvent("del", item);
                }
                try{
                    int position = (int) binding.getRoot().getTag();
                    StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean();
                    segBean.setAction(action);
                    segBean.setDataId(binding.getItem().getId());
                    segBean.setType("videolist");
                    segBean.setExt2(String.valueOf(position+1));
                    segBean.setArrt("like");
                    segBean.setExt(binding.getItem().getSite());
                    AnalyticsProxy.fetchConfigCompat("tvp_browser_videoflow_click",segBean);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        private void onShareClicked(DiscoverVideos.DataBean.ListBean item, Unit clickEvent) throws Throwable {

            try{
                int position = (int) binding.getRoot().getTag();
                StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean();
                segBean.setAction(action);
                segBean.setDataId(binding.getItem().getId());
                segBean.setType("videolist");
                segBean.setExt2(String.valueOf(position+1));
                segBean.setArrt("share");
                segBean.setExt(binding.getItem().getSite());
                AnalyticsProxy.fetchConfigCompat("tvp_browser_videoflow_click",segBean);
            }catch (Exception e){
                e.printStackTrace();
            }

            // Uses the activity passed to the constructor, not the view's context.
            ShareHelper.getInstance().shareVideo(activity, null, item.getId(), item.getH(), 2, null);

        }
    }

    /**
     * Only for "youtube" items (case-insensitive) whose resource list is null or empty. The
     * request is asynchronous and writes into the item without rebinding. Each bind before it
     * succeeds sends another request.
     */
    private void fetchResources(DiscoverVideos.DataBean.ListBean item){

            if ("youtube".equalsIgnoreCase(item.getSite())) {
                List<DiscoverVideos.DataBean.ListBean.ResourceBean> resource = item.getResource();

                if(resource==null || resource.isEmpty()){
                    HttpApi.fetchYtbUrl(item.getVid(), new DefaultRequestCallback() {
                        @Override
                        public void onResponse(String responseiFuture) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseiFuture);
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data != null) {
                                    Gson gson = new Gson();
                                    DiscoverVideos.DataBean.ListBean itemNew = gson.fromJson(data.toString(), new TypeToken<DiscoverVideos.DataBean.ListBean>(){}.getType());

                                    // A reply without resources leaves the item unchanged.
                                    // Failures are ignored.
                                    if(itemNew != null && itemNew.getResource()!=null && !itemNew.getResource().isEmpty()){
                                        item.setResource(itemNew.getResource());
                                    }
                                }
                            }catch (JSONException jsonException){
                                jsonException.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {

                        }
                    });
                }
            }

    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.ad_container);
        }
    }

    public interface AdBindListener {
        void bindAdContainer(ViewGroup container, int position);
    }

    /**
     * The action parameter ("add" or "del") hides the field of the same name. A null item sends
     * nothing.
     */
    private void sendLikeEvent(String action, DiscoverVideos.DataBean.ListBean item) {
        if (item == null) {
            return;
        }

        HttpApi.setUserAction(action, "like", source, HttpApi.assembleSingleData(item, item.getId()), new DefaultRequestCallback() {
            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onResponse(@NonNull String responsei) {
            }

        });
    }

    public interface ItemClickListener{
        void onItemClick(int[] pos,DiscoverVideos.DataBean.ListBean bean);
    }
}

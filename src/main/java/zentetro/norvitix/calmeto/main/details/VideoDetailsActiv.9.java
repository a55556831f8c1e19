package zentetro.norvitix.calmeto.main.details;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.unit.AppLogger;
import com.common.unit.AppStateChecker;
import zentetro.norvitix.calmeto.main.content.ContentCache;
import zentetro.norvitix.calmeto.main.VideoInfo;
import zentetro.norvitix.calmeto.main.VideoListHolder;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity;
import zentetro.norvitix.video.downloader.R;
import java.util.List;

/**
 * 视频详情介绍页
 */
public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener, PlayerHelper, DetailsContent {
    public static String from = "";
    private RecyclerView recyclerView;
    private VideoListHolder currentVideo;
    /**
     * Marker payload for notifyItemChanged calls. bindPayloads matches it by Integer value, so a
     * sender must pass this same value to get a partial rebind instead of a full one.
     */
    public static int payloadRefresh = 13149275;
    private int dpSize24, bufferCount;
    Drawable doneIconBlue;
    Drawable downloadIconWhite, downloadIconWhiteSmall;
    Drawable downloadIcon;
    Drawable downloadIconRed;
    Drawable doneIconRed;
    AnimationDrawable downloadAnimation;
    AnimationDrawable loadingAnimBlue;

    private boolean hasNoMoreData;
    private boolean isSqContent;
    private boolean headDataPending;


    public enum LoadState {
        ready,
        finish,
        loading,
        merging,
        init,
    }

    class DetailsAdapter extends RecyclerView.Adapter {
        private Context context;
        private LayoutInflater inflater;
        public int selectedPosition = -1;

        /**
         * The bounds below read dpSize24 and bufferCount at construction time. Both must be set
         * before the adapter is created, or every icon gets 0x0 bounds. The drawables are stored
         * on the activity's fields, so creating another adapter replaces them.
         */
        public DetailsAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            downloadIconWhite = AppStateChecker.getDrawable(this.context, R.drawable.svg_icon_download_all);
            downloadIconWhite.setTint(Color.WHITE);
            downloadIconWhite.setBounds(0, 0, dpSize24, dpSize24);
            downloadIcon = AppStateChecker.getDrawable(this.context, R.drawable.svg_icon_download_all);
            downloadIcon.setTint(0xff304ffe);
            downloadIcon.setBounds(0, 0, dpSize24, dpSize24);
            // The cast needs progress_loading_anim to inflate as an AnimationDrawable. Any other
            // drawable type throws ClassCastException here.
            loadingAnimBlue = (AnimationDrawable) AppStateChecker.getDrawable(this.context, co.android.lib.strongswan.R.drawable.progress_loading_anim);
            loadingAnimBlue.setTint(0xff304ffe);
            loadingAnimBlue.setBounds(0, 0, dpSize24, dpSize24);
            doneIconBlue = AppStateChecker.getDrawable(this.context, co.android.lib.strongswan.R.drawable.svg_icon_done);
            doneIconBlue.setTint(0xff304ffe);
            doneIconBlue.setBounds(0, 0, dpSize24, dpSize24);

            downloadIconRed = AppStateChecker.getDrawable(this.context, R.drawable.svg_icon_download_all);
            downloadIconRed.setTint(Color.RED);
            downloadIconRed.setBounds(0, 0, bufferCount, bufferCount);
            downloadAnimation = (AnimationDrawable) AppStateChecker.getDrawable(this.context, co.android.lib.strongswan.R.drawable.progress_loading_anim);
            downloadAnimation.setTint(Color.RED);
            downloadAnimation.setBounds(0, 0, bufferCount, bufferCount);
            downloadIconWhiteSmall = AppStateChecker.getDrawable(this.context, R.drawable.svg_icon_download_all);
            downloadIconWhiteSmall.setTint(Color.WHITE);
            downloadIconWhiteSmall.setBounds(0, 0, bufferCount, bufferCount);
            doneIconRed = AppStateChecker.getDrawable(this.context, co.android.lib.strongswan.R.drawable.svg_icon_done);
            doneIconRed.setTint(Color.RED);
            doneIconRed.setBounds(0, 0, bufferCount, bufferCount);
        }


        @Override
        public int getItemViewType(int position) {
            // Position 0 is checked first, so with the minimum count of 2, position 0 is the
            // header and position 1 is the footer.
            if (position == 0) {
                return 1;//第一条表示头部信息
            } else if (position == getItemCount() - 1) {
                return 2;//尾条为 屏底刷新提醒
            } else {
                return 3;
            }
        }

        @Override
        public int getItemCount() {
            // The header and footer rows always exist. A null video gives 2 rows, and a list of n
            // videos gives n + 2.
            if (currentVideo == null) {
                return 2;
            } else {
                return currentVideo.videoList.size() + 2;
            }
        }

        private void loadCover(VideoInfo videoInfo, ImageView image) {
            String url_medium = videoInfo.url_medium;
            final String urlHigh = videoInfo.url_high;
            //下载大图
            RequestManager rm = Glide.with(context);
            RequestBuilder<Drawable> rb = rm.load(urlHigh);
            rb
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(final GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logWithTag("dev02", "CurveFragment-setPic-onResourceReady\n" +
                                    "-path_url_final->" + urlHigh +
                                    "\n-GlideException->" + e);
                            // Returning false lets Glide continue its normal failure handling
                            // after logging. Returning true would consume the event.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .fk(co.android.lib.strongswan.R.drawable.rect_bg)
                    .into(image);
        }

        /**
         * Footer and header rows return early. Only type 3 rows reach the video list, and they are
         * offset by one for the header.
         */
        public void bindItem(final VideoItemHolder holder, int position) {
            holder.position = position;
            if (getItemViewType(position) == 2) {
                // Once no more data is expected, the footer swaps the loading spinner for an
                // end-of-list label.
                if (hasNoMoreData) {
                    holder.refreshProgress.setVisibility(View.GONE);
                    holder.endFooter.setVisibility(View.VISIBLE);
                    holder.feedbackTitle.setText(AppStateChecker.getString(DvbApplication.getContext(), co.android.lib.strongswan.R.string.no_more_data));
                } else {
                    holder.refreshProgress.setVisibility(View.VISIBLE);
                    holder.endFooter.setVisibility(View.GONE);
                }
                return;
            }
            if (getItemViewType(position) == 1) {
                setListHeadData(holder);
                return;
            }
            if (currentVideo == null || currentVideo.videoList == null) {
                return;
            } else if (position - 1 < 0 || position - 1 >= currentVideo.videoList.size()) {
                return;
            } else if (position <= 0) {
                return;
            } else {
                // Row positions are shifted past the header. Position 3 shows videoList.get(2).
                final VideoInfo videoInfo = currentVideo.videoList.get(position - 1);
                loadCover(videoInfo, holder.preImage);
                holder.title.setText(videoInfo.title);
                holder.duringText.setText("" + videoInfo.getDurationText());
                holder.watchNum.setText("" + videoInfo.getViewCountText());
                holder.itemLayout.setTag(videoInfo);
                holder.downloadLayout.setTag(videoInfo);
                //检查判断下载状态
                checkListDownState(holder, videoInfo, holder.downloadLayout, "onBindViewHolder", position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((VideoItemHolder) holder, position);
        }

        public void bindPayloads(final VideoItemHolder holder, int position, List<Object> payloads) {
            AppLogger.d("VideoDetailsActiv-onBindViewHolder-payloads->" + payloads + "-payloads.isEmpty()->" + payloads.isEmpty());
            // A partial rebind happens only if at least one payload is the payloadRefresh Integer.
            // Any other payload falls through to a full bind.
            boolean payloadsFlag = false;
            if (!payloads.isEmpty()) {
                AppLogger.d("VideoDetailsActiv-onBindViewHolder-payloads.size()->" + payloads.size());
                for (Object object : payloads) {
                    if (object instanceof Integer && ((Integer) object).intValue() == payloadRefresh) {
                        payloadsFlag = true;
                        break;
                    }
                }
            }
            if (payloadsFlag) {
                if (getItemViewType(position) == 1) {
                    // The header only refreshes its download area here, not its other contents.
                    updateHeadDownload(holder, holder.shareDownloadLayout);
                    return;
                }
                // The footer has nothing download-related, so a refresh payload leaves it
                // unchanged.
                if (getItemViewType(position) != 3) {
                    return;
                } else if (currentVideo == null || currentVideo.videoList == null) {
                    return;
                } else if (position - 1 < 0 || position - 1 >= currentVideo.videoList.size()) {
                    return;
                } else if (position <= 0) {
                    return;
                } else {
                    VideoInfo videoInfo = currentVideo.videoList.get(position - 1);
                    //检查判断下载状态
                    checkListDownState(holder, videoInfo, holder.downloadLayout, "payloads", position);
                    return;
                }
            } else {
                // RecyclerView's default three-argument bind delegates to onBindViewHolder(holder,
                // position), so this path does a full bindItem.
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindPayloads((VideoItemHolder) holder, position, payloads);
        }

        /**
         * Returns null for the header, the footer, positions outside the list, and a missing video
         * or list.
         */
        public VideoInfo getItemAt(int position) {
            if (currentVideo == null || currentVideo.videoList == null) {
                return null;
            } else if (position - 1 < 0 || position - 1 >= currentVideo.videoList.size()) {
                return null;
            } else if (position <= 0) {
                return null;
            } else {
                VideoInfo videoInfo = null;
                try {
                    videoInfo = currentVideo.videoList.get(position - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return videoInfo;
            }
        }

        public void refresh() {
            // Cached items are written into the list before notifying, so the rebind triggered
            // next already sees them.
            loadCachedItems();
            this.notifyDataSetChanged();
            // run the pre-analysis once, after the first layout that has data
            if (currentVideo != null && currentVideo.videoList != null &&
                    currentVideo.videoList.size() > 0 && headDataPending) {
                // The flag is cleared before the listener is registered, so pre-analysis is
                // scheduled at most once each time headDataPending is set.
                headDataPending = false;
                if (recyclerView != null) {
                    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                // The listener removes itself first, so it runs only on the first
                                // layout pass after this refresh, when the visible rows reflect
                                // the new data.
                                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                preAnalysisVisibleItems(recyclerView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

        private void loadCachedItems() {
            // The cache overlay applies only to isSqContent.
            if (!isSqContent) {
                return;
            }
            if (currentVideo != null && currentVideo.videoList != null && !currentVideo.videoList.isEmpty()) {
                List videoList = ContentCache.getInstance().getContentList();
                if (videoList != null && !videoList.isEmpty()) {
                    // Entries are overwritten in place by index, and the list never grows. A cache
                    // longer than the list throws on the extra indices, and the exception is
                    // swallowed. With 5 videos and 7 cached entries, indices 0 to 4 are replaced
                    // and 5 and 6 are dropped.
                    for (int i = 0; i < videoList.size(); i++) {
                        try {
                            ((List) currentVideo.videoList).set(i, videoList.get(i));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        public VideoItemHolder createHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            // Type 2 and any unexpected type get the footer layout.
            if (viewType == 3) {
                //3->列表条目
                view = inflater.inflate(R.layout.activ_video_details_list_item, viewGroup, false);
            } else if (viewType == 1) {
                //1->头部
                view = inflater.inflate(R.layout.activ_video_details_item_head, viewGroup, false);
            } else {
                //其余->footer
                view = inflater.inflate(R.layout.common_list_foot_refresh_new, viewGroup, false);
            }
            view.setBackground(null);
            return new VideoItemHolder(view, viewType);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }
    }

}

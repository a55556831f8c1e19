package zentetro.norvitix.calmeto.main.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.common.unit.AppLogger;
import com.common.unit.AppStateChecker;
import com.common.unit.ClickThrottle;
import com.common.unit.SafeHandler;
import com.tx.webkit.ValueCallback;
import com.tx.webkit.WebView;
import zentetro.norvitix.calmeto.main.EpisodeListModel;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.permission.PermissionManager;
import java.lang.ref.WeakReference;
import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;

public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener, PlayerHelper, DetailsContent {

    private EpisodeListModel.VideoInfo curVideoDetails;
    private DetailsAdapter adapter;

    private boolean autoPlayMark;

    boolean descExpanded;

    private int dpSize2;

    private int dpSize5;
    private int dpSize8;

    private int dpSize24;

    private int bgCornerRadius;
    private int bgStrokeColor;

    private View.OnClickListener downloadClickListener;

    private View.OnClickListener downloadClickListener2;

    class VideoItemHolder extends RecyclerView.ViewHolder {
        LottieAnimationView downloadAnim;
        ViewGroup downloadLayout;
        TextView nameText;
        TextView subscriberCount;
        TextView watchNum;
        TextView newDownloadText;
        TextView duringText;
        ImageView headImage;
        ImageView preImage;
        TextView subscribeButton;
        Switch autoPlaySwitch;
        TextView title;
        TextView watchCount;
        ImageView expandImage;
        TextView expandableTitle;
        TextView feedbackTitle;
        LinearLayout feedbackLayout;
        ViewGroup shareLayout;    // 分享
        View endFooter;        // 没有更多图标
        View refreshProgress;  // 加载更多时的转圈
        ViewGroup shareDownloadLayout;
        TextView shareText;
        LottieAnimationView downloadGuide;

        View itemView;
        int type;
        int position;

        /**
         * Every holder starts in the ready state.
         */
        public LoadState loadState = LoadState.ready;

        public VideoItemHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
            this.itemView = itemView;
            // Type 2 is the footer, type 1 is the details header, and any other type is a list
            // item.
            if (type == 2) {
                refreshProgress = itemView.findViewById(R.id.RefreshProgress);
                endFooter = itemView.findViewById(R.id.EndFooter);
                feedbackLayout = itemView.findViewById(R.id.feedback);
                feedbackTitle = itemView.findViewById(R.id.title_tv);
                // The footer starts with zero height, margins and padding, so it takes no space in
                // the list until its height is changed.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
                layoutParams.setMargins(0, 0, 0, 0);
                itemView.setLayoutParams(layoutParams);
                itemView.setPadding(0, 0, 0, 0);
            } else if (type == 1) {
                bindDetailsHeader(this);
            } else {
                // 列表项item
                preImage = itemView.findViewById(R.id.preImage);
                title = itemView.findViewById(co.android.lib.strongswan.R.id.title);
                watchNum = itemView.findViewById(R.id.watch_num);
                duringText = itemView.findViewById(R.id.during);
                duringText.setBackground(AppStateChecker.roundBackground(0x8A000000,
                    dpSize2));
                int[] screenSize = AppStateChecker.getScreenSize(VideoDetailsActiv.this);
                try {
                    // The duration badge's right edge sits dpSize5 inside the preview image's
                    // right edge. For example, screen 1080, leftMargin 30, width 600 and dpSize5
                    // 15 give left 615 and rightMargin 465. If either view's params are not
                    // FrameLayout params, the cast fails and the layout's own margin stays.
                    float left = ((FrameLayout.LayoutParams) preImage.getLayoutParams()).leftMargin +
                        ((FrameLayout.LayoutParams) preImage.getLayoutParams()).width - dpSize5;
                    ((FrameLayout.LayoutParams) duringText.getLayoutParams()).rightMargin =
                        (int) (screenSize[0] - left);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This passes the listener's current value. The field must be assigned before the
                // adapter creates item holders, and reassigning it later does not reach holders
                // that already exist. The same applies to downloadClickListener2 and to the dpSize
                // and bg fields read here.
                itemView.setOnClickListener(downloadClickListener);
                downloadAnim = itemView.findViewById(R.id.down);
                downloadLayout = itemView.findViewById(R.id.down_layout_out);
                downloadLayout.setOnClickListener(downloadClickListener2);
                ((TextView) downloadLayout.findViewById(R.id.new_download)).setCompoundDrawablePadding(dpSize8);
                checkListDownState(VideoItemHolder.this, null, downloadLayout,
                    "init", -4);

                // The button shows unless the preference has been stored as false.
                if (AppPrefs.getBoolean("mmkv_key_need_show_download_button", true)) {
                    downloadLayout.setVisibility(View.VISIBLE);
                } else {
                    downloadLayout.setVisibility(View.GONE);
                }
            }
        }

        private void bindDetailsHeader(VideoItemHolder holder) {
            // 列表页头首条数据
            autoPlaySwitch = itemView.findViewById(R.id.switch_auto_play);
            expandImage = itemView.findViewById(R.id.expand);
            expandableTitle = itemView.findViewById(co.android.lib.strongswan.R.id.title);
            watchCount = itemView.findViewById(R.id.watch_num);
            shareText = itemView.findViewById(R.id.share);
            shareLayout = itemView.findViewById(R.id.share_layout_out);
            nameText = itemView.findViewById(R.id.name);
            subscriberCount = itemView.findViewById(R.id.subscriber_num);
            newDownloadText = itemView.findViewById(R.id.new_download);
            headImage = itemView.findViewById(R.id.head);
            subscribeButton = itemView.findViewById(R.id.subscriber_button);
            subscribeButton.setAlpha(0.4f);
            subscribeButton.setBackground(AppStateChecker.roundBackground(0x1F304FFE, bgCornerRadius));
            shareDownloadLayout = itemView.findViewById(R.id.down_layout_out);

            downloadGuide = itemView.findViewById(R.id.details_download_guide);
            // The default is true, so the download guide shows unless the preference has been
            // stored as false.
            if (AppPrefs.getBoolean("mmkv_key_need_show_download_button", true)) {
                showDownloadGuide(shareDownloadLayout, downloadGuide);
                downloadGuide.setOnClickListener(this::onDownloadGuideClick);
            } else {
                shareDownloadLayout.setVisibility(View.GONE);
            }

            // The hint view gets a click handler only when hasLocalLib reports true.
            if (AppStateChecker.hasLocalLib()) {
                View touchEventView = itemView.findViewById(R.id.play_next_hint);
                touchEventView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showResolutionError();
                    }
                });
            }

            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Alpha doubles as the enabled flag. The button starts at 0.4, so clicks are
                    // ignored until something raises its alpha to 1.0.
                    if (v.getAlpha() < 1.0f) return;
                    setupViews();
                }
            });

            autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppLogger.d("VideoDetailsActiv-onCheckedChanged-isChecked->" + isChecked);
                    // This listener also fires on programmatic setChecked, so any state restored
                    // after it is attached is saved again.
                    autoPlayMark = isChecked;
                    savePrefFlag(autoPlayMark);
                }
            });

            expandImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onExpandClick(view);
                }
            });


            Drawable shareIcon = ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.svg_icon_share);
            shareText.setCompoundDrawablePadding(dpSize8);
            // setCompoundDrawables draws with the drawable's own bounds, so without this call the
            // icon would have no size.
            shareIcon.setBounds(0, 0, dpSize24, dpSize24);
            shareIcon.setTint(0xFF304FFE);
            shareText.setCompoundDrawables(shareIcon, null, null, null);
            shareLayout.setBackground(AppStateChecker.createBgWithStroke(0x00304FFE, bgCornerRadius,
                bgStrokeColor, 0xFF304FFE));
            // Sharing starts disabled through three signals together: a false tag, not clickable,
            // and half alpha.
            shareLayout.setTag(false);
            shareLayout.setClickable(false);
            shareLayout.setAlpha(0.5f);

            newDownloadText.setCompoundDrawablePadding(dpSize8);
            shareDownloadLayout.setBackground(AppStateChecker.createBgWithStroke(0x00304FFE, bgCornerRadius,
                bgStrokeColor, 0xFF304FFE));
            shareDownloadLayout.setAlpha(0.5f);

            shareDownloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickThrottle.getInstance().tryAcquireClick()) return;
                    // The layout starts at 0.5 alpha, so it does nothing until raised to 1.0. The
                    // throttle check runs first.
                    if (v.getAlpha() < 1.0f) return;
                    PermissionManager.getInstance().requestStoragePermission(VideoDetailsActiv.this, new PermissionManager.PermissionListener() {
                        @Override
                        public void onGranted() {
                            onDownloadGranted();
                        }

                        @Override
                        public void onDenied() {
                        }
                    }, AppStateChecker.getString(DvbApplication.getContext(), co.android.lib.strongswan.R.string.download_request));
                }
            });

            updateDownloadState(holder, shareDownloadLayout);
            setListHeadData(VideoItemHolder.this);
        }

        private void onDownloadGuideClick(View view) {
            if (!ClickThrottle.getInstance().tryAcquireClick()) return;
            // The guide obeys the same alpha gate as the download layout. Once the guide
            // preference is set, a click also reveals the download layout and hides the guide.
            if (view.getAlpha() < 1.0f) return;
            if (AppPrefs.getBoolean("mmkv_key_download_details_guide", true)) {
                shareDownloadLayout.setVisibility(View.VISIBLE);
                hideDownloadGuide(downloadGuide);
            }
            PermissionManager.getInstance().requestStoragePermission(VideoDetailsActiv.this, new PermissionManager.PermissionListener() {
                @Override
                public void onGranted() {
                    onDownloadGranted();
                }

                @Override
                public void onDenied() {
                }
            }, AppStateChecker.getString(DvbApplication.getContext(), co.android.lib.strongswan.R.string.download_request));
        }


        private void onDownloadGranted() {
        }


        private void onExpandClick(View view) {
            AppLogger.d("VideoDetailsActiv-deal_expand-01->");
            // With no details, an empty title or no title view, the toggle does nothing.
            if (curVideoDetails == null) return;
            if (curVideoDetails.title == null || curVideoDetails.title.equals("")) return;
            if (expandableTitle == null) return;
            if (expandableTitle.getLayoutParams() == null) return;
            // WRAP_CONTENT means the title is expanded, so a click collapses it to 20dp. Any other
            // height expands it. descExpanded mirrors the result, and the adapter refresh re-lays
            // out the row.
            if (expandableTitle.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                expandableTitle.getLayoutParams().height = AppStateChecker.dpToPx(VideoDetailsActiv.this, 20f);
                descExpanded = false;
            } else {
                expandableTitle.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                descExpanded = true;
            }
            adapter.refresh();
        }

    }

    public enum LoadState {
        ready,
        finish,
        loading,
        merging,
        init
    }

    public static class EvaluateWebView extends WebView {

        private String cur_url;

        public EvaluateWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setAbandonHandler(SafeHandler abandonHandler) {
            this.abandonHandler = new WeakReference<>(abandonHandler);
        }

        /**
         * The handler is held weakly, so this view does not keep it alive. get() may return null
         * once it is collected.
         */
        private WeakReference<SafeHandler> abandonHandler = new WeakReference<>(null);
        private Runnable abandonRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };

        private boolean abandoned = false;

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            // Every evaluateJavascript call goes through evaluateWithTimeout with -1L as the
            // timeout.
            evaluateWithTimeout(script, -1L, resultCallback);
        }

        @Override
        public void reload() {
            super.reload();
        }

        public String get_cur_url() {
            return cur_url;
        }

        public void evaluateWithTimeout(String script, long timeout, ValueCallback<String> resultCallback) {
        }

        @Override
        public void loadUrl(String url) {
            // The URL is recorded before loading, so get_cur_url returns the requested URL even
            // while the page is still loading.
            cur_url = url;
            SafeHandler handler = abandonHandler.get();
            if (handler != null) {
                // Starting a new load removes any pending abandonRunnable from the handler.
                handler.removeCallbacks(abandonRunnable);
            }

            super.loadUrl(url);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent) {
            // Returns false without calling super, so touches never reach the page or its
            // children.
            return false;
        }
    }

    public enum SubscribeAction {
        nothing,
        check,
        subscribe,
        unsubscribe,
        cancel,
        reload
    }
}

/*
 * Builds the VPN home page inside a host container and keeps it in step with the shared
 * VpnLinkManager. It inflates the page, wires its taps to connect, disconnect, server choice and
 * other screens, and turns each link event into a connected, connecting or disconnected look
 * through setState. The constructor runs init, which looks up the views, registers one
 * VpnStateListener and applies the link's current state; onPageShow then adds the traffic-speed
 * listener, hide removes the bus and traffic listeners, and onDestroy also removes the link
 * listener. The fields state, lastState and vpnCommand are shared by listener callbacks, delayed
 * runnables and animations. After a connect succeeds, the page opens a result screen and, a second
 * later, chains an interstitial, a subscription check and a reward dialog.
 */
package zentetro.norvitix.video.downloader.vpn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import co.calmeto.lib.ad.AdCallback;
import co.calmeto.lib.ad.AdErrorHandler;
import co.calmeto.lib.ad.AdEventTracker;
import co.calmeto.lib.ad.DlAdShowHelper;
import co.calmeto.lib.ad.DlBannerAdProxy;
import co.calmeto.lib.ad.interstitial.PangleInterstitial;
import co.calmeto.lib.ad.core.AbstractAdListener;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.showlimit.AdConfig;
import co.calmeto.lib.ad.showlimit.AdLog;
import co.calmeto.lib.ad.showlimit.AdShowHelper;
import co.calmeto.lib.ad.showlimit.CountryHelper;

import com.airbnb.lottie.LottieAnimationView;
import us.zaltemex.common.utils.NetworkUtils;
import com.common.unit.AnalyticsLogger;
import com.common.unit.AppLogger;
import com.common.unit.ClickThrottle;
import com.common.unit.attribution.AttributionManager;
import com.common.unit.report.StatReport;
import com.common.unit.util.DebugLog;
import com.common.unit.util.DensityUtils;
import com.common.unit.util.EventBusUtils;
import com.common.unit.util.LifecycleUtils;
import com.common.unit.util.ResourceUtils;

import com.download.corevpn.GeoLocator;
import com.download.corevpn.model.TrafficStats;
import com.download.corevpn.model.VpnInfo;

import com.valtavo.ping.StatReporter;
import com.valtavo.ping.VpnLinkManager;
import com.valtavo.ping.VpnStateListener;

import zentetro.norvitix.calmeto.main.account.activity.SignInActivity;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.calmeto.main.account.billing.BillingActivity;
import zentetro.norvitix.video.downloader.activity.WebViewActivity;
import zentetro.norvitix.calmeto.main.adconfigtomato.AdConfigManager;
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.video.downloader.activity.ConnectedResultActivity;
import zentetro.norvitix.video.downloader.activity.ServerSelActivity;
import zentetro.norvitix.calmeto.main.start.SettingActivity;
import zentetro.norvitix.calmeto.main.subscribe.SubscribeListener;
import zentetro.norvitix.calmeto.main.subscribe.SubscribeManager;
import zentetro.norvitix.calmeto.main.view.MenuDialog;
import zentetro.norvitix.calmeto.main.view.VpnAddTimeDialog;
import zentetro.norvitix.calmeto.main.view.VpnConnectionTestView;
import zentetro.norvitix.calmeto.main.view.VpnPromptDialog;
import zentetro.norvitix.video.logging.ScreenUtils;
import zentetro.norvitix.video.logging.SystemBarHelper;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.check.ImageLoadUtils;
import zentetro.norvitix.video.downloader.dialog.AddTimeRewardDialog;
import zentetro.norvitix.video.downloader.dialog.ConnectReportDialog;
import zentetro.norvitix.video.downloader.dialog.DisconnectDialog;
import zentetro.norvitix.video.downloader.dialog.RewardAdExitDialog;
import zentetro.norvitix.video.downloader.home.HomePagerNew;
import zentetro.norvitix.video.downloader.review.ReviewPrompter;
import zentetro.norvitix.video.downloader.ui.RippleSpreadView;
import zentetro.norvitix.video.downloader.ui.ToastUtils;
import zentetro.norvitix.video.downloader.vpn.bean.VPNStateEnum;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.MainHandler;

/**
 * Also serves as an AdCallback for the "vpn_home_banner" unit; its answers to that interface are
 * fixed values or screen-derived numbers near the end of the class.
 */
public class VpnDrawerViewHelper implements AdCallback {
    /**
     * state is the look last applied by setState, and refreshState and onDisconnected read it.
     * lastState is changed only by the two position animations and init, and it decides whether a
     * move to disconnected animates or snaps back.
     */
    private VPNStateEnum state;
    private VPNStateEnum lastState;
    private RelativeLayout topLayout;
    private RelativeLayout contentLayout;

    /**
     * The connect block; a tap on it goes through startVpn, the same as a tap on the middle round
     * text.
     */
    private RelativeLayout vpnConnLayout;
    /**
     * The server line; a tap opens server selection unless the link is connecting or
     * pre-connected.
     */
    private RelativeLayout vpnLineLayout;

    private RelativeLayout browserLayout;
    private RelativeLayout downloaderLayout;
    private LinearLayout browserButton;
    private LinearLayout downloaderButton;
    private View bottomView;
    //底部的SSR网速
    private LinearLayout speedLayout;
    private RelativeLayout skipLayout;
    private LinearLayout arrowTopLayout;
    private ImageView vpnImage;
    private ImageView vipIcon;
    private LottieAnimationView starAnim;
    private ImageView vpnButtonIcon;
    private LottieAnimationView vpnAnim;
    private TextView hintText;
    private ProgressBar hintProgress;
    private TextView vpnNameText;
    private ImageView browserIcon;
    private ImageView downloaderIcon;
    private LinearLayout hintLayout;
    private ImageView menuIcon;
    private ImageView backButton;
    private TextView titleText;
    private TextView swipeUpText;
    private ImageView swipeUpIcon;
    private ImageView speedTestIcon;
    private View uploadLayout;
    private TextView uploadText;
    private View downloadLayout;
    private TextView downloadText;
    private VpnConnectionTestView connectionTestView;
    private VpnPromptDialog speedTestDialog;
    private View outRoundView;
    private TextView midRoundText;
    private RippleSpreadView connectingRipple;
    private ImageView flagIcon;
    private LottieAnimationView connectingLottie;
    private AnimationDrawable connectingAnim;
    private VpnAddTimeDialog vipDialog;
    private AddTimeRewardDialog rewardVideoDialog;
    private RewardAdExitDialog resultDialog;
    private VpnStateListener connListener;
    private VpnStatus vpnHelper;
    private DisconnectDialog disconnectDialog;
    private ConnectReportDialog speedDialog;
    private ViewGroup container;
    private View rootView;
    private Context context;
    /**
     * true hides the bottom view and keeps the bottom margin as it is; false shows the bottom view
     * and sets the bottom margin from the screen height. onPageShow replaces it on each show.
     */
    private boolean compactMode;
    private HomePagerNew homePager;
    private OnHideListener hideListener;
    private DlBannerAdProxy bannerAdProxy;
    /**
     * 标记是否需要延迟命令
     */
    private boolean needDelayConn = true;

    /**
     * Markers kept in vpnCommand: commandConnecting while a connect runs, commandDisconnect while
     * a delayed disconnect look waits, and -1 when nothing is pending.
     */
    private final int commandConnecting = 97;
    private final int commandDisconnect = 98;
    /**
     * A delayed disconnect runnable applies its look only if this still equals commandDisconnect
     * when it runs, so a connect that starts in the meantime cancels it.
     */
    private int vpnCommand = -1;
    /**
     * Debounce for disconnect events: only the first one in each minDelta window (1000 ms) is
     * delayed; later ones in the same window are applied at once.
     */
    private long lastDisconnectTime = 0;
    private long minDelta = 1 * 1000;

    /**
     * Milliseconds the last link was up. onDisconnected sets it, onConnected resets it to 0, and
     * showSpeedDialog shows it or replaces a zero value with the link manager's own count.
     */
    private long connectDuration = 0;
    /**
     * Times of the last seven title taps, oldest first; onLogoClick opens settings when all seven
     * fall within 3000 ms.
     */
    private long[] clickTimes = new long[7];
    /**
     * connectStartTime is set when a connect starts and gives the connected time for stopVpn and
     * onDisconnected. waitStartTime is the time of the first pre-connect ad wait, and 0 means no
     * wait has started yet.
     */
    private long connectStartTime = 0;
    private long waitStartTime = 0;
    /**
     * True from onPageShow until hide.
     */
    private boolean showing = false;

    /**
     * init returns early when container is null, which leaves rootView null; the public methods
     * that check rootView then do nothing.
     */
    public VpnDrawerViewHelper(Context context, ViewGroup container, HomePagerNew homePager, boolean compactMode) {
        this.container = container;
        this.context = context;
        this.compactMode = compactMode;
        this.homePager = homePager;
        init();
    }

    /**
     * Called at the start of hide, before any dialogs are closed, when a listener is set.
     */
    public interface OnHideListener {
        void onHide();
    }

    /**
     * Clears the banner slot's child views; rootView must already be inflated.
     */
    private void removeBannerAd() {
        FrameLayout container = rootView.findViewById(R.id.container_ad_banner);
        if (null == container) {
            return;
        }
        container.removeAllViews();
    }

    /**
     * Releases the banner placement first, then empties the slot, so no ad view stays in the
     * layout after release.
     */
    private void releaseBannerAd() {
        if (null != bannerAdProxy) {
            bannerAdProxy.releasePlacement("vpn_home_banner");
        }
        removeBannerAd();
    }

    /**
     * Runs each time the root attaches to a window. The height is read inside post, after the slot
     * has been laid out; read directly, it could still be 0.
     */
    private void displayBannerAd() {
        if (null == rootView) {
            return;
        }
        if (!isAlive()) {
            return;
        }
        View view = rootView.findViewById(R.id.container_ad_banner);
        if (null == view) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                int h = view.getHeight();
                DebugLog.debug("mtest", "displayBannerAd  h: " + h + "   measureHeight: " + view.getMeasuredHeight());
                onBannerHeightChanged(h);
            }
        });
    }


    /**
     * The lottie is shown for CONNECTING and hidden for every other state; setState chooses
     * between these two.
     */
    private void showConnectingLottie() {
        if (connectingLottie != null) {
            connectingLottie.setVisibility(View.VISIBLE);
            connectingLottie.playAnimation();
        }
    }

    private void hideConnectingLottie() {
        if (connectingLottie != null) {
            connectingLottie.setVisibility(View.GONE);
            connectingLottie.cancelAnimation();
        }
    }

    /**
     * Every view is looked up before registerVpnListener and setState, because setState and the
     * listener callbacks write to those views. The order below is needed: views, listeners,
     * visibility, then the first state.
     */
    private void init() {
        if (null == container) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_vpn_drawer_out, container, false);
        // Index 0 puts the page first among the container's children, so it is drawn beneath the
        // ones added earlier.
        container.addView(rootView, 0);
        menuIcon = rootView.findViewById(R.id.menu_iv);
        // The sidebar opens only when the host is MainActivity and it has a home root; in other
        // hosts the tap only logs the event.
        menuIcon.setOnClickListener(v -> {
            AnalyticsProxy.onEvent(context, "vpn_sidebar_click");
            if (context instanceof MainActivity && ((MainActivity) context).getHomeRoot() != null) {
                ((MainActivity) context).getHomeRoot().openSidebar();
            }
        });
        // 初始化连接动画 Lottie
        connectingLottie = rootView.findViewById(R.id.connecting_lottie);
        connectingLottie.setAnimation("vpn/vpn_connecting.json");
        // A repeat count of -1 makes Lottie loop until cancelAnimation, which hideConnectingLottie
        // calls.
        connectingLottie.setRepeatCount(-1);
        // A clickable root consumes taps on the page's empty areas, so they are not passed on to
        // its parent.
        rootView.setClickable(true);
        topLayout = rootView.findViewById(R.id.llTop);
        contentLayout = rootView.findViewById(R.id.rlContent);
        vpnConnLayout = rootView.findViewById(R.id.rlVpnConn);
        vpnLineLayout = rootView.findViewById(R.id.rlVpnLine);
        browserLayout = rootView.findViewById(R.id.rlBrowser);
        downloaderLayout = rootView.findViewById(R.id.rlDownloader);
        browserButton = rootView.findViewById(R.id.llBrowser);
        browserButton = rootView.findViewById(R.id.llBrowser);
        downloaderButton = rootView.findViewById(R.id.llDownloader);
        bottomView = rootView.findViewById(R.id.vBottom);
        speedLayout = rootView.findViewById(R.id.rl_ssr_speed);
        skipLayout = rootView.findViewById(R.id.rlSkip);
        connectionTestView = rootView.findViewById(R.id.cvVpnTest);
        arrowTopLayout = rootView.findViewById(R.id.llArrowTop);
        vpnImage = rootView.findViewById(R.id.ivVpn);
        vipIcon = rootView.findViewById(R.id.ivVip);
        starAnim = rootView. findViewById(R.id.lottieStar);
        vpnButtonIcon = rootView. findViewById(R.id.ivLottie);
        vpnAnim = rootView. findViewById(R.id.lottieVpn);
        hintText = rootView.findViewById(R.id.tvHint);
        hintProgress = rootView.findViewById(R.id.pbHint);
        vpnNameText = rootView.findViewById(R.id.tvVpnName);
        browserIcon = rootView.findViewById(R.id.ivBrowser);
        downloaderIcon = rootView.findViewById(R.id.ivDownloader);
        hintLayout = rootView.findViewById(R.id.llHint);
        titleText = rootView.findViewById(R.id.tvTitle);
        titleText.setOnClickListener(v -> onTitleClick(v));
        swipeUpText = rootView.findViewById(R.id.tvSwipeUp);
        swipeUpIcon = rootView.findViewById(R.id.ivSwipeUp);
        speedTestIcon = rootView.findViewById(R.id.main_speed_test_iv);
        uploadLayout = rootView.findViewById(R.id.main_upload_layout);
        downloadLayout = rootView.findViewById(R.id.main_download_layout);
        uploadText = rootView.findViewById(R.id.main_upload_tv);
        downloadText = rootView.findViewById(R.id.main_download_tv);
        outRoundView = rootView.findViewById(R.id.main_out_round);
        midRoundText = rootView.findViewById(R.id.main_mid_round);
        connectingRipple = rootView.findViewById(R.id.main_connecting_rsv);
        flagIcon = rootView.findViewById(R.id.main_flag_iv);
        // Frame animation shown in the flag icon while connecting. hide sets it to null after
        // stopping it, and setState builds a new one on the next CONNECTING.
        connectingAnim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.vpn_connect_drawable_animation);
        midRoundText.setOnClickListener(v -> onMidRoundClick(v));
        rootView.findViewById(R.id.iv_coin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an access token the user is sent to sign in first; with one, the task
                // center opens directly.
                if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) {
                    SignInActivity.start(context, "vpn");
                } else {
                    WebViewActivity.startTaskCenter(context, "vpn");
                }
            }
        });
        rootView.findViewById(R.id.iv_billing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingActivity.Companion.open(context, "vpn");
            }
        });
        backButton = rootView.findViewById(R.id.iv_back);
        // A 56 dp square whose top margin equals the status bar height, so the back button sits
        // just below the status bar.
        RelativeLayout.LayoutParams back_params = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(AppContextHolder.getContext(), 56), ScreenUtils.dpToPx(AppContextHolder.getContext(), 56));
        back_params.topMargin = SystemBarHelper.INSTANCE.getStatusBarHeight(context);
        backButton.setLayoutParams(back_params);
        backButton.setOnClickListener(v -> onBackClick(v));
        vpnButtonIcon.setBackgroundResource(R.drawable.vpn_start);
        vpnImage.setImageResource(R.drawable.new_york);
        hintText.setText(ResourceUtils.getString(context, R.string.connect));

        // The link listener is added once per instance here and removed only in onDestroy, so it
        // can outlive hide.
        vpnHelper = new VpnStatus(context);
        registerVpnListener();

        // Each attach, including a reattach after detach, asks for the banner height again.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                DebugLog.debug("mtest", "vRoot onViewAttachedToWindow");
                displayBannerAd();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                DebugLog.debug("mtest", "vRoot onViewDetachedFromWindow");
            }
        });

        // A browser tap only logs and hides this page; the host behind it is then shown.
        View.OnClickListener browserClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("dl_vpn_browser_click");
                AnalyticsProxy.setUserId("tvp_home_browser_click");
                hide();
            }
        };
        browserButton.setOnClickListener(browserClickListener);

        speedTestIcon.setOnClickListener(v -> onSpeedTestClick(v));
        downloaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("dl_vpn_downloader_click");
                BrowserHelper.INSTANCE.openMyFiles(context, "home");
                AnalyticsProxy.setUserId("tvp_browser_home_dl_click");

            }
        });

        // Changing servers during a connect is refused with a toast, so the link manager is not
        // switched to another server in mid-connect.
        vpnLineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VpnLinkManager.getInstance().isConnecting() || VpnLinkManager.getInstance().isPreConnected()) {
                    ToastUtils.showMessage(context, "VPN is connecting");
                    return;
                }
                AnalyticsLogger.logEvent("dl_vpn_location_switch_click");
                Intent intent = new Intent(context, ServerSelActivity.class);
                context.startActivity(intent);
            }
        });

        vpnConnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVpn();
            }
        });

        // Sets the compact or full layout and registers this object on the event bus before the
        // first setState.
        updateLayoutVisibility();
        // The first state comes from the link manager: connected wins, then connecting or
        // pre-connected, and otherwise disconnected.
        if (VpnLinkManager.getInstance().isConnected()) {
            state = VPNStateEnum.CONNECTED;
        } else {
            if (VpnLinkManager.getInstance().isConnecting() || VpnLinkManager.getInstance().isPreConnected()) {
                state = VPNStateEnum.CONNECTING;
            } else {
                state = VPNStateEnum.DIS_CONNECTED;
            }
        }
        // Starting lastState at DIS_CONNECTED means a link that is already up at creation still
        // runs animateToConnected on the first setState(CONNECTED).
        lastState = VPNStateEnum.DIS_CONNECTED;

        setState(state);

        // The connection test view appears only with ads enabled and the link up; INVISIBLE keeps
        // its space in the layout.
        if (AdConfigManager.getInstance().isAdEnabled() && VpnLinkManager.getInstance().isConnected()) {
            connectionTestView.setVisibility(View.VISIBLE);
            connectionTestView.showAddButton();
        } else {
            connectionTestView.setVisibility(View.INVISIBLE);
        }
        // The VIP badge needs both a VIP server and an active link.
        VpnInfo vpnInfo = VpnLinkManager.getInstance().pickNonVipServer();
        if (null != vpnInfo && vpnInfo.isVip && VpnLinkManager.getInstance().isConnected()) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }
    }

    private void onTitleClick(View view) {
        onLogoClick();
    }

    private void onMidRoundClick(View view) {
        startVpn();
    }

    private void onBackClick(View view) {
        hide();
    }

    private void onSpeedTestClick(View view) {
        showSpeedTest();
    }

    /**
     * Shifts the window left by one and stores this tap last. Example: taps at 0, 400, 800, 1200,
     * 1600, 2000 and 2500 ms leave clickTimes[0] at 0, which is at least 2500 - 3000, so settings
     * opens and the window resets to zeros.
     */
    private void onLogoClick() {
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        if (clickTimes[0] >= (SystemClock.uptimeMillis() - 3000)) {
            clickTimes = new long[7];
            // A failed start of the settings screen is caught, so a title tap cannot end the
            // activity.
            try {
                context.startActivity(new Intent(context, SettingActivity.class));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Gate order: the click throttle, then a toast while connecting, then a network check before
     * any connect. A tap while connected opens the disconnect dialog instead.
     */
    private void startVpn() {
        if (!ClickThrottle.getInstance().tryAcquireClick()) {
            return;
        }
        if (VpnLinkManager.getInstance().isConnecting() || VpnLinkManager.getInstance().isPreConnected()) {
            ToastUtils.showMessage(context, "VPN is connecting");
            return;
        }
        if (!VpnLinkManager.getInstance().isConnected()) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtils.showMessageRes(context, R.string.net_desc);
                return;
            }
            DebugLog.debug("mtest", "210529p-startVpn 正在连接...");
            AnalyticsProxy.setUserId("tvp_vpn_connect_start");
            // A VIP server is used only when the stored VIP expiry is above 0 and a VIP server
            // exists; otherwise the non-VIP pick is used, with the second argument set to true.
            VpnInfo vipServer = VpnLinkManager.getInstance().pickVipServer();
            if (UserInfoUtils.getVipExpire() > 0 && null != vipServer) {
                VpnLinkManager.getInstance().startConnect(vipServer, false);
            } else {
                VpnLinkManager.getInstance().startConnect(VpnLinkManager.getInstance().pickNonVipServer(), true);
            }
            AnalyticsLogger.logEvent("dl_vpn_connect_manual");
            StatReporter.postConnectStatus(context, 3, 0);
            // Connect animation type 1 plays once and then moves on to the looping type 2, unless
            // the link is already up when it ends.
            starAnim.playAnimation();
            playConnectAnim(1);
            StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean();
            segBean.setAction(AttributionManager.getInstance().isEnabled() ? "VPN" : "other");
            AnalyticsProxy.fetchConfig("tvp_vpn_connect_manual", segBean);
        } else {
            // The dialog and its listener are made once and reused; hide sets the field to null
            // only when the dialog was open.
            if (null == disconnectDialog) {
                disconnectDialog = new DisconnectDialog(context);
                disconnectDialog.setDisconnectListener(new DisconnectDialog.OnDisconnectListener() {
                    @Override
                    public void onDisconnect() {
                        // After the link stops, the review menu or the speed report shows 500 ms
                        // later. The menu needs a FragmentActivity host and a positive review
                        // check; otherwise the report opens without the add-time ad.
                        ReviewPrompter.INSTANCE.incrementVpnCount();
                        stopVpn();
                        AdLog.i("kcc", "disconnect event 1");
                        MainHandler.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ReviewPrompter.INSTANCE.shouldPromptReviewByVpn() && context != null && context instanceof androidx.fragment.app.FragmentActivity) {
                                    new MenuDialog(context, "VPN").show();
                                } else {
                                    showSpeedDialog(false);
                                }
                            }
                        }, 500);
                    }
                });
            }
            disconnectDialog.show();
        }
    }

    /**
     * Stop VPN service and update UI
     */
    private void stopVpn() {
        // The connect animation and button icon are hidden before the disconnect. The reported
        // time is the milliseconds since connectStartTime, or -1 when no start was recorded.
        AnalyticsLogger.logEvent("dl_vpn_disconnect_manual");
        vpnAnim.cancelAnimation();
        vpnAnim.setVisibility(View.GONE);
        vpnButtonIcon.setVisibility(View.GONE);
        VpnLinkManager.getInstance().disconnect();
        DebugLog.debug("mtest", "startVpn 断开连接...");

        StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean();
        segBean.setAction(AttributionManager.getInstance().isEnabled() ? "VPN" : "other");
        AnalyticsProxy.fetchConfig("tvp_vpn_active_disconnect", segBean);
        if(connectStartTime > 0) {
            StatReporter.postConnectStatus(context, 4, System.currentTimeMillis() - connectStartTime);
        }else {
            StatReporter.postConnectStatus(context, 4, -1);
        }
    }

    /**
     * Returns the attribution manager's enabled flag; updateLayoutVisibility uses it to choose the
     * back button, speed layout and skip layout.
     */
    private boolean isVip() {
        return AttributionManager.getInstance().isEnabled();
    }

    /**
     * In full mode the server line's bottom margin becomes 0.2513158 of the height left after the
     * status and navigation bars. Example: 2400 - 80 - 120 = 2200 px, times 0.2513158 is 552.9,
     * stored as 552. Compact mode leaves the margin unchanged.
     */
    private void adjustBottomMargin() {
        int statusBarHeight = DensityUtils.getStatusBarHeight(context);
        int screenheight = DensityUtils.getScreenHeight(context);
        int navBarHeight = DensityUtils.getNavigationBarHeight(context);
        int screenwidth= DensityUtils.getScreenWidth(context);
        float contentMaxheight = (screenheight - statusBarHeight - navBarHeight);
        float bottomMargin = 0;
        if(!compactMode) {
            bottomMargin = contentMaxheight * 0.2513158f;
        }
        ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams) vpnLineLayout.getLayoutParams();
        if(!compactMode) {
            bottomParams.bottomMargin = (int) bottomMargin;
        }
    }

    /**
     * The compact branch sets speedLayout first, but the isVip line after it sets speedLayout
     * again, so its final visibility follows only isVip.
     */
    private void updateLayoutVisibility() {
        if (!compactMode) {
            bottomView.setVisibility(View.VISIBLE);
            speedLayout.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.GONE);
            speedLayout.setVisibility(View.VISIBLE);
        }
        backButton.setVisibility(isVip() ? View.GONE : View.VISIBLE);
        speedLayout.setVisibility(isVip() ? View.GONE : View.VISIBLE);
        skipLayout.setVisibility(isVip() ? View.VISIBLE : View.GONE);
        adjustBottomMargin();
        // Bus registration happens here, so both init and each onPageShow reach it; hide and
        // onDestroy unregister it.
        EventBusUtils.register(this);
    }

    /**
     * Show order: layout for the new mode, a state check against the link, the server label,
     * analytics, then the traffic listener and an optional auto-connect last. That way a connect
     * starts only after the page already matches the link.
     */
    public void onPageShow(boolean compactMode, boolean connect) {
        if (null == rootView) {
            return;
        }
        this.compactMode = compactMode;
        showing = true;
        updateLayoutVisibility();
        refreshState();
        postLinkEvent();

        StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean();
        segBean.setAction(AttributionManager.getInstance().isEnabled() ? "VPN" : "other");
        AnalyticsProxy.fetchConfig("tvp_vpn_page_show", segBean);
        onAfterShow();

        if (context instanceof MainActivity) {
            ((MainActivity) context).hideFloatMusicPlayerView();
        }
        // Paired with removeListener in hide and onDestroy; each show adds it again after a hide.
        TrafficStats.addListener(vpnStateListener);
        setAutoConnect(connect);
    }

    /**
     * With true, starts a connect when the link is idle.
     */
    public void setAutoConnect(boolean connect) {
        // A connect starts only when the link is not connecting, pre-connected or connected, so a
        // repeated call cannot start a second connect or open the disconnect dialog.
        if(connect) {
            if (!VpnLinkManager.getInstance().isConnecting() && !VpnLinkManager.getInstance().isPreConnected() && !VpnLinkManager.getInstance().isConnected()) {
                startVpn();
            }
        }
    }

    /**
     * Puts the page into the connecting state, or back to disconnected.
     */
    public void setConnectingUi(boolean connecting) {
        // Only the look changes; the link itself is not started or stopped.
        if (!isAlive()) {
            return;
        }
        setState(connecting ? VPNStateEnum.CONNECTING : VPNStateEnum.DIS_CONNECTED);
    }

    /**
     * The link was up when the app went away: with true, the page connects again.
     */
    public void setReconnectUi(boolean reconnect) {
        // Same as setAutoConnect: true starts a connect only when the link is idle.
        setAutoConnect(reconnect);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Teardown for leaving the page. The frame animation is set to null only when it was running,
     * and the dialogs only when they were open, so closed ones stay for reuse.
     */
    public void hide() {
        if (null == rootView) {
            return;
        }
        showing = false;
        if (hideListener != null) {
            hideListener.onHide();
        }
        if (context instanceof MainActivity) {
            ((MainActivity) context).reShowFloatMusicPlayerView();
            // The banner is released only in a MainActivity host, in the same step that brings the
            // music player back.
            releaseBannerAd();
        }
        if (null != connectingAnim && connectingAnim.isRunning()) {
            connectingAnim.stop();
            connectingAnim = null;
        }
        if (null != disconnectDialog) {
            if (disconnectDialog.isShowing()) {
                disconnectDialog.dismiss();
                disconnectDialog = null;
            }
        }
        if (null != speedDialog) {
            if (speedDialog.isShowing()) {
                speedDialog.dismiss();
                speedDialog = null;
            }
        }
        // The link listener added in init stays registered, so state callbacks still arrive after
        // hide; they check isAlive before touching views.
        EventBusUtils.unregister(this);
        TrafficStats.removeListener(vpnStateListener);
    }

    /**
     * For the host screen's end: closes the dialogs and removes the link listener that init
     * added, and the bus and traffic listeners that a page still shown holds.
     */
    public void onDestroy() {
        dismissAllDialogs();
        VpnLinkManager.getInstance().removeListener(connListener);
        EventBusUtils.unregister(this);
        TrafficStats.removeListener(vpnStateListener);
    }

    public void onVisibilityChanged(boolean isVisible) {
        if (null == rootView) {return;}
    }

    /**
     * Reset by each onConnectStart, and set true once the pre-connect placement load has started,
     * so later onPreConnected calls in the same connect skip the reload.
     */
    private boolean preConnectAdLoaded = false;

    /**
     * All link callbacks set the shared state, vpnCommand and timing fields, and most return early
     * once isAlive fails, so a detached page only keeps its bookkeeping current.
     */
    private void registerVpnListener() {
        connListener = new VpnStateListener() {
            // True from the start of a connect until a disconnected or error look is applied; it
            // lives in the listener, not in the helper.
            private boolean vpnConnecting = false;

            @Override
            public void onConnecting(VpnInfo server) {
            }

            // Times and ad-wait flags are reset before the isAlive check, so a detached page still
            // starts the next pre-connect phase fresh.
            @Override
            public void onConnectStart() {
                connectStartTime = System.currentTimeMillis();
                AppLogger.debug("mtest", "-VpnDrawerViewHelper-setVpnConnListener-onConnecting-");
                vpnConnecting = true;
                preConnectAdLoaded = false;
                waitStartTime = 0;
                if (!isAlive()) {
                    return;
                }
                state = VPNStateEnum.CONNECTING;
                setState(VPNStateEnum.CONNECTING);
                vpnCommand = commandConnecting;
                connectStartTime = System.currentTimeMillis();
            }

            // The auth step clears vpnCommand, so a delayed disconnect runnable that is still
            // waiting will not apply its look.
            @Override
            public void onAuth(Intent intent) {
                AppLogger.debug("mtest", "-VpnDrawerViewHelper-setVpnConnListener-onAuth-");
                vpnCommand = -1;
            }

            /**
             * preConnected
             *
             * @param preConnectedServer VpnInfo
             * @return 返回一个 long 值。如果需要预连接时增加广告等待操作， 返回值需要大于 0 。如果不需要等待广告， 返回值为 0.
             */
            @Override
            public long onPreConnected(VpnInfo preConnectedServer) {
                // Returns how many milliseconds the link manager should wait before finishing the
                // connect so an ad can load: 1000 to wait another second, 0 to go on. Waits stop
                // once the elapsed time since waitStartTime passes AdConfig.getPreConnectWaitMs().
                AppLogger.debug("mtest", "-VpnDrawerViewHelper-setVpnConnListener-onPreConnected-");
                vpnConnecting = true;
                state = VPNStateEnum.CONNECTING;
                vpnCommand = commandConnecting;
                String countryCode = CountryHelper.getCountryCode(context);
                if (!preConnectAdLoaded) {
                    AdLog.i("Ad-LoadPreConnectAd", "Load vpn_pre_connected ADs");
                    new AdErrorHandler.Builder(context)
                            .setSource(CountryHelper.getCountryCode(context))
                            .setPlacement("connect_succ")
                            .build()
                            .load();
                    preConnectAdLoaded = true;
                }
                // Waiting only happens with a server and when the "connected" placement is allowed
                // to show now; otherwise 0 is returned at the end.
                if (preConnectedServer != null && AdShowHelper.canShow(context, "connected")) {
                    // The wait window starts at the first call of this connect and is not moved by
                    // later calls. Example: a 3000 ms limit and a first call at t gives 1000 ms
                    // waits until t + 3000, then 0.
                    if (waitStartTime == 0) {
                        waitStartTime = System.currentTimeMillis();
                    }
                    int expectWaitAdSec = AdConfig.getPreConnectWaitMs();
                    long waitDuration = System.currentTimeMillis() - waitStartTime;
                    AdLog.i("Ad-LoadPreConnectAd", "\nwaitDuration=" + waitDuration + ", expectWaitAdSec =" + expectWaitAdSec);
                    if (expectWaitAdSec > 0 && waitDuration <= expectWaitAdSec) {
                        boolean hasAdLoading = false;
                        // In first-id mode only the first ad's loading flag counts; otherwise any
                        // ad that is still loading is enough to keep waiting.
                        List<AdBase> adBaseList = AdErrorHandler.getAdsForPlacements("connected");
                        boolean isWaitFirstId = AdConfig.isWaitFirstId();
                        for (AdBase adBase : adBaseList) {
                            if (!preConnectAdLoaded) {
                                break;
                            }
                            if (isWaitFirstId) {
                                hasAdLoading = adBase.isLoading();
                                AdLog.i("Ad-LoadPreConnectAd", "first id is loading? ->" + hasAdLoading);
                                break;
                            }
                            if (adBase.isLoading()) {
                                hasAdLoading = true;
                                break;
                            }
                        }
                        // When nothing is loading there is nothing to wait for, so the connect
                        // goes on at once.
                        if (preConnectAdLoaded && !hasAdLoading) {
                            AdLog.i("ad-LoadPreConnectAd", "hasAdLoading =" + hasAdLoading);
                            return 0; /* 不等待，直接按正常逻辑走 */
                        }

                        // Waiting ends early when the awaited ad is ready for this country: in
                        // first-id mode the first ad, or its show timeout passing; in the other
                        // mode any ad in the list.
                        if (isWaitFirstId) {
                            if (adBaseList.size() > 0) {
                                AdBase adBase = adBaseList.get(0);
                                if (adBase.isAvailableForCountry(countryCode) || adBase.isShowTimedOut()) {
                                    AdLog.i("ad-LoadPreConnectAd", "First ID loaded or timeout");
                                    return 0;
                                }
                            }
                        } else {
                            for (AdBase adBase : adBaseList) {
                                if (adBase.isAvailableForCountry(countryCode)) {
                                    AdLog.i("ad-LoadPreConnectAd", "any connected ID loaded");
                                    return 0;
                                }
                            }
                        }
                        return 1000;    // 等待 1s ，继续执行，先尝试展示预连接广告
                    } else {
                        AdLog.i("Ad-LoadPreConnectAd", "not wait or wait timeout");
                    }
                }
                return 0;
            }

            // The page is reset to a zero duration, shown as connected, the post-connect flow
            // runs, and the server label is refreshed with the final server.
            @Override
            public void onConnected(VpnInfo connectedServer) {
                AppLogger.debug("mtest", "-VpnDrawerViewHelper-setVpnConnListener-onConnected-");
                if (!isAlive()) {
                    return;
                }
                connectDuration = 0;
                setState(VPNStateEnum.CONNECTED);
                onVpnConnected();
                vpnCommand = -1;
                postLinkEvent();
            }

            // Disconnect events during a pending connect are ignored, so a retry does not flash
            // the disconnected look.
            @Override
            public void onDisconnected(VpnInfo server, boolean isAuthFailed) {
                AppLogger.debug("mtest", "-VpnDrawerViewHelper-setVpnConnListener-onDisconnected-");
                if (state == VPNStateEnum.CONNECTING && VpnLinkManager.getInstance().isPendingConnect()) {
                    return;
                }
                AdLog.i("kcc", "onDisconnected");
                // An auth failure during a connect starts the subscription offer before the
                // isAlive check, so it runs even when the page is detached.
                if (state == VPNStateEnum.CONNECTING && isAuthFailed) {
                    SubscribeManager.checkAndStartAfterAd(context, "vip_connect_fail", false, null);
                }
                DebugLog.debug("mtest", "VpnDrawer onDisconnected  needDelayConn: " + needDelayConn);
                if (!isAlive()) {
                    return;
                }
                connectionTestView.setVisibility(View.INVISIBLE);
                connectionTestView.showAddButton();
                AdConfigManager.getInstance().resetCountdown();
                // With no recorded start, the time is counted from app start instead.
                connectDuration = System.currentTimeMillis() - (connectStartTime== 0 ? DvbApplication.appStartTime : connectStartTime);
                // The first disconnect in a window is shown 1000 ms later and only if vpnCommand
                // still holds commandDisconnect then. Example: events at 0 ms and 400 ms; the
                // first posts a delay, and the second, 400 ms after it, is applied at once below.
                if (needDelayConn) {
                    vpnCommand = commandDisconnect;
                    if (System.currentTimeMillis() - lastDisconnectTime >= minDelta) {
                        lastDisconnectTime = System.currentTimeMillis();
                        MainHandler.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DebugLog.debug("mtest", "after VpnCommadMinDelta  vpn_command == VPN_DISCONN: " + (vpnCommand == commandDisconnect) + "  life: " + isAlive());
                                if (vpnCommand == commandDisconnect) {
                                    if (!isAlive()) {
                                        return;
                                    }
                                    setState(VPNStateEnum.DIS_CONNECTED);
                                    if (vpnConnecting) {
                                        vpnConnecting = false;
                                    }
                                }
                                // The marker is cleared in both cases, so one delayed runnable
                                // cannot affect a later event.
                                vpnCommand = -1;
                            }
                        }, minDelta);
                        return;
                    }
                }
                setState(VPNStateEnum.DIS_CONNECTED);
                if (vpnConnecting) {
                    vpnConnecting = false;
                }
            }

            // state is set to ERROR, but setState at once replaces it with DIS_CONNECTED; the test
            // view is hidden and the marker is cleared.
            @Override
            public void onError(int errorCode, String errorMessage) {
                AppLogger.debug("mtest", "-VpnDrawerViewHelper-setVpnConnListener-onError-error->" + errorCode + "-message->" + errorMessage);

                DebugLog.debug("mtest", " onError");
                AnalyticsLogger.logEvent("dl_vpn_connect_manual_fail");
                if (!isAlive()) {
                    return;
                }
                state = VPNStateEnum.ERROR;
                setState(VPNStateEnum.DIS_CONNECTED);
                connectionTestView.setVisibility(View.INVISIBLE);
                connectionTestView.showAddButton();
                if (vpnConnecting) {
                    vpnConnecting = false;
                }
                vpnCommand = -1;
            }

            @Override
            public void onServerListUpdated() {
            }
        };
        VpnLinkManager.getInstance().addListener(connListener);
    }

    /**
     * The single place where a state becomes a look: speed rows, lottie, flag, hint, button and
     * dialogs. It ends any running frame animation first, so each branch below starts from a
     * stopped flag icon.
     */
    private void setState(VPNStateEnum state) {
        this.state = state;
        uploadLayout.setVisibility(this.state == VPNStateEnum.CONNECTED ? View.VISIBLE : View.GONE);
        downloadLayout.setVisibility(this.state == VPNStateEnum.CONNECTED ? View.VISIBLE : View.GONE);
        // Show/hide connection animation based on state
        if (this.state == VPNStateEnum.CONNECTING) {
            showConnectingLottie();
        } else {
            hideConnectingLottie();
        }
        if (null != connectingAnim && connectingAnim.isRunning()) {
            connectingAnim.stop();
        }
        // In connected or connecting looks, the speed report and the server dialog of the test
        // view are closed.
        if (VPNStateEnum.DIS_CONNECTED != this.state
                && VPNStateEnum.ERROR != this.state) {
            stopConnectionTest();
        }
        // The ERROR branch shares the button and hint handling with CONNECTED, but shows the start
        // icon and clears both connect animations.
        if (VPNStateEnum.CONNECTED == this.state
                || VPNStateEnum.ERROR == this.state) {
            vpnButtonIcon.setVisibility(View.VISIBLE);
            if (VPNStateEnum.CONNECTED == this.state) {
                vpnButtonIcon.setBackgroundResource(R.drawable.vpn_end);
                hintText.setText(ResourceUtils.getString(context, R.string.home_connected));
                flagIcon.setImageResource(R.drawable.ic_vpn_connected);
                animateToConnected();
            } else {
                vpnButtonIcon.setBackgroundResource(R.drawable.vpn_start);
                hintText.setText(ResourceUtils.getString(context, R.string.connect));
                flagIcon.setImageResource(R.drawable.ic_vpn_disconnect);
                starAnim.cancelAnimation();
                starAnim.setVisibility(View.GONE);
                vpnAnim.cancelAnimation();
                vpnAnim.setVisibility(View.GONE);
                AnalyticsLogger.logEvent("dl_vpn_connect_fail");
            }
            updateVpnUi(this.state);
            hintProgress.setVisibility(View.GONE);
        } else if (VPNStateEnum.DIS_CONNECTED == this.state) {
            // Closing every dialog here also clears the ad manager's pending flag.
            dismissAllDialogs();
            vpnButtonIcon.setVisibility(View.VISIBLE);
            vpnButtonIcon.setBackgroundResource(R.drawable.vpn_start);
            updateVpnUi(this.state);
            //先停止上一个动画
            if (vpnAnim != null) {
                vpnAnim.cancelAnimation();
                vpnAnim.setVisibility(View.GONE);
            }
            // Only a page that showed the connected layout animates back; any other start snaps to
            // the default positions.
            if (VPNStateEnum.CONNECTED == lastState) {
                //已连接而 -> 未连接 UI
                animateToDisconnected();
            } else {
                //初始化设置默认UI
                resetLayoutPosition();
            }


            // The flag, hint and star are set last, after the position change has started.
            flagIcon.setImageResource(R.drawable.ic_vpn_disconnect);
            hintText.setText(ResourceUtils.getString(context, R.string.connect));
            hintProgress.setVisibility(View.GONE);
            starAnim.cancelAnimation();
            starAnim.setVisibility(View.GONE);
        } else if (VPNStateEnum.CONNECTING == this.state) {
            vpnButtonIcon.setVisibility(View.GONE);
            hintText.setText(ResourceUtils.getString(context, R.string.vpn_hint_connecting));

            // hide may have set the drawable to null, so it is built again before being shown in
            // the flag.
            if (null == connectingAnim) {
                connectingAnim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.vpn_connect_drawable_animation);
            }
            flagIcon.setImageDrawable(connectingAnim);
            connectingAnim.start();
            if (vpnAnim.getVisibility() != View.VISIBLE) {
                DebugLog.debug("mtest", "lottieVpn.getVisibility() != View.VISIBLE");
                playConnectAnim(2);
            }
        }
    }

    /**
     * Nothing happens when lastState is already CONNECTED, so the repeated setState(CONNECTED)
     * calls from refreshState and checkConnectedLottie do not play the move twice.
     */
    private void animateToConnected() {
        if (null == contentLayout || null == outRoundView || null == connectionTestView) {
            return;
        }
        if (VPNStateEnum.CONNECTED == lastState) {
            return;
        }

        lastState = VPNStateEnum.CONNECTED;
        // With ads enabled the test view starts fully transparent and fades in with the move;
        // otherwise it stays invisible.
        if (AdConfigManager.getInstance().isAdEnabled()) {
            connectionTestView.setAlpha(0f);
            connectionTestView.setVisibility(View.VISIBLE);
            connectionTestView.showAddButton();
        } else {
            connectionTestView.setVisibility(View.INVISIBLE);
        }

        // All offsets are in dp, turned into pixels here; the same three values are used by
        // animateToDisconnected.
        int defaultTop = ScreenUtils.dpToPx(AppContextHolder.getContext(), 24);
        int deltaY = ScreenUtils.dpToPx(AppContextHolder.getContext(), 44);
        int extraMargin = ScreenUtils.dpToPx(AppContextHolder.getContext(), 16);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(animation -> updateConnectedFrame(deltaY, extraMargin, layoutParams, defaultTop, animation));
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * At progress p the content moves up by deltaY·p, the outer ring moves up by 2·extraMargin·p
     * and shrinks to 1 - 0.14p. Example at density 3 with p = 1: content -132 px, ring -96 px at
     * scale 0.86, top margin 72 - 48 = 24 px, test view alpha 1.
     */
    private void updateConnectedFrame(int deltaY, int extraMargin, RelativeLayout.LayoutParams layoutParams, int defaultTop, ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();
        contentLayout.setTranslationY(-deltaY * progress);
        outRoundView.setTranslationY(-(extraMargin * 2) * progress);
        int topMargin = (int) (defaultTop - extraMargin * progress);
        layoutParams.setMargins(0, topMargin, 0, 0);
        contentLayout.setLayoutParams(layoutParams);
        outRoundView.setScaleX(1.0f - 0.14f * progress);
        outRoundView.setScaleY(1.0f - 0.14f * progress);
        connectionTestView.setAlpha(progress);
    }

    /**
     * Sets the same values as progress 0 of the move, with no animation, for a page that never
     * showed the connected layout.
     */
    private void resetLayoutPosition() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.setMargins(0, ScreenUtils.dpToPx(AppContextHolder.getContext(), 24), 0, 0);
        contentLayout.setTranslationY(0);
        outRoundView.setTranslationY(0);
        outRoundView.setScaleX(1.0f);
        outRoundView.setScaleY(1.0f);
        connectionTestView.setAlpha(1.0f);
    }

    // 开启位移动画
    private void animateToDisconnected() {
        if (null == contentLayout || null == outRoundView || null == connectionTestView) {
            return;
        }
        // lastState is set at the start, so a CONNECTED that arrives during this 500 ms run can
        // start animateToConnected again.
        lastState = VPNStateEnum.DIS_CONNECTED;
        int defaultTop = ScreenUtils.dpToPx(AppContextHolder.getContext(), 24);
        int deltaY = ScreenUtils.dpToPx(AppContextHolder.getContext(), 44);
        int extraMargin = ScreenUtils.dpToPx(AppContextHolder.getContext(), 16);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.addUpdateListener(animation -> updateDisconnectedFrame(deltaY, extraMargin, layoutParams, defaultTop, animation));
        // The test view is hidden only after the fade ends, so it stays visible while fading out.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                connectionTestView.setVisibility(View.INVISIBLE);
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * The same formula as updateConnectedFrame, driven from 1 down to 0, so each frame mirrors the
     * connected move.
     */
    private void updateDisconnectedFrame(int deltaY, int extraMargin, RelativeLayout.LayoutParams layoutParams, int defaultTop, ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();
        contentLayout.setTranslationY(-deltaY * progress);
        outRoundView.setTranslationY(-(extraMargin * 2) * progress);
        int topMargin = (int) (defaultTop - extraMargin * progress);
        layoutParams.setMargins(0, topMargin, 0, 0);
        contentLayout.setLayoutParams(layoutParams);
        outRoundView.setScaleX(1.0f - 0.14f * progress);
        outRoundView.setScaleY(1.0f - 0.14f * progress);
        connectionTestView.setAlpha(progress);
    }

    /**
     * A test is refused while connecting or pending. The dialog is built once, cannot be closed by
     * an outside touch, and its key listener consumes every key.
     */
    private void showSpeedTest() {
        if (VpnLinkManager.getInstance().isConnecting() || VpnLinkManager.getInstance().isPendingConnect()) {
            com.common.unit.util.ToastUtils.showLongToast(AppContextHolder.getContext(), "cannot test when vpn connecting");
            return;
        }
        if (null == speedTestDialog) {
            speedTestDialog = new VpnPromptDialog(context);
            speedTestDialog.setCanceledOnTouchOutside(false);
            speedTestDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                            // 点击返回键或 Home 键，先触发广告，再关闭弹窗
                            speedTestDialog.showServerAd((FragmentActivity) speedTestDialog.getOwnerActivity());
                            // The dialog closes 500 ms after the ad is asked for, giving the ad
                            // time to come up first.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    speedTestDialog.dismiss();
                                }
                            }, 500);
                            return true;
                        }
                    }
                    return true;
                }
            });
        }
        speedTestDialog.startSpeedTest();
    }


    /**
     * Only a failed auth changes the page: it is set to disconnected; a successful auth leaves it
     * as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventbusEvents.VpnConnAuthEvent event) {
        if (event == null) {return;}
        if (!isAlive()) {return;}
        if (!event.authSuc) {
            setState(VPNStateEnum.DIS_CONNECTED);
        }
    }

    /**
     * Builds a link event from the selected server and passes it straight to onEvent, without
     * going through the bus. In auto mode the name and description come from fixed strings; an
     * exception is printed and the label left as it was.
     */
    private void postLinkEvent() {
        if (!isAlive()) {
            return;
        }
        try {
            if (VpnLinkManager.getInstance().isAutoMode()) {
                EventbusEvents.VpnLinkEvent vpnLinkEvent = new EventbusEvents.VpnLinkEvent();
                // Get selected server icon
                vpnLinkEvent.icon = GeoLocator.getInstance(context).getSelectedServer().img;
                vpnLinkEvent.name = ResourceUtils.getString(context, R.string.auto_title);
                vpnLinkEvent.desc = ResourceUtils.getString(context, R.string.auto_link_hint);
                onEvent(vpnLinkEvent);
            } else {
                EventbusEvents.VpnLinkEvent vpnLinkEvent = new EventbusEvents.VpnLinkEvent();
                vpnLinkEvent.icon = GeoLocator.getInstance(context).getSelectedServer().img;
                vpnLinkEvent.name = GeoLocator.getInstance(context).getSelectedServer().city;
                vpnLinkEvent.desc = GeoLocator.getInstance(context).getSelectedServer().desc;
                onEvent(vpnLinkEvent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty icon or name leaves the current image or label in place. The image falls back to
     * the New York picture on error, and the page state is checked again at the end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventbusEvents.VpnLinkEvent event) {
        if (event == null) {return;}
        if (!isAlive()) {return;}
        String icon = event.icon;
        String name = event.name;
        String desc = event.desc;
        boolean isBt = event.isBt;
        if (!TextUtils.isEmpty(icon)) {
            ImageLoadUtils.loadImageWithError(context, icon, vpnImage, R.drawable.new_york);
        }
        if (!TextUtils.isEmpty(name)) {
            vpnNameText.setText(name);
        }
        refreshState();
    }

    /**
     * Two city names map to the New York picture and Frankfurt to its own; other cities load the
     * server's image URL. The label is the auto-mode text, or the server city when one exists.
     */
    private void updateVpnUi(VPNStateEnum state) {
        VpnInfo server = VpnLinkManager.getInstance().pickNonVipServer();
        if (server != null && !TextUtils.isEmpty(server.img)) {
            if ("New York".equals(server.city) || "San Francisco".equals(server.city)) {
                ImageLoadUtils.loadImageFromResource(context, R.drawable.new_york, vpnImage, R.drawable.new_york);
            } else if ("Frankfurt".equals(server.city)){
                ImageLoadUtils.loadImageFromResource(context, R.drawable.frankfurt, vpnImage, R.drawable.new_york);
            } else {
                ImageLoadUtils.loadImageWithPlaceholderOnly(context, server.img, vpnImage, R.drawable.new_york);
            }
        } else {
            // With no server or image, the picture is set as the background, not the image.
            vpnImage.setBackgroundResource(R.drawable.new_york);
        }
        if (VpnLinkManager.getInstance().isAutoMode()) {
            vpnNameText.setText(R.string.vpn_link_name);
        } else {
            if (null != server) {
                vpnNameText.setText(server.city);
            }
        }
        // The VIP badge shows only for a VIP server while the link is up.
        if (null != server && server.isVip && VpnLinkManager.getInstance().isConnected()) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Each type first cancels the animation and drops old listeners, so an earlier type's
     * callbacks cannot fire into the new one. Type 1 plays once and then moves to type 2; type 2
     * loops; type 3 plays once.
     */
    private void playConnectAnim(int type) {
        if (type == 1) {
            vpnAnim.cancelAnimation();
            vpnAnim.removeAllAnimatorListeners();
            vpnAnim.setAnimation("vpn/1/1.json");
            vpnAnim.setImageAssetsFolder("vpn/1/images/");
            vpnAnim.setRepeatCount(0);
            vpnAnim.setVisibility(View.GONE);
            vpnAnim.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    DebugLog.debug("mtest", "onAnimationStart  1");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    DebugLog.debug("mtest", "onAnimationEnd  1");
                    // When the one-shot intro ends with the link up, no loop starts; otherwise the
                    // waiting loop takes over.
                    if (VpnLinkManager.getInstance().isConnected()) {
                        if (vpnAnim != null) {
                            vpnAnim.cancelAnimation();
                        }
                    } else {
                        playConnectAnim(2);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    DebugLog.debug("mtest", "onAnimationCancel 1");

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    DebugLog.debug("mtest", "onAnimationRepeat 1");

                }
            });
            vpnAnim.playAnimation();
        } else if (type == 2) {
            vpnAnim.cancelAnimation();
            vpnAnim.removeAllAnimatorListeners();
            vpnAnim.setAnimation("vpn/2/2.json");
            vpnAnim.setImageAssetsFolder("vpn/2/images/");
            vpnAnim.setRepeatCount(-1);
            vpnAnim.setVisibility(View.GONE);
            vpnAnim.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    DebugLog.debug("mtest", "onAnimationStart 2");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    DebugLog.debug("mtest", "onAnimationEnd 2");
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    DebugLog.debug("mtest", "onAnimationCancel 2");

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    DebugLog.debug("mtest", "onAnimationRepeat 2");
                    // Each loop of the waiting animation checks the link, so the page moves to
                    // connected within one loop after the link comes up.
                    checkConnectedLottie();
                }
            });
            vpnAnim.playAnimation();
        } else if (type == 3) {
            vpnAnim.cancelAnimation();
            vpnAnim.removeAllAnimatorListeners();
            vpnAnim.setAnimation("vpn/3/3.json");
            vpnAnim.setImageAssetsFolder("vpn/3/images/");
            vpnAnim.setRepeatCount(0);
            vpnAnim.setVisibility(View.GONE);
            vpnAnim.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    DebugLog.debug("mtest", "onAnimationStart 3");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    DebugLog.debug("mtest", "onAnimationEnd 3");
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    DebugLog.debug("mtest", "onAnimationCancel 3");

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    DebugLog.debug("mtest", "onAnimationRepeat 3");

                }
            });
            vpnAnim.playAnimation();
        }
    }

    /**
     * Nothing changes while the link is connecting or pre-connected. When up, the connected look
     * is applied; when down, only a stale CONNECTING look is reset, so a disconnected or error
     * look stays as it is.
     */
    private void refreshState() {
        if (VpnLinkManager.getInstance().isConnecting() || VpnLinkManager.getInstance().isPreConnected()) {
            return;
        }
        if (VpnLinkManager.getInstance().isConnected()) {
            if (outRoundView != null) {
                setState(VPNStateEnum.CONNECTED);
            }
        } else {
            if (vpnButtonIcon != null) {
                if (VPNStateEnum.CONNECTING == state) {
                    setState(VPNStateEnum.DIS_CONNECTED);
                }
            }
        }

    }

    /**
     * When the link is up, a still-visible connect animation is stopped and the connected look
     * applied; any other case goes through refreshState.
     */
    private void checkConnectedLottie() {
        if (VpnLinkManager.getInstance().isConnecting() || VpnLinkManager.getInstance().isPreConnected()) {
            return;
        }
        if (VpnLinkManager.getInstance().isConnected()) {
            DebugLog.debug("mtest", "checkVpnLottie connected");
            if ((vpnButtonIcon != null && vpnButtonIcon.getVisibility() != View.VISIBLE)
                    || vpnAnim.getVisibility() == View.VISIBLE) {
                if (vpnAnim != null) {
                    vpnAnim.cancelAnimation();
                    vpnAnim.removeAllAnimatorListeners();
                    vpnAnim.setVisibility(View.GONE);
                }
            }
            setState(VPNStateEnum.CONNECTED);
        } else {
            refreshState();
        }
    }

    /**
     * Both animations stop at once and the result screen opens; the ad and subscription flow runs
     * 1000 ms later and only if the view is still alive.
     */
    private void onVpnConnected() {
        // The animations are cleared before the result screen opens, so no listener from
        // playConnectAnim can start the loop again afterwards.
        if (vpnAnim != null) {
            vpnAnim.cancelAnimation();
            vpnAnim.removeAllAnimatorListeners();
            vpnAnim.setVisibility(View.GONE);
        }
        if (starAnim != null) {
            starAnim.cancelAnimation();
            starAnim.removeAllAnimatorListeners();
            starAnim.setVisibility(View.GONE);
        }
        // The result screen covers the main screen; the connected ad below is tried over it, so
        // the screen shows none of its own.
        context.startActivity(new Intent(context, ConnectedResultActivity.class).putExtra("showAd", false));
        // The delay gives the result screen a second to come up first; the ad path below needs the
        // main activity to be no longer resumed.
        MainHandler.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An interstitial is tried only when the host is MainActivity but not resumed, the
                // "connected" placement may show, and the VIP expiry is 0; every other case only
                // runs the subscription check.
                if (!isAlive()) {
                    return;
                }
                if (context instanceof MainActivity && !((MainActivity) context).isResumedState()
                        && AdShowHelper.canShow(context, "connected") && UserInfoUtils.getVipExpire() == 0) {
                    AdEventTracker.reportShowExpected("connected");

                    AdBase adBase = new DlAdShowHelper.Builder((MainActivity) context).withPageKey(CountryHelper.getCountryCode(context)).withPlacements("connected").build().showAd();
                    // A shown native ad delays the subscription check until it closes; the reward
                    // dialog that follows is then told an interstitial already ran.
                    if (!AdConfigManager.getInstance().isPending() && DvbApplication.isAppInForeground()) {
                        if (AdShowHelper.isNativeAd(adBase)) {
                            if (adBase instanceof PangleInterstitial) {
                                ((PangleInterstitial) adBase).setActivity((MainActivity) context);
                            }
                            adBase.listener = new AbstractAdListener() {

                                @Override
                                public void onAdTimeout() {
                                    AdLog.i("kcc", "vip_connected  11, 11, 11");
                                }

                                @Override
                                public void onAdClose() {
                                    super.onAdClose();
                                    AdLog.i("kcc", "vip_connected  10, 10, 10");
                                    SubscribeManager.checkAndStartSubscribe(context, "vip_connected", true, true, new SubscribeListener.NextStepListener() {
                                        @Override
                                        public void next(boolean result) {
                                            AdLog.i("kcc", "vip_connected  999999");
                                            hide();
                                            showRewardAd("after_connect_addtime", true);
                                        }
                                    });
                                    AdLog.i("kcc", "vip_connected  666666");
                                }
                            };
                            AdLog.i("kcc", "vip_connected  44444");
                            AdShowHelper.showAndRecord(adBase);
                        } else {
                            AdLog.i("kcc", "vip_connected  3333");
                            // No ad to show: subscription check, hide, a reward dialog without the
                            // interstitial note, and an empty-ad report.
                            SubscribeManager.checkAndStartSubscribe(context, "vip_connected", false, true, new SubscribeListener.NextStepListener() {
                                @Override
                                public void next(boolean result) {
                                    hide();
                                    showRewardAd("after_connect_addtime", false);
                                    AdEventTracker.reportNoShowEmpty("connected", adBase);
                                }
                            });
                        }
                    } else {
                        AdLog.i("kcc", "vip_connected  2222");
                        SubscribeManager.checkAndStartSubscribe(context, "vip_connected", false, true, new SubscribeListener.NextStepListener() {
                            @Override
                            public void next(boolean result) {
                                hide();
                                showRewardAd("after_connect_addtime", false);
                                AdEventTracker.reportNoShowInterval("connected");
                            }
                        });
                    }
                } else {
                    // In this path the reward dialog opens after hide only when the "connected"
                    // placement may not show at this time.
                    AdLog.i("kcc", "vip_connected  11111");
                    SubscribeManager.checkAndStartSubscribe(context, "vip_connected", false, true, new SubscribeListener.NextStepListener() {
                        @Override
                        public void next(boolean result) {
                            hide();
                            if (!AdShowHelper.canShow(context, "connected")) {
                                showRewardAd("after_connect_addtime", false);
                            }
                        }
                    });
                }
            }
        }, 1000);

    }

    /**
     * Shows only with ads enabled, no ad pending and an activity host that is not finishing. The
     * dialog is built again when its owner activity is missing or finishing; otherwise it is
     * reused.
     */
    public void showVipDialog() {
        if (!AdConfigManager.getInstance().isAdEnabled()) return;
        if (AdConfigManager.getInstance().isPending()) return;
        if (!(context instanceof Activity && !((Activity) context).isFinishing())) return;
        if (vipDialog == null || vipDialog.getOwnerActivity() == null || vipDialog.getOwnerActivity().isFinishing()) {
            vipDialog = new VpnAddTimeDialog(context);
            vipDialog.setCanceledOnTouchOutside(false);
            vipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Swallow back and home key presses
                    return event.getAction() == KeyEvent.ACTION_DOWN
                            && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME);
                }
            });
        }
        vipDialog.show();
    }

    /**
     * Losing focus sets the disconnected look only; the link is left as it is, and refreshState on
     * the next show restores a connected look.
     */
    public void onFocusChanged(boolean hasFocus) {
        if (!isAlive()) {
            return;
        }
        if (!hasFocus) {
            setState(VPNStateEnum.DIS_CONNECTED);
        }
    }


    /**
     * All view writes from callbacks and delayed runnables check this first: the root must exist,
     * be attached, and belong to a live context.
     */
    private boolean isAlive() {
        return rootView != null && container != null && LifecycleUtils.isViewAttached(rootView) && LifecycleUtils.isContextAlive(context);
    }

    /**
     * Values below 1024 are shown in bytes. Otherwise exp is the power of 1024 and picks K, M, G,
     * T, P or E, and the value is rounded to a whole number. Example: 1536 gives exp 1, 1.5, shown
     * as "2KB".
     */
    private String formatSpeed(long speed) {
        if (speed < 1024) return speed + "B";
        int exp = (int) (Math.log(speed) / Math.log(1024));
        String pre = "" + "KMGTPE".charAt(exp - 1);
        return String.format(Locale.forLanguageTag("en"), "%.0f%sB", speed / Math.pow(1024, exp), pre);
    }

    /**
     * Callbacks may come from a non-UI thread, so the text is set in a posted runnable; updates
     * are dropped while the page is detached or the locator reports no link.
     */
    private final TrafficStats.TrafficListener vpnStateListener = new TrafficStats.TrafficListener() {
        @Override
        public void onTrafficUpdate(long lastDownloadSpeed, long lastUploadSpeed, long totalDownload, long totalUpload) {
            if (!isAlive()) {
                return;
            }
            if (GeoLocator.getInstance(context).isConnected()) {
                uploadLayout.post(() -> {
                    uploadText.setText(formatSpeed(lastUploadSpeed));
                    downloadText.setText(formatSpeed(lastDownloadSpeed));
                });
            }
        }
    };

    @Override
    public String getAdUnitId() {
        return "vpn_home_banner";
    }

    /**
     * Returns the screen width in dp, for example 1080 px at density 2.75 gives 392.
     */
    @Override
    public int getAdTimeout() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }

    @Override
    public boolean isAdEnabled(String s) {
        return false;
    }

    @Override
    public boolean shouldShowAd(AdBase curAd, int adIndex) {
        return false;
    }

    @Override
    public void onAdLoaded(AdBase ad) {

    }

    /**
     * Integer division by 6; with 392 this gives 65.
     */
    @Override
    public int getAdLimit(int adTimeout) {
        return adTimeout / 6;
    }

    /**
     * A new dialog is built on every call. When the stored duration is 0 or less, the link
     * manager's count is used if it is positive. With addTimeAd set and still no duration, the
     * dialog is built but not shown.
     */
    public void showSpeedDialog(boolean addTimeAd) {
        if (null == context) {
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        speedDialog = new ConnectReportDialog(context);
        if (VpnLinkManager.getInstance().pickNonVipServer() != null) {
            speedDialog.updateInfo(VpnLinkManager.getInstance().pickNonVipServer().img, VpnLinkManager.getInstance().pickNonVipServer().host, connectDuration);
            if (connectDuration <= 0) {
                long duration = VpnLinkManager.getInstance().getConnectedDuration();
                if (duration > 0) {
                    connectDuration = duration;
                    speedDialog.updateInfo(VpnLinkManager.getInstance().pickNonVipServer().img, VpnLinkManager.getInstance().pickNonVipServer().host, duration);
                }
            }
        }
        if (addTimeAd && connectDuration <= 0) {
            return;
        }
        speedDialog.setDisconnectAdEnabled(addTimeAd);
        speedDialog.show();
    }

    /**
     * True while any dialog opened by the connection test view is showing.
     */
    public boolean isTestRunning() {
        return connectionTestView != null && connectionTestView.isAnyDialogShowing();
    }

    /**
     * Only vipDialog is set to null after closing, so it is built again next time; the other
     * dialogs are kept for reuse.
     */
    public void dismissAllDialogs() {
        if (null != disconnectDialog && disconnectDialog.isShowing()) {
            disconnectDialog.dismiss();
        }
        if (null != vipDialog && vipDialog.isShowing()) {
            vipDialog.dismiss();
            vipDialog = null;
        }
        if (null != rewardVideoDialog && rewardVideoDialog.isShowing()) {
            rewardVideoDialog.dismiss();
        }
        if (null != resultDialog && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        if (null != connectionTestView) {
            connectionTestView.dismissAllDialogs();
        }
        AdConfigManager.getInstance().setPending(false);
    }

    /**
     * The speed report is set to null once closed, so showSpeedDialog builds a new one next time.
     */
    private void stopConnectionTest() {
        if (null != speedDialog && speedDialog.isShowing()) {
            speedDialog.dismiss();
            speedDialog = null;
        }
        if (null != connectionTestView) {
            if (connectionTestView.isServerDialogShowing()) {
                connectionTestView.dismissServerDialog();
            }
        }
    }

    /**
     * Returns when the VIP or reward dialog is already open. When ads are disabled or pending, the
     * host is finishing, or the placement named by serverName may not show, the VIP dialog opens
     * instead.
     */
    public void showRewardAd(String serverName, boolean hasInsertAd) {
        if (null != vipDialog && vipDialog.isShowing()) {
            return;
        }
        if (null != rewardVideoDialog && rewardVideoDialog.isShowing()) {
            return;
        }
        if (!AdConfigManager.getInstance().isAdEnabled()) {
            showVipDialog();
            return;
        }
        if (AdConfigManager.getInstance().isPending()) {
            showVipDialog();
            return;
        }
        if (!(context instanceof Activity && !((Activity) context).isFinishing())) {
            showVipDialog();
            return;
        }
        if (!zentetro.norvitix.calmeto.main.ads.AdShowHelper.shouldShowAd(context, serverName)) {
            showVipDialog();
            return;
        }
        // The dialog is built again when its owner is missing or finishing. On close it opens the
        // result dialog, and the back and home keys are swallowed.
        if (rewardVideoDialog == null || rewardVideoDialog.getOwnerActivity() == null || rewardVideoDialog.getOwnerActivity().isFinishing()) {
            rewardVideoDialog = new AddTimeRewardDialog(context);
            rewardVideoDialog.setCanceledOnTouchOutside(false);
            rewardVideoDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    AdLog.e("ad-showRewardVideoDialog", "keyCode " + keyCode + ", event =" + event.getAction());
                    // Swallow back and home key presses
                    return event.getAction() == KeyEvent.ACTION_DOWN
                            && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME);
                }
            });
            rewardVideoDialog.setCloseListener(new AddTimeRewardDialog.OnCloseListener() {
                @Override
                public void onClose(boolean closedByUser) {
                    showResultDialog(closedByUser);
                }
            });
        }
        rewardVideoDialog.setDoubleTime(false);
        // The inserted ad is enabled only when no interstitial ran before this dialog.
        rewardVideoDialog.setInsertAdEnabled(!hasInsertAd);
        rewardVideoDialog.setServerName(serverName);
        rewardVideoDialog.show();
    }

    /**
     * Shown only in a FragmentActivity host that is not finishing; the dialog is built once and
     * reused.
     */
    private void showResultDialog(boolean isVipAddTime) {
        if (!(context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing())) {
            return;
        }
        if (null == resultDialog) {
            resultDialog = new RewardAdExitDialog(context);
        }
        resultDialog.setShowServerGuide(isVipAddTime);
        resultDialog.show();
    }

    private void onAfterShow() {

    }

    private void onBannerHeightChanged(int height) {

    }
}

/*
 * Builds the native home screen: a top bar with a VPN server and status icon, a search-engine icon
 * and a search box, a four-column grid of default sites, a download button and an optional
 * back/close bar for returning to a web tab. Construction inflates the layout, registers a
 * settings observer and a VPN listener, then loads the site list and sets the VPN indicator from
 * the link's current state. VPN callbacks switch between playAnim for connecting and cancelAnim
 * for a settled state. onResume decides whether the back bar shows or all tabs are closed, and
 * onDestroy unregisters both listeners and detaches the view.
 */
package zentetro.norvitix.video.downloader.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.calmeto.lib.ad.image.DlGlideProxy;

import com.airbnb.lottie.LottieAnimationView;
import com.norvitix.corevpn.model.ServerItem;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.activity.BrowserActivity;
import zentetro.norvitix.video.downloader.activity.ServerSelActivity;
import zentetro.norvitix.video.downloader.common.OnResultListener;
import zentetro.norvitix.video.downloader.link.ILinkStateNotify;
import zentetro.norvitix.video.downloader.link.VpnLinkManager;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.settings.SettingObserver;
import zentetro.norvitix.video.downloader.tab.NativeViewDelegate;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.tab.WebViewTab;
import zentetro.norvitix.video.downloader.ui.GridSpaceItemDecoration;
import zentetro.norvitix.video.downloader.utils.BrowserHelper;
import zentetro.norvitix.video.downloader.utils.DensityUtil;
import zentetro.norvitix.video.downloader.utils.DottingUtil;
import zentetro.norvitix.video.downloader.utils.utils;

import java.util.List;

public class HomePageView extends FrameLayout implements NativeViewDelegate, View.OnClickListener, ILinkStateNotify {
    private BrowserActivity mActivity;
    private RecyclerView mRecyclerView;
    private HomeGridAdapter mAdapter;

    private ImageView mBrowserBackIV;
    private ImageView mBrowserCloseIV;
    /**
     * Bar with back and close buttons, shown by onResume only when home was reached from a tab
     * that can still go back; either button hides it again.
     */
    private View mBackLayout;

    private ImageView mServerIV;
    private ImageView mConStatusIV;
    /**
     * The connecting animation is hidden by alpha 0 rather than by visibility, so it keeps its
     * space in the layout.
     */
    private LottieAnimationView mConnectingLottie;
    private View mLeftIconLayout;
    private ImageView mLeftIconIV;
    private TextView mSearchTV;
    private ImageView mBackView;

    private LottieAnimationView mMenuBarDownloadLottieHome;
    private FrameLayout mFlDownload;

    public HomePageView(Activity activity) {
        this(activity, null);
    }

    public HomePageView(Activity activity, AttributeSet ats) {
        super(activity, ats);
        // The cast throws ClassCastException unless the host is a BrowserActivity, which onClick
        // and onDisconnected rely on.
        mActivity = (BrowserActivity) activity;
        // initView must run first, because initData uses the adapter and the animation views it
        // creates.
        initView();
        initData();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.home_page_layout, this, true);

        mBackView = findViewById(R.id.home_back);
        mBackView.setOnClickListener(this::onClick);

        mServerIV = findViewById(R.id.url_bar_img);
        mServerIV.setOnClickListener(this::onClick);
        mConStatusIV = findViewById(R.id.ivConn);
        mConnectingLottie = findViewById(R.id.url_bar_vpn_anim);
        mLeftIconLayout = findViewById(R.id.url_bar_left_icon_layout);
        mLeftIconIV = findViewById(R.id.url_bar_left_icon);
        mSearchTV = findViewById(R.id.url_bar_text);
        mLeftIconLayout.setOnClickListener(this::onClick);
        mSearchTV.setOnClickListener(this::onClick);
        mMenuBarDownloadLottieHome = findViewById(R.id.menubar_download_lottie_home);
        // The download animation is loaded but paused on frame 10, so it shows as a still icon
        // until something plays it.
        mMenuBarDownloadLottieHome.setAnimation("bottom_bar_download.json");
        mMenuBarDownloadLottieHome.setImageAssetsFolder("images/");
        mMenuBarDownloadLottieHome.pauseAnimation();
        mMenuBarDownloadLottieHome.setFrame(10);

        mFlDownload = findViewById(R.id.fl_download);
        mFlDownload.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_sites);
        // The four columns here must match the span count given to GridSpaceItemDecoration on the
        // next line, which spaces cells with 12dp and 16dp gaps converted to pixels.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false));
        mRecyclerView.addItemDecoration(new GridSpaceItemDecoration(4, DensityUtil.dip2px(getContext(), 12), DensityUtil.dip2px(getContext(), 16)));
        mAdapter = new HomeGridAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        // The observer registered here and the VPN listener below are removed in onDestroy;
        // without that call this view stays referenced by BrowserSettings and VpnLinkManager.
        BrowserSettings.getInstance().addSettingObserver(mSettingObserver);
        // The icon shows the engine that is current at creation, and later changes arrive through
        // mSettingObserver.
        mLeftIconIV.setImageResource(SearchEngineManager.getInstance().getSearchEngineDrawable());

        mBackLayout = findViewById(R.id.home_browser_back_layout);
        mBrowserBackIV = findViewById(R.id.home_browser_back);
        mBrowserCloseIV = findViewById(R.id.home_browser_close);
        mBrowserCloseIV.setColorFilter(0xff888888);
        mBrowserBackIV.setOnClickListener(this);
        mBrowserCloseIV.setOnClickListener(this);
        VpnLinkManager.getInstance().addVpnListener(this);
    }

    private void initData() {
        // Only a non-null list from onComplete replaces the grid contents; a failure leaves the
        // grid as it was, which is empty on first load.
        HomeSitesManager.loadAllDefaultData(getContext(), new OnResultListener<List<GridSiteModel>>() {
            @Override
            public void onComplete(List<GridSiteModel> list) {
                if (list != null) {
                    mAdapter.setSiteList(list);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, List<GridSiteModel> list) {

            }
        });
        // Sets the VPN indicator from the current link state so it is right before any listener
        // callback arrives: connecting plays the animation, and otherwise the badge shows
        // connected or disconnected.
        if (VpnLinkManager.getInstance().isConnecting()) {
            playAnim();
        } else {
            cancelAnim(VpnLinkManager.getInstance().isConnected());
        }
    }

    private long mLastClickTime;
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Server icon: while a connection is in progress only a toast is shown; otherwise,
            // unless utils.isFastClick() reports true, ServerSelActivity opens for a result with
            // request code 3 and a right-slide transition.
            case R.id.url_bar_img:
                if (VpnLinkManager.getInstance().isConnecting()) {
                    Toast.makeText(mActivity, getContext().getString(R.string.refresh_server_tip), Toast.LENGTH_SHORT).show();
                } else if (!utils.isFastClick()) {
                    Intent intent = new Intent(mActivity , ServerSelActivity.class);
                    mActivity.startActivityForResult(intent, 3);
                    mActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                }
                break;
            case R.id.url_bar_left_icon_layout:
                SearchEngineManager.showEngineSelectPop(mActivity, mLeftIconLayout);
                break;
            case R.id.url_bar_text:
                DottingUtil.onEvent(mActivity, "tvp_browser_home_search_click");
                // Opens the search page with an empty query.
                mActivity.getHomeRoot().showSearchPager("");
                break;
            case R.id.home_back:
                if (mActivity != null) {
                    mActivity.finish();
                }
                break;
            case  R.id.fl_download:
                DottingUtil.onEvent(mActivity, "tvp_browser_home_dl_click");
                BrowserHelper.openDownloadActivity(mActivity);
                break;
            // Steps the current tab back when it has history, and hides the bar either way.
            case R.id.home_browser_back:
                WebViewTab tab = TabController.getInstance().getCurrentTab();
                if (tab != null && tab.canGoBack()){
                    tab.goBack();
                }
                mBackLayout.setVisibility(GONE);
                break;
            // Closes every tab and hides the bar, leaving the user on home.
            case R.id.home_browser_close:
                TabController.getInstance().closeAllTab();
                mBackLayout.setVisibility(GONE);
                break;
        }
    }

    /**
     * Keeps the search-engine icon in step with the engine chosen in settings.
     */
    private final SettingObserver mSettingObserver = new SettingObserver() {
        @Override
        public void searchEnginChanged(int engineType) {
            mLeftIconIV.setImageResource( SearchEngineManager.getInstance().getDrawableByEngineType(engineType));
        }
    };

    /**
     * Shows the connecting state: makes the animation opaque, reloads and plays it, and hides the
     * connected/disconnected badge.
     */
    public void playAnim() {
        if (mConnectingLottie != null) {
            mConnectingLottie.setAlpha(1.0f);
            mConnectingLottie.setAnimation("vpn_connecting.json");
            mConnectingLottie.playAnimation();
        }

        if (mConStatusIV != null) {
            mConStatusIV.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a settled state: stops and hides the animation, then shows the current server's image,
     * falling back to the new_york drawable when there is no server or it has no image URL. The
     * badge is set to success when isConnect is true and to disconnected otherwise. Both the
     * server image and the badge are updated only when mServerIV exists.
     */
    public void cancelAnim(boolean isConnect) {
        if (mConnectingLottie != null) {
            mConnectingLottie.cancelAnimation();
            mConnectingLottie.setAlpha(0f);
        }
        if (mServerIV != null) {
            mServerIV.setVisibility(View.VISIBLE);
            ServerItem item = VpnLinkManager.getInstance().getCurServerItem();
            if (item != null && !TextUtils.isEmpty(item.img)) {
                DlGlideProxy.displayImage(mActivity, item.img, mServerIV, R.drawable.new_york, R.drawable.new_york, null);
            } else {
                mServerIV.setImageResource(R.drawable.new_york);
            }
            if (isConnect) {
                if (mConStatusIV != null) {
                    mConStatusIV.setVisibility(View.VISIBLE);
                    mConStatusIV.setImageResource(R.drawable.ic_sniffer_download_success);
                }
            } else {
                if (mConStatusIV != null) {
                    mConStatusIV.setVisibility(View.VISIBLE);
                    mConStatusIV.setImageResource(R.drawable.ic_browser_vpn_disconnect);
                }
            }
        }
    }

    @Override
    public void onUIConnecting() {
        playAnim();
    }

    @Override
    public void onGetServer() {

    }

    @Override
    public long onPreConnected(ServerItem serverItem) {
        return 0;
    }

    @Override
    public void onConnecting(ServerItem serverItem) {
        playAnim();
    }

    @Override
    public void onServerPrepared() {

    }

    @Override
    public void onConnected(ServerItem serverItem) {
        cancelAnim(true);
    }

    @Override
    public void onReconnect() {

    }

    @Override
    public void onAuth(Intent intent) {

    }

    /**
     * Any error reported by the link shows the disconnected badge.
     */
    @Override
    public void onError(int i, String s) {
        cancelAnim(false);
    }

    /**
     * While the activity's pendingChangeServer flag is set, a disconnect leaves the indicator
     * unchanged instead of showing the disconnected badge.
     */
    @Override
    public void onDisconnected(ServerItem serverItem) {
        if (!mActivity.pendingChangeServer) {
            cancelAnim(false);
        }
    }

    @Override
    public boolean tryNextPort(int i, String s) {
        return false;
    }

    @Override
    public boolean tryNextServer(ServerItem serverItem) {
        return false;
    }

    public void onPause(){

    }

    /**
     * Unregisters from settings and VPN updates, then detaches this view from its parent if it has
     * one; HomeRoot drops its reference after calling this.
     */
    public void onDestroy(){
        BrowserSettings.getInstance().removeSettingObserver(mSettingObserver);
        VpnLinkManager.getInstance().removeVpnListener(HomePageView.this);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(HomePageView.this);
        }
    }

    /**
     * Decides what happens to open tabs when home becomes visible. The back bar shows only if the
     * current tab can go back and TabController's click-go-home flag was set, and the flag is then
     * cleared so it applies to one resume only. In every other case all tabs are closed. Example:
     * a tab with history and the flag true gives a visible bar and kept tabs, while the same tab
     * with the flag false hides the bar and closes all tabs.
     */
    public void onResume() {
        WebViewTab tab = TabController.getInstance().getCurrentTab();
        boolean canShowBack = false;
        if (tab != null && tab.canGoBack()){
            canShowBack = true;
        }
        boolean isClickGoHome = canShowBack && TabController.getInstance().isClickGoHome();
        if (canShowBack && isClickGoHome){
            mBackLayout.setVisibility(VISIBLE);
        } else {
            mBackLayout.setVisibility(GONE);
        }
        TabController.getInstance().setClickGoHome(false);

        if (!canShowBack || !isClickGoHome){
            TabController.getInstance().closeAllTab();
        }
    }

    @Override
    public View getView() {
        // HomeRoot removes this view from its root through the reference returned here.
        return this;
    }

    @Override
    public boolean handleBack() {
        return false;
    }


}

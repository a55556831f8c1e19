/*
 * Builds and runs the browser's home popup menu, a CustomDialog anchored at the bottom-right.
 * onCreate inflates the layout, wires every item to this listener and starts staggered entry
 * animations in init(). It then runs refreshMenuState, which sorts the current tab into a special
 * page or a normal web page. applyTabState turns that result into item visibility and the
 * isAppHome flag, which onClick later reads when sharing. onClick sends each item to analytics
 * plus one action, such as opening an activity, tab work, favorites, share or the
 * add-to-home-screen dialog. Handled clicks end by dismissing the menu, except one share case.
 */
package zentetro.norvitix.video.downloader.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sysatro.observable.StickyFlowObserver
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.cache.Fetcher.UrlScheme
import com.sysatro.request.bindLifecycle
import com.sysatro.request.mainThread
import com.sysatro.cache.RequestManager
import us.zaltemex.common.utils.MainHandler
import zentetro.norvitix.calmeto.main.account.bookmark.BookmarkManager
import zentetro.norvitix.calmeto.main.account.bookmark.FavoriteActivity
import zentetro.norvitix.video.dao.DaoManager
import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.downloader.MainActivity
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.activity.SpnClearTraceActivity
import zentetro.norvitix.video.downloader.activity.SpnSettingActivity
import zentetro.norvitix.video.downloader.BrowserHelper
import zentetro.norvitix.video.downloader.BookmarkAnalytics
import zentetro.norvitix.video.downloader.UrlUtils
import zentetro.norvitix.video.downloader.download.ui.dialog.DownloadDialogHelper
import zentetro.norvitix.video.downloader.history.HistoryActivity
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import zentetro.norvitix.video.downloader.settings.SettingObservable
import zentetro.norvitix.video.downloader.share.ShareManager
import zentetro.norvitix.video.downloader.tab.Tab
import zentetro.norvitix.video.downloader.tab.TabController
import zentetro.norvitix.video.downloader.tab.TabSwitcherRoot
import zentetro.norvitix.video.downloader.ui.CustomDialog
import zentetro.norvitix.video.downloader.ui.SpannableEditText
import zentetro.norvitix.video.downloader.ui.ToastUtils
import zentetro.norvitix.video.storage.util.ScreenUtils
import java.net.URLEncoder
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

/**
 * The base dialog is built with a null context; the host activity is looked up only later, in
 * onCreate.
 */
class HomeMenuDialog protected constructor() : CustomDialog(null), View.OnClickListener {
    /**
     * Taken from AppGlobals' current activity in onCreate. Later paths use it with !! or cast it
     * to MainActivity, so the menu must be shown over that activity.
     */
    private var mActivity: Activity? = null
    private var window: Window? = null
    private var pageTitle: String? = null
    /**
     * Set by refreshMenuState. It gates the refresh button and drives applyTabState.
     */
    private var isSpecialPage = false
    /**
     * Set by applyTabState to match isSpecialPage. When true, the share branch shares the app's
     * own title, URL and icon instead of the page.
     */
    private var isAppHome = false
    /**
     * Codes compared by getShareType and the share branch of onClick. That branch picks the first
     * field equal to the returned code.
     */
    private var shareTypeOther = 0
    private var shareTypeFacebook = 0
    private var shareTypeTwitter = 0
    private var shareTypeYoutube = 0
    /**
     * Holds the last add-to-home-screen dialog so that dismissAll can close it together with the
     * menu.
     */
    private var shortCutDialog: CustomDialog? = null

    /**
     * The order matters here. mActivity must be set before init(), which binds the observer to it.
     * setContentView must come before any findViewById. refreshMenuState runs last, because it
     * changes views that init() has already wired and animated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = AppGlobals.getCurrentActivity() as? Activity
        setContentView(R.layout.popup_menu_home)
        window = getWindow()
        init()
        refreshMenuState()
    }

    /**
     * Every view lookup uses !!, so each of these ids must exist in popup_menu_home. The login row
     * is always shown and the user-info block is hidden.
     */
    fun init() {
        val ibArrow = findViewById<ImageView>(R.id.popup_user_arrow_icon)!!
        ibArrow.setOnClickListener(this)
        val tvLoginIn = findViewById<TextView>(R.id.popup_menu_user_info_login_in)!!
        tvLoginIn.setVisibility(View.VISIBLE)
        val layoutUserInfo = findViewById<RelativeLayout>(R.id.popup_menu_user_info_view)!!
        layoutUserInfo.setVisibility(View.GONE)
        findViewById<RelativeLayout>(R.id.popup_menu_login_layout)!!.setOnClickListener(this)
        val loginView = findViewById<RelativeLayout>(R.id.popup_menu_login_layout)!!
        // All translation values are zero, so the login row only fades in: it fades over 400 ms
        // after a 150 ms delay.
        animateView(loginView, 150, 0.0f, 0.0f, 0.0f, 0.0f)
        findViewById<TextView>(R.id.popup_menu_item_fav)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.popup_menu_item_history)!!.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.popup_menu_item_download)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.popup_menu_item_clear)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.popup_menu_item_feedback)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.popup_menu_item_setting)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.popup_menu_item_vpn)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.popup_menu_item_exit)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.popup_menu_item_new_tabs)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.popup_menu_item_add_short_cut)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.popup_menu_item_translate)!!.setOnClickListener(this)
        val v = findViewById<TextView>(R.id.popup_menu_item_exit)!!
        // Each list item starts 0.3 of its own height lower and slides up while fading in. Delays
        // grow from 100 ms (exit, vpn) to 320 ms (new tabs), so items appear one after another.
        // For example, new tabs starts at 320 ms and has faded fully in by 720 ms.
        animateView(v, 100, 0.0f, 0.0f, 0.3f, 0.0f)
        val v2 = findViewById<TextView>(R.id.popup_menu_item_vpn)!!
        animateView(v2, 100, 0.0f, 0.0f, 0.3f, 0.0f)
        val v3 = findViewById<TextView>(R.id.popup_menu_item_setting)!!
        animateView(v3, 140, 0.0f, 0.0f, 0.3f, 0.0f)
        val v4 = findViewById<TextView>(R.id.popup_menu_item_clear)!!
        animateView(v4, 180, 0.0f, 0.0f, 0.3f, 0.0f)
        val v5 = findViewById<RelativeLayout>(R.id.popup_menu_item_download)!!
        animateView(v5, 220, 0.0f, 0.0f, 0.3f, 0.0f)
        val v6 = findViewById<TextView>(R.id.popup_menu_item_history)!!
        animateView(v6, 240, 0.0f, 0.0f, 0.3f, 0.0f)
        val v7 = findViewById<TextView>(R.id.popup_menu_item_fav)!!
        animateView(v7, 260, 0.0f, 0.0f, 0.3f, 0.0f)
        val v8 = findViewById<TextView>(R.id.popup_menu_item_translate)!!
        animateView(v8, 280, 0.0f, 0.0f, 0.3f, 0.0f)
        val v9 = findViewById<TextView>(R.id.popup_menu_item_add_short_cut)!!
        animateView(v9, 300, 0.0f, 0.0f, 0.3f, 0.0f)
        val v10 = findViewById<TextView>(R.id.popup_menu_item_new_tabs)!!
        animateView(v10, 320, 0.0f, 0.0f, 0.3f, 0.0f)
        val v11 = findViewById<TextView>(R.id.popup_menu_item_feedback)!!
        animateView(v11, 120, 0.0f, 0.0f, 0.3f, 0.0f)
        findViewById<LinearLayout>(R.id.popup_menu_bottom_item_share_bg)!!
            .setOnClickListener(this)
        findViewById<LinearLayout>(R.id.popup_menu_bottom_item_download_bg)!!
            .setOnClickListener(this)
        findViewById<LinearLayout>(R.id.popup_menu_bottom_item_fav_bg)!!
            .setOnClickListener(this)
        findViewById<LinearLayout>(R.id.popup_menu_bottom_item_ref_bg)!!
            .setOnClickListener(this)
        val ic = findViewById<ImageView>(R.id.popup_menu_bottom_item_fav)!!
        // The bottom icons slide in sideways from half their own width to the right. The delays
        // run 50, 120, 160 and 200 ms for fav, download, share and refresh.
        animateView(ic, 50, 0.5f, 0.0f, 0.0f, 0.0f)
        val ic2 = findViewById<ImageView>(R.id.popup_menu_bottom_item_download)!!
        animateView(ic2, 120, 0.5f, 0.0f, 0.0f, 0.0f)
        val ic3 = findViewById<ImageView>(R.id.popup_menu_bottom_item_share)!!
        animateView(ic3, 160, 0.5f, 0.0f, 0.0f, 0.0f)
        val ic4 = findViewById<ImageView>(R.id.popup_menu_bottom_item_ref)!!
        animateView(ic4, 200, 0.5f, 0.0f, 0.0f, 0.0f)
        val ivDownloadTips = findViewById<ImageView>(R.id.popup_menu_item_download_tips)!!
        // Sets the initial state of the unread-download dot. The observer below then updates it on
        // later setting events.
        ivDownloadTips.setVisibility(if (BrowserSettings.instance.hasUnreadDownload) View.VISIBLE else View.GONE)

        // Keeps the download tip in sync with setting changes while the activity is alive; the
        // unread-download setting is dispatched as an empty event.
        val observer = StickyFlowObserver<SettingObservable.SettingEmptyEvent, Unit> { _, _ ->
            findViewById<ImageView>(R.id.popup_menu_item_download_tips)!!.setVisibility(
                if (BrowserSettings.instance.hasUnreadDownload) View.VISIBLE else View.GONE
            )
        }
        observer.mainThread()
        // The observer is bound to the activity's lifecycle, not the dialog's. mActivity must be
        // non-null here, or the !! throws.
        observer.bindLifecycle(Lifecycle().bindActivity(mActivity!!))
        SettingObservable.registerObserver(observer)
    }

    /**
     * Dispatches on the clicked view's id. After any branch, the final dismiss() closes the menu.
     * The one exception is the share branch, which returns early when there is no tab and the page
     * is not the app home.
     */
    override fun onClick(v: View) {
        // Looked up once per click and shared by all branches; several branches still check it for
        // null before use.
        val currentTab =
            TabController.getOrCreateCurrentTab(true)
        val id = v.id
        if (id == R.id.popup_menu_item_download) {
            AnalyticsProxy.onEventWithAttributes(
                mActivity, "sdj_mylist", "click", "mylist", "downloadfile"
            )
            BrowserHelper.openDownloads(v.context)
        } else if (id == R.id.popup_menu_item_history) {
            AnalyticsProxy.onEventWithAttributes(
                mActivity, "sdj_mylist", "click", "mylist", "history"
            )
            startActivity(HistoryActivity::class.java)
        } else if (id == R.id.popup_menu_item_fav) {
            startActivity(FavoriteActivity::class.java)
        } else if (id == R.id.popup_menu_item_add_short_cut) {
            AnalyticsProxy.onEventWithAttributes(
                mActivity, "sdj_mylist", "click", "mylist", "addhome"
            )
            if (currentTab != null) {
                showAddShortCutDialog(currentTab)
            }
        } else if (id == R.id.popup_menu_item_new_tabs) {
            AnalyticsProxy.onEventWithAttributes(
                mActivity, "sdj_mylist", "click", "mylist", "newtab"
            )
            // Caches the current tab's screenshot before the new tab opens. The tab switcher can
            // then show a thumbnail keyed by the tab, with its viewport size and URL.
            val bitmap = if (currentTab != null) currentTab.getSnapshot() else null
            // The snapshot is saved even when the tab limit below then blocks the new tab.
            if (bitmap != null) {
                val viewport = Rect(0, 0, bitmap.width, bitmap.height)
                RequestManager.saveBitmap(
                    RequestManager.toLocalUrl(currentTab!!.getTabKey()), bitmap,
                    TabSwitcherRoot.encodeCacheEntry(viewport, currentTab.getUrl() ?: "")
                )
            }
            // Twelve tabs is the ceiling. At 12 or more, only a toast is shown and no tab is
            // created.
            if (TabController.getTabCount() >= 12) {
                ToastUtils.instance.showMessageResFlagged(
                    AppGlobals.getCurrentActivity(),
                    R.string.max_tab_count, false
                )
            } else {
                TabController.newTab(-1, true, true)
            }
        } else if (id == R.id.popup_menu_item_translate) {
            AnalyticsProxy.onEventWithAttributes(
                mActivity, "sdj_mylist", "click", "mylist", "translation"
            )
            if (currentTab != null) {
                val curr_url: String? = currentTab.getUrl()
                if (!TextUtils.isEmpty(curr_url)) {
                    // The page URL is percent-encoded as UTF-8 so it fits safely in the u query
                    // parameter. The translated page then replaces the current one in the same
                    // tab. Empty or null URLs are ignored.
                    currentTab.navigateTo(
                        "https://translate.google.com/translate?hl=en&sl=auto&tl=zh-CN&u="
                                + URLEncoder.encode(curr_url, "UTF-8")
                    )
                }
            }
        } else if (id == R.id.popup_menu_item_exit) {
            AnalyticsProxy.onEventWithAttributes(
                mActivity, "sdj_mylist", "click", "mylist", "exit"
            )
            // Closing the browser only happens when the host is MainActivity. Otherwise the click
            // just logs and dismisses.
            if (mActivity is MainActivity) {
                BrowserHelper.closeBrowser()
            }
        } else if (id == R.id.popup_menu_item_setting) {
            AnalyticsProxy.onEventWithAttributes(
                mActivity, "sdj_mylist", "click", "mylist", "setting"
            )
            startActivity(SpnSettingActivity::class.java)
        } else if (id == R.id.popup_menu_item_vpn) {
            // Casts without a check, so this item assumes the host is MainActivity. A null
            // homeRoot skips the call.
            val rootView = (mActivity as MainActivity).homeRoot
            rootView?.openVpn(true, false)
        } else if (id == R.id.popup_menu_bottom_item_ref_bg) {
            AnalyticsProxy.onEventWithAttributes(
                mActivity, "sdj_mylist", "click", "mylist", "refresh"
            )
            // Parsed before the null check. A null tab passes a null URL, and the result is then
            // unused.
            val mode = UrlScheme.parse(currentTab?.getUrl())
            // Refresh is skipped when there is no tab. It is also skipped on a special page,
            // unless the URL is a file or content URL.
            if (currentTab == null || isSpecialPage && mode != UrlScheme.FileScheme && mode != UrlScheme.ContentScheme) {
                // do nothing
            } else {
                currentTab.refresh()
            }
        } else if (id == R.id.popup_menu_item_clear) {
            AnalyticsProxy.onEventWithAttributes(
                mActivity, "sdj_mylist", "click", "mylist", "cleandata"
            )
            startActivity(SpnClearTraceActivity::class.java)
        } else if (id == R.id.popup_menu_bottom_item_download_bg) {
            AnalyticsProxy.onEventWithAttributes(
                mActivity, "sdj_mylist", "click", "mylist", "download"
            )
            if (currentTab != null) {
                DownloadDialogHelper.showDialog(getContext(), currentTab)
            }
        } else if (id == R.id.popup_menu_bottom_item_fav_bg) {
            // A missing tab or title becomes an empty string. toggleFavorite therefore always gets
            // non-null values.
            val url = currentTab?.getUrl() ?: ""
            val title: String
            title = if (currentTab != null) {
                val tmpTitle: String? = currentTab.getTitle()
                tmpTitle ?: ""
            } else {
                ""
            }
            toggleFavorite(url, title)
        } else if (id == R.id.popup_menu_bottom_item_share_bg) {
            // Returning here skips the dismiss() at the end, so the menu stays open.
            if (!isAppHome && currentTab == null) {
                return
            }
            val options =
                BitmapFactory.Options()
            // inScaled = false decodes the share icon at its resource pixel size without density
            // scaling.
            options.inTargetDensity = 480
            options.inScaled = false
            var shareTitle: String? = ""
            var shareUrl = ""
            var shareDescription: String? = ""
            var bitmap: Bitmap? = null

            // On the app home, the title, description and URL all come from app string resources,
            // and the analytics attribute is "syshare" instead of "share".
            if (isAppHome) {
                shareTitle = mActivity!!.getString(R.string.share_app_title)
                shareDescription = mActivity!!.getString(R.string.share_app_description)
                shareUrl = mActivity!!.getString(R.string.share_app_url)
                bitmap = BitmapFactory.decodeResource(
                    mActivity!!.resources,
                    R.drawable.share_icon_v2mate,
                    options
                )
                val map: MutableMap<String, String> = HashMap()
                map["action"] = "click"
                map["arrt"] = "syshare"
                AnalyticsProxy.onEvent(mActivity, "sdj_mylist", map)
            } else {
                // A null or empty URL, or one without a host, yields shareTypeOther. The chain
                // then tests the four fields in order, and only the first equal one sets the icon
                // and description. If none matches, both keep their initial values.
                val shareType = getShareType(if (currentTab != null) currentTab.getUrl() else null)
                if (shareType == shareTypeFacebook) {
                    bitmap = BitmapFactory.decodeResource(
                        mActivity!!.resources,
                        R.drawable.share_icon_facebook,
                        options
                    )
                    shareDescription = getContext().getResources()
                        .getString(R.string.share_web_description)
                } else if (shareType == shareTypeTwitter) {
                    bitmap = BitmapFactory.decodeResource(
                        mActivity!!.resources,
                        R.drawable.share_icon_twitter,
                        options
                    )
                    shareDescription = getContext().getResources()
                        .getString(R.string.share_web_description)
                } else if (shareType == shareTypeYoutube) {
                    bitmap = BitmapFactory.decodeResource(
                        mActivity!!.resources,
                        R.drawable.share_icon_youtube,
                        options
                    )
                    shareDescription = getContext().getResources()
                        .getString(R.string.share_web_description)
                } else if (shareType == shareTypeOther) {
                    bitmap = BitmapFactory.decodeResource(
                        mActivity!!.resources,
                        R.drawable.share_icon_v2mate,
                        options
                    )
                    shareDescription = getContext().getResources()
                        .getString(R.string.share_web_description)
                }
                // The page branch always shares the current tab's URL and title. A null value
                // becomes an empty string.
                shareUrl = currentTab?.getUrl() ?: ""
                if (currentTab != null) {
                    shareTitle = currentTab.getTitle() ?: ""
                }
                val map: MutableMap<String, String> = HashMap()
                map["action"] = "click"
                map["arrt"] = "share"
                AnalyticsProxy.onEvent(mActivity, "sdj_mylist", map)
            }
            // The isAppHome flag and the type 1005 are passed to ShareManager.
            ShareManager.COMPANION.builder(mActivity).setTitle(shareTitle).setBitmap(bitmap)
                .setDescription(shareDescription).setForceChooser(isAppHome).setType(1005)
                .setUrl(shareUrl).share()
        }
        // This is reached by every handled branch, and by ids that match no branch.
        dismiss()
    }

    /**
     * Looks up the bookmark state for url first, then flips it. A bookmarked URL is deleted; any
     * other URL is added under the given title. The star icon and toast change only when the
     * storage call reports success.
     */
    private fun toggleFavorite(url: String, title: String) {
        val session = DaoManager.INSTANCE.session
        BookmarkManager.checkCollectState(
            session, mActivity!!, url,
            object : BookmarkManager.CheckCollectStateListener {
                override fun setState(context: Context, url: String, isBookmark: Boolean) {
                    // The listener's own url parameter shadows the outer one. The delete uses the
                    // URL given back by checkCollectState.
                    if (isBookmark) {
                        val deleteCount = BookmarkManager.deleteBookmarkByUrl(
                            session, url
                        )
                        // A count of zero means nothing was removed. The icon then stays lit and
                        // no toast or analytics event is sent.
                        if (deleteCount != 0) {
                            setFavoriteIcon(false)
                            ToastUtils.showMessage(
                                mActivity,
                                mActivity!!.getResources().getString(R.string.delete_fav_success)
                            )
                            AnalyticsProxy.onEventWithAttributes(
                                mActivity, "sdj_mylist", "click", "mylist",
                                "cancelfavorite"
                            )
                        }
                    } else {
                        // The add result comes back through a second listener. Only isMarked ==
                        // true updates the icon, shows the toast and tracks the add.
                        BookmarkManager.addBookmark(
                            session, mActivity!!, url, title,
                            object : BookmarkManager.CheckCollectStateListener {
                                override fun setState(context: Context, url: String, isMarked: Boolean) {
                                    if (isMarked) {
                                        setFavoriteIcon(true)
                                        ToastUtils.showMessage(
                                            mActivity,
                                            mActivity!!.getResources().getString(R.string.add_fav_success)
                                        )
                                        BookmarkAnalytics.trackBookmarkAdd()
                                    }
                                }
                            }
                        )
                    }
                }
            }
        )
    }

    /**
     * Window attributes are changed after super.show(), so they apply to the window now on screen.
     * The dim behind the popup is cleared, leaving the page below visible at full brightness.
     */
    override fun show() {
        super.show()
        val window1 = window
        if (null != window1) {
            window1.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val lp = window1.attributes
            // With RIGHT | BOTTOM gravity, x and y are insets from the right and bottom edges. The
            // menu therefore sits 18 dp from the right and 4 dp above the bottom.
            lp.gravity = Gravity.RIGHT or Gravity.BOTTOM
            lp.x = ScreenUtils.dpToPx(mActivity, 18f)
            lp.y = ScreenUtils.dpToPx(mActivity, 4f)
            window1.attributes = lp
        }
        AnalyticsProxy.onEventWithLabel(mActivity, "sdj_mylist", "show", "mylist")
    }

    /**
     * Uses the host activity, not the dialog's context, to start the target screen.
     */
    private fun startActivity(c: Class<*>) {
        val i = Intent(mActivity, c)
        mActivity!!.startActivity(i)
    }

    /**
     * Special pages hide translate, new tabs and add-shortcut, and grey out download and favorite
     * both by clickability and by icon. Share stays clickable, and isAppHome is set to true. Web
     * pages re-enable download and favorite. New tabs stays hidden in both branches.
     */
    private fun applyTabState(isSpecialPage: Boolean, currentTab: Tab?) {
        if (isSpecialPage) {
            findViewById<TextView>(R.id.popup_menu_item_translate)!!.setVisibility(View.GONE)
            findViewById<TextView>(R.id.popup_menu_item_new_tabs)!!.setVisibility(View.GONE)
            findViewById<TextView>(R.id.popup_menu_item_add_short_cut)!!.setVisibility(View.GONE)
            findViewById<ImageView>(R.id.popup_menu_bottom_item_download)!!.setEnabled(false)
            findViewById<ImageView>(R.id.popup_menu_bottom_item_fav)!!.setEnabled(false)
            findViewById<LinearLayout>(R.id.popup_menu_bottom_item_share_bg)!!.isClickable = true
            findViewById<LinearLayout>(R.id.popup_menu_bottom_item_download_bg)!!.isClickable =
                false
            findViewById<LinearLayout>(R.id.popup_menu_bottom_item_fav_bg)!!.isClickable = false
            findViewById<ImageView>(R.id.popup_menu_bottom_item_download)!!
                .setBackgroundResource(R.drawable.abc_menu_download_dis_d)
            findViewById<ImageView>(R.id.popup_menu_bottom_item_fav)!!
                .setBackgroundResource(R.drawable.abc_menu_fav_dis_d)
            // This flag makes a later share click on a special page share the app instead of the
            // page.
            isAppHome = true
        } else {
            findViewById<TextView>(R.id.popup_menu_item_new_tabs)!!.setVisibility(View.GONE)
            findViewById<TextView>(R.id.popup_menu_item_add_short_cut)!!.setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.popup_menu_bottom_item_download)!!.setEnabled(true)
            findViewById<ImageView>(R.id.popup_menu_bottom_item_fav)!!.setEnabled(true)
            findViewById<LinearLayout>(R.id.popup_menu_bottom_item_share_bg)!!.isClickable = true
            findViewById<LinearLayout>(R.id.popup_menu_bottom_item_download_bg)!!.isClickable =
                true
            findViewById<LinearLayout>(R.id.popup_menu_bottom_item_fav_bg)!!.isClickable = true
            findViewById<ImageView>(R.id.popup_menu_bottom_item_download)!!
                .setBackgroundResource(R.drawable.abc_menu_download_d)
            findViewById<ImageView>(R.id.popup_menu_bottom_item_fav)!!
                .setBackgroundResource(R.drawable.abc_menu_fav_d)
            // The translate item's visibility is decided only when a tab with a non-null URL
            // exists. An already translated page (the googleusercontent translate_c prefix) is
            // checked first.
            if (currentTab != null) {
                val url: String? = currentTab.getUrl()
                if (url != null) {
                    if (url.startsWith("https://translate.googleusercontent.com/translate_c?")) {
                        findViewById<TextView>(R.id.popup_menu_item_translate)!!.setVisibility(View.GONE)
                    } else if (TextUtils.isEmpty(pageTitle) || (pageTitle!!.contains("zh"))) {
                        findViewById<TextView>(R.id.popup_menu_item_translate)!!.setVisibility(View.GONE)
                    } else if (pageTitle == "\"\"" && (TextUtils.isEmpty(currentTab.getTitle())
                                || containsChinese(currentTab.getTitle()!!))
                    ) {
                        findViewById<TextView>(R.id.popup_menu_item_translate)!!.setVisibility(View.GONE)
                        // Returning here skips the isAppHome = false below, so the flag keeps its
                        // previous value.
                        return
                    } else {
                        findViewById<TextView>(R.id.popup_menu_item_translate)!!.setVisibility(View.GONE)
                    }
                }
            }
            isAppHome = false
        }
    }

    /**
     * Uses getCurrentTab, which may return null, unlike onClick. A null tab gives an empty URL, so
     * the about/file/javascript/error tests run on "".
     */
    private fun refreshMenuState() {
        val currentTab: Tab? =
            TabController.getCurrentTab()
        val url: String = currentTab?.getUrl() ?: ""
        // A tab that shows a native node and no web page counts as external.
        val external = currentTab != null && currentTab.getWebView() == null
        // This unchecked cast is a second place that needs the host activity to be MainActivity.
        val root_view = (mActivity as MainActivity).homeRoot
        // Any one condition makes the page special. Examples are a home root showing a tab other
        // than WEB, a tab without a WebView, or a URL that is about, file, javascript or an error
        // page. A null homeRoot compares null with WEB, which also counts as special.
        if ((root_view?.getCurrentTab() != HomeContainer.HomeTabs.TabKind.WEB)
            || external
            || UrlUtils.isAboutUrl(url) || UrlUtils.isFileUrl(url) || UrlUtils.isJavaScriptUrl(
                url
            )
            || UrlUtils.isTxErrorUrl(url)
        ) {
            isSpecialPage = true
            applyTabState(isSpecialPage, currentTab)
        } else {
            isSpecialPage = false
            applyTabState(isSpecialPage, currentTab)
            // Only normal web pages check their bookmark state. The result lights the favorite
            // icon when the URL is already saved.
            BookmarkManager.checkCollectState(
                DaoManager.INSTANCE.session,
                mActivity!!,
                url,
                object : BookmarkManager.CheckCollectStateListener {
                    override fun setState(context: Context, url: String, isBookmark: Boolean) {
                        setFavoriteIcon(isBookmark)
                    }
                }
            )
        }
    }

    /**
     * Builds a separate CustomDialog for naming a home-screen shortcut to currentTab. The name
     * field is prefilled and validated as the user types. Confirm passes the field, URL, this menu
     * and tab to ShortCutAddAction.
     */
    private fun showAddShortCutDialog(currentTab: Tab) {
        //创建dialog
        val dialog = CustomDialog(mActivity)
        //创建主view
        val shortCutView = mActivity!!.layoutInflater.inflate(R.layout.add_short_cut_dialog, null)

        //设置输入前标题
        if (!TextUtils.isEmpty(currentTab.getTitle())) {
            // Prefills the tab title and puts the cursor at its end, so the user can edit it right
            // away.
            shortCutView.findViewById<SpannableEditText>(R.id.short_cut_pop_icon_title)!!.setText(currentTab.getTitle())
            shortCutView.findViewById<SpannableEditText>(R.id.short_cut_pop_icon_title)!!
                .setSelection(currentTab.getTitle()!!.length)
        }
        // The trimmed prefill decides the confirm button's first state. A tab with no title starts
        // with confirm disabled until ShortCutNameWatcher sees non-blank text.
        val titleText = shortCutView.findViewById<SpannableEditText>(R.id.short_cut_pop_icon_title)!!.getText()
            .toString().trim({ it <= ' ' })
        dialog.setContentPadding(top = ScreenUtils.dpToPx(mActivity, 20f))
        dialog.setConfirmEnabled(!TextUtils.isEmpty(titleText))
        shortCutView.findViewById<SpannableEditText>(R.id.short_cut_pop_icon_title)!!
            .addTextChangedListener(ShortCutNameWatcher(dialog))
        // Focus the title field and show the keyboard once the dialog is laid out
        val previewRunnable: Runnable = ShortCutPreviewRunnable(shortCutView)
        // The 300 ms delay runs on the main handler. It lets the dialog get on screen before focus
        // and the keyboard are requested.
        MainHandler.getInstance().getHandler().postDelayed(previewRunnable, 300L)

        val url = currentTab.getUrl()
        var favicon = currentTab.getWebView()?.favicon
        if (favicon == null) {
            // Falls back to a bundled icon when the tab has no WebView or its WebView has no
            // favicon yet.
            favicon = BitmapFactory.decodeResource(mActivity!!.resources, R.drawable.favorite_web_day)
        }
        dialog.setContent(shortCutView)
        // This lookup goes through the dialog, so it only works after setContent has attached
        // shortCutView.
        dialog.findViewById<ImageView>(R.id.short_cut_pop_web_icon)!!
            .setImageBitmap(favicon)
        dialog.setTitle(mActivity!!.resources.getString(R.string.add_main_screen))
        // Cancel just dismisses this dialog through the shared DismissAction instance.
        dialog.setCancelButton(R.string.cancel, DismissAction.DISMISS)
        //Button拦截器
        val confirmAction = ShortCutAddAction(
            shortCutView, url, this, currentTab
        )
        dialog.setConfirmButton(R.string.add, confirmAction)
        // Stored before showing so that dismissAll can close this dialog along with the menu.
        shortCutDialog = dialog
        dialog.showTagged("create_short_cut")
    }

    /**
     * Switches both the drawable and the selected state, so any selector tied to selection follows
     * the bookmark state.
     */
    private fun setFavoriteIcon(enabled: Boolean) {
        findViewById<ImageView>(R.id.popup_menu_bottom_item_fav)!!
            .setImageResource(if (enabled) R.drawable.abc_menu_fav_on_d else R.drawable.abc_menu_fav_d)
        findViewById<ImageView>(R.id.popup_menu_bottom_item_fav)!!.setSelected(enabled)
    }

    /**
     * The values are fractions of the view's own size (RELATIVE_TO_SELF). For example, fromYValue
     * 0.3 starts the view 30% of its height below its final place. The fade lasts 400 ms and the
     * slide 300 ms, and both wait for the same delay.
     */
    private fun animateView(
        v: View,
        delay: Long,
        fromXValue: Float,
        toXValue: Float,
        fromYValue: Float,
        toYValue: Float
    ) {
        val animSet = AnimationSet(true)
        val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
        alphaAnimation.setInterpolator(DecelerateInterpolator() as Interpolator?)
        alphaAnimation.setDuration(400)
        alphaAnimation.setStartOffset(delay)
        var translateAnimation: TranslateAnimation
        translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, fromXValue,
            Animation.RELATIVE_TO_SELF, toXValue,
            Animation.RELATIVE_TO_SELF, fromYValue,
            Animation.RELATIVE_TO_SELF, toYValue
        )
        translateAnimation.setDuration(300)
        translateAnimation.setStartOffset(delay)
        translateAnimation.setInterpolator(DecelerateInterpolator() as Interpolator?)
        animSet.addAnimation(alphaAnimation)
        animSet.addAnimation(translateAnimation)
        v.startAnimation(animSet)
    }

    /**
     * Matching is by substring of the lowercased host, so a host such as m.youtube.com yields
     * shareTypeYoutube. Twitter is tested before Facebook, and Facebook before YouTube.
     */
    private fun getShareType(url: String?): Int {
        if (!TextUtils.isEmpty(url)) {
            val parsedUrl = Uri.parse(url)
            val host = parsedUrl.host

            if (host != null) {
                if (host.lowercase(Locale.getDefault()).contains("twitter")) return shareTypeTwitter
                if (host.lowercase(Locale.getDefault())
                        .contains("facebook")
                ) return shareTypeFacebook
                if (host.lowercase(Locale.getDefault()).contains("youtube")) return shareTypeYoutube
            }
        }
        return shareTypeOther
    }

    /**
     * find() returns true as soon as any single character from the class occurs anywhere in title.
     * An empty title returns false.
     */
    private fun containsChinese(title: String): Boolean {
        val p =
            Pattern.compile("[\u4e00-\u9fa5|\\！|\\，|\\。|\\（|\\）|\\《|\\》|\\“|\\”|\\？|\\：|\\；|\\【|\\】]") // 验证汉字和符号

        val m = p.matcher(title)
        return m.find()
    }

    /**
     * Closes the menu first, then the shortcut dialog if one was ever created.
     */
    fun dismissAll() {
        this.dismiss()
        shortCutDialog?.let {
            it.dismiss()
        }
    }

    companion object {
        // Gives the short-cut actions access to the owning activity
        fun getActivity(dialog: HomeMenuDialog): Activity? = dialog.mActivity
    }
}

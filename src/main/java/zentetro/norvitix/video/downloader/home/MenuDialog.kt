/*
 * Builds the home screen's bottom-anchored menu dialog and routes each tapped row to an action on
 * the current browser tab or to another screen. onCreate inflates the layout and binds the views
 * in initView. It then calls initBookmarkState, which classifies the current page and sets
 * sharingApp, bookmarkable and the enabled state of the refresh and add-to rows; onClick reads
 * those flags later. Bookmark state is read and changed through BookmarkManager callbacks that
 * repaint the add-to icon. A tag set kept in the companion object is filled by showWithTag and
 * cleared by dismiss, so two dialogs with the same tag are not shown at once.
 */
package zentetro.norvitix.video.downloader.home

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.badlogic.utils.LogHelper
import com.common.unit.AppLogger
import com.sysatro.cache.Fetcher.UrlScheme
import zentetro.norvitix.calmeto.main.account.bookmark.BookmarkManager
import zentetro.norvitix.calmeto.main.account.bookmark.FavoriteActivity
import zentetro.norvitix.calmeto.main.api.HttpApi
import zentetro.norvitix.calmeto.main.my.WebFeedBackActivity
import zentetro.norvitix.calmeto.main.language.ResourceStrings
import zentetro.norvitix.video.dao.DaoManager
import zentetro.norvitix.video.downloader.BookmarkAnalytics
import zentetro.norvitix.video.downloader.BrowserHelper
import zentetro.norvitix.video.downloader.MainActivity
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.UrlUtils
import zentetro.norvitix.video.downloader.activity.SpnSettingActivity
import zentetro.norvitix.video.downloader.history.HistoryActivity
import zentetro.norvitix.video.downloader.share.ShareManager
import zentetro.norvitix.video.downloader.tab.Tab
import zentetro.norvitix.video.downloader.tab.TabController
import zentetro.norvitix.video.downloader.ui.ToastUtils
import java.util.HashSet
import java.util.Locale

/**
 * mActivity is the dialog's context, its source of resources and the launcher of every activity.
 * initBookmarkState casts it to MainActivity, so using any other Activity throws when the dialog
 * is first shown and onCreate runs.
 */
class MenuDialog(private val mActivity: Activity) : Dialog(mActivity, R.style.dialog), View.OnClickListener {

    private lateinit var mLlBookmarks: LinearLayout
    private lateinit var mLlAddTo: LinearLayout
    private lateinit var mIvAddTo: ImageView
    private lateinit var mLlHistory: LinearLayout
    private lateinit var mLlShare: LinearLayout
    private lateinit var mLlDownload: LinearLayout
    private lateinit var mLlFeedback: LinearLayout
    private lateinit var mLlRefresh: LinearLayout
    private lateinit var mLlSettings: LinearLayout
    private lateinit var mLlExitApp: LinearLayout
    private lateinit var mFlDismiss: FrameLayout
    /**
     * True when the current page is a special page (home state, new tab, about, file, JavaScript
     * or error address); the share row then shares the app itself instead of the page.
     */
    private var sharingApp = false
    /**
     * Tag recorded by showWithTag and removed from shownTags in dismiss; it stays empty, and so
     * untracked, when the dialog is opened with plain show().
     */
    private var mTag = ""
    /**
     * Set by initBookmarkState: false for an ordinary web page, true for a special page. The
     * refresh branch in onClick reloads whenever it is false.
     */
    private var bookmarkable = true
    /**
     * Site codes returned by getSiteType to pick the share icon; they only need to differ from
     * each other.
     */
    private var typeOther = 1000
    private var typeFacebook = 1001
    private var typeYoutube = 1002
    private var typeTwitter = 1003
    private var title = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_menu_home)
        setCanceledOnTouchOutside(true)

        // Anchors the dialog to the bottom edge at full width, with its height fitted to the
        // content. Clearing the decor padding lets the sheet meet the screen edges, and writing
        // the attributes back makes the size change apply.
        val window = window!!
        window.setGravity(Gravity.BOTTOM)
        val layoutParams = window.attributes
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window.decorView.setPadding(0, 0, 0, 0)
        window.setWindowAnimations(R.style.AnimaDialogAdd)
        window.attributes = layoutParams

        // initView must run first because initBookmarkState writes to the lateinit row views.
        initView()
        initBookmarkState()
    }

    /**
     * Binds every row and registers this dialog as their single click listener, so onClick
     * dispatches on the view id.
     */
    private fun initView() {
        mLlBookmarks = findViewById(R.id.ll_book_mark)!!
        mLlAddTo = findViewById(R.id.ll_add_to)!!
        mIvAddTo = findViewById(R.id.iv_add_to)!!
        mLlHistory = findViewById(R.id.ll_history)!!
        mLlShare = findViewById(R.id.ll_share)!!
        mLlDownload = findViewById(R.id.ll_download)!!
        mLlFeedback = findViewById(R.id.ll_help_feedback)!!
        mLlRefresh = findViewById(R.id.ll_refresh)!!
        mLlSettings = findViewById(R.id.ll_setting)!!
        mLlExitApp = findViewById(R.id.ll_exit_app)!!
        mFlDismiss = findViewById(R.id.fl_dismiss)!!

        mLlBookmarks.setOnClickListener(this)
        mLlAddTo.setOnClickListener(this)
        mLlHistory.setOnClickListener(this)
        mLlShare.setOnClickListener(this)
        mLlDownload.setOnClickListener(this)
        mLlFeedback.setOnClickListener(this)
        mLlRefresh.setOnClickListener(this)
        mLlSettings.setOnClickListener(this)
        mLlExitApp.setOnClickListener(this)
        mFlDismiss.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Fetched on every click, including dismiss taps. The true argument lets TabController
        // create a tab when none is current; tab stays nullable for the branches below.
        var tab = TabController.getOrCreateCurrentTab(true)
        val id = v.id
        when(id){
            R.id.ll_book_mark -> {

                startActivity(FavoriteActivity::class.java)

            }
            R.id.ll_add_to -> {
                // A missing tab passes an empty url and title.
                toggleBookmark(tab?.url ?: "", tab?.title ?: "")
            }
            R.id.ll_history -> {

                startActivity(HistoryActivity::class.java)
            }
            R.id.ll_share -> {
                // With no tab to share and no app share selected, the click is ignored. Returning
                // here also skips the dismiss() at the end, so the dialog stays open.
                if (!sharingApp && tab == null) return
                var description = ""
                var url = ""
                var title = ""
                var bm: Bitmap? = null
                val options = BitmapFactory.Options()
                // inScaled = false decodes the share drawables at their stored pixel size instead
                // of scaling them for a screen density.
                options.inTargetDensity = 480
                options.inScaled = false
                if (sharingApp) {
                    title = mActivity.getString(R.string.share_app_title)
                    description = mActivity.getString(R.string.share_app_description)
                    url = mActivity.getString(R.string.share_app_url)
                    bm = BitmapFactory.decodeResource(mActivity.resources, R.drawable.share_icon_v2mate, options)
                } else {
                    // The icon is picked by host, and every site type gets the same web
                    // description. A URL with no recognised host falls into typeOther and gets the
                    // app icon.
                    val siteType = getSiteType(tab?.url)
                    if (siteType == typeFacebook) {
                        bm = BitmapFactory.decodeResource(mActivity.resources, R.drawable.share_icon_facebook, options)
                        description = context.resources.getString(R.string.share_web_description)
                    } else if (siteType == typeTwitter) {
                        bm = BitmapFactory.decodeResource(mActivity.resources, R.drawable.share_icon_twitter, options)
                        description = context.resources.getString(R.string.share_web_description)
                    } else if (siteType == typeYoutube) {
                        bm = BitmapFactory.decodeResource(mActivity.resources, R.drawable.share_icon_youtube, options)
                        description = context.resources.getString(R.string.share_web_description)
                    } else if (siteType == typeOther) {
                        bm = BitmapFactory.decodeResource(mActivity.resources, R.drawable.share_icon_v2mate, options)
                        description = context.resources.getString(R.string.share_web_description)
                    }
                    url = tab?.url ?: ""
                    title = tab?.title ?: ""
                }
                // The chooser is forced only for the app share; page shares pass the tab's own url
                // and title.
                val shareManager = ShareManager.COMPANION.builder(mActivity)
                    .setTitle(title)
                    .setBitmap(bm)
                    .setDescription(description)
                    .setForceChooser(sharingApp)
                    .setType(1005)
                    .setUrl(url)
                shareManager.share()
            }
            R.id.ll_download -> {

                BrowserHelper.openDownloads(mActivity)
            }
            R.id.ll_help_feedback -> {

                openFeedback(mActivity)
            }
            R.id.ll_refresh -> {
                // on special pages only file and content urls may be reloaded
                val urls = UrlScheme.parse(tab?.url)
                // Reloads an ordinary web page (bookmarkable false), or any page whose address
                // parses as a file or content scheme; other special pages are left as they are.
                if (tab != null && (!bookmarkable || urls == UrlScheme.FileScheme || urls == UrlScheme.ContentScheme)) {
                    tab.refresh()
                }
            }
            R.id.ll_setting -> {

                startActivity(SpnSettingActivity::class.java)
            }
            R.id.ll_exit_app -> {

                // Exit goes through MainActivity's own confirmation dialog; with any other host
                // activity this row does nothing.
                if (mActivity is MainActivity){
                    mActivity.showExitDialog()
                }
            }

        }

        // Every branch ends here except the share early return, so the menu closes right after its
        // action starts.
        dismiss()
    }

    companion object {
        /**
         * Shared by all MenuDialog instances in the process. A tag shown by one dialog blocks
         * showWithTag with the same tag on another dialog until it is dismissed.
         */
        private val shownTags = HashSet<String>()

        /**
         * Opens the in-app web feedback page. The base address gets HttpApi.buildQueryString()
         * appended, the result is logged through a LogMessage callback, and the title and address
         * are passed as the TITLE and URL extras.
         */
        fun openFeedback(activity: Activity) {
            val intent = Intent(activity, WebFeedBackActivity::class.java)
            intent.putExtra("TITLE", ResourceStrings.getResourceString(R.string.feedback))
            var url = "https://app.example/apph5/feedback_jp.html"
            url += HttpApi.buildQueryString()
            AppLogger.logTask(object : LogHelper.LogMessage {
                override fun log(): String {
                    return "HomeDialogMenu-actionFeedbackAct-url_get->$url"
                }
            })
            intent.putExtra("URL", url)
            activity.startActivity(intent)
        }

    }

    private fun getSiteType(sitUrl: String?): Int {
        if (!TextUtils.isEmpty(sitUrl)) {
            val uri = Uri.parse(sitUrl)
            val host = uri.host
            if (host != null && host.lowercase(Locale.getDefault()).contains("twitter")) {
                return typeTwitter
            } else if (host != null && host.lowercase(Locale.getDefault()).contains("facebook")) {
                return typeFacebook
            } else if (host != null && host.lowercase(Locale.getDefault()).contains("youtube")) {
                return typeYoutube
            }
        }
        return typeOther
    }

    /**
     * Launches c from mActivity with no extras.
     */
    private fun startActivity(c: Class<*>) {
        val intent = Intent(mActivity, c)
        mActivity.startActivity(intent)
    }

    /**
     * Decides which kind of page the menu serves. A page is special when the home container
     * reports DefaultState, the tab shows the new-tab address, or the url is an about, file,
     * JavaScript or error address. For an ordinary page, the add-to icon is then updated through
     * BookmarkManager's stored state. With no current tab the url is empty, and the outcome rests
     * on UrlUtils and the home state.
     */
    private fun initBookmarkState() {
        val currentTab = TabController.getCurrentTab()
        val url: String = currentTab?.url ?: ""
        val newTab: Boolean = currentTab != null && BrowserHelper.isNewTabUrl(currentTab.url)
        // A null homeRoot gives a null state, which counts as not being on the home page.
        val root: HomeContainer.HomeTabs? = (mActivity as MainActivity).homeRoot?.getPageState()
        val homePage: Boolean = root == HomeContainer.HomeTabs.DefaultState
        if (!homePage && !newTab && !UrlUtils.isAboutUrl(url) && !UrlUtils.isFileUrl(url) && !UrlUtils.isJavaScriptUrl(url) && !UrlUtils.isTxErrorUrl(url)) {
            bookmarkable = false
            // Passes false here, so an ordinary page gets page sharing and enabled refresh and
            // add-to rows.
            setActionsEnabled(false, currentTab)
            BookmarkManager.checkCollectState(DaoManager.INSTANCE.session, mActivity, url, object :
                BookmarkManager.CheckCollectStateListener {
                override fun setState(context: Context, url: String, isCollect: Boolean) {
                    updateAddToIcon(isCollect)
                }

            })
        } else {
            bookmarkable = true
            setActionsEnabled(true, currentTab)
        }
    }

    /**
     * A true argument switches the menu to app sharing, disables the refresh and add-to rows and
     * dims them to 30% opacity. False restores full opacity, enables both rows and shares the
     * page.
     */
    private fun setActionsEnabled(homePage: Boolean, tab: Tab?) {
        if (homePage) {
            sharingApp = true

            mLlRefresh.setEnabled(false)
            mLlRefresh.alpha = 0.3f

            mLlAddTo.setEnabled(false)
            mLlAddTo.alpha = 0.3f
        } else {
            sharingApp = false

            mLlRefresh.setEnabled(true)
            mLlRefresh.alpha = 1f

            mLlAddTo.setEnabled(true)
            mLlAddTo.alpha = 1f
        }
    }
    /**
     * Reads the stored state for url first and then flips it. A stored bookmark is deleted, and
     * the icon and toast change only when the deletion returns non-zero. Otherwise the bookmark is
     * added with title, and only a confirming callback updates the icon, shows the toast and
     * records the add in BookmarkAnalytics. onClick dismisses the dialog as soon as this call
     * returns, whether or not the callbacks have run yet.
     */
    private fun toggleBookmark(url: String, title: String) {
        val session = DaoManager.INSTANCE.session
        BookmarkManager.checkCollectState(session,mActivity,url, object : BookmarkManager.CheckCollectStateListener{
            override fun setState(context: Context, url: String, isCollect: Boolean) {
                if (isCollect) {
                    // delete
                    if (BookmarkManager.deleteBookmarkByUrl(session, url).toInt() != 0) {
                        updateAddToIcon(false)
                        ToastUtils.showMessage(
                            mActivity,
                            mActivity.resources.getString(R.string.delete_fav_success)
                        )
                    }
                } else {
                    // add
                    BookmarkManager.addBookmark(session, mActivity, url, title,object : BookmarkManager.CheckCollectStateListener{
                        override fun setState(context: Context, url: String, isCollect: Boolean) {
                            if (isCollect) {
                                updateAddToIcon(true)
                                ToastUtils.showMessage(mActivity, mActivity.resources.getString(R.string.add_fav_success))
                                BookmarkAnalytics.trackBookmarkAdd()
                            }
                        }

                    })

                }
            }

        })

    }

    /**
     * A saved page gets a filled, coloured, fully opaque icon; otherwise the icon is outlined,
     * tinted black and 60% opaque.
     */
    private fun updateAddToIcon(added: Boolean) {
        mIvAddTo.setImageResource(if (added) R.drawable.ic_dialog_add_to else R.drawable.ic_dialog_add_to_border)
        mIvAddTo.imageTintList = ColorStateList.valueOf(getColor(if (added) R.color.color_add_to else R.color.black))
        mIvAddTo.alpha = if (added) 1f else 0.6f
    }

    private fun getColor(resId: Int): Int {
        return mActivity.resources.getColor(resId)
    }

    /**
     * mTag is recorded before the duplicate check, so calling dismiss on a dialog refused here
     * removes the tag that another dialog holds. If show() throws, the tag is dropped again so a
     * later attempt can succeed.
     */
    fun showWithTag(tag: String) {

        mTag = tag
        if (shownTags.contains(tag)) return
        try {
            shownTags.add(mTag)
            show()
        } catch (e: Exception) {
            shownTags.remove(tag)
            e.printStackTrace()
        }
    }

    override fun show() {
        super.show()
    }

    /**
     * Releases the tag first so the same tag can be shown again, then dismisses, discarding any
     * exception that super.dismiss() throws.
     */
    override fun dismiss() {
        if (!TextUtils.isEmpty(mTag) && shownTags.contains(mTag)) shownTags.remove(mTag)
        try {
            super.dismiss()
        } catch (e: Exception) {
        }
    }


}

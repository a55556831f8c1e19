/*
 * A WebView used as a browser tab view. The constructor ties text zoom to the font-size setting
 * and enables first- and third-party cookies. While attached, a global layout listener resizes the
 * bottom controls whenever the keyboard shows or hides. Scroll changes go to one listener shared
 * by all instances, and overscrolls go to a listener set on each instance. The TabView calls map
 * to WebView navigation and lifecycle, and viewDestroy clears the clients before destroy()
 * detaches the view and unregisters the setting observer.
 */
package zentetro.norvitix.video.downloader.tab

import android.app.Activity
import android.content.Context
import android.graphics.Picture
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.sysatro.observable.StickyFlowObserver
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.request.bindLifecycle
import com.tx.webkit.CookieManager
import com.tx.webkit.CookieSyncManager
import com.tx.webkit.WebView
import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.settings.SettingObservable
import zentetro.norvitix.video.logging.KeyboardUtils
import java.io.File

class CustomWebView : com.tx.webkit.WebView, TabView {
    companion object {

        /**
         * Shared by every CustomWebView instance, so the last set listener gets scroll events from
         * all of them.
         */
        private var scrollChangedListener: ScrollChangedListener? = null

        fun getIScrollChanged(): ScrollChangedListener? {
            return scrollChangedListener
        }

        fun setIScrollChanged(scrollChangedListener: ScrollChangedListener?) {
            this.scrollChangedListener = scrollChangedListener
        }
    }

    private val rect = Rect()

    private var bottomControlsHeight = 0

    private var shouldAdjustBottomControls = false

    /**
     * Held in a field so the exact same listener instance can be removed in onDetachedFromWindow.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { adjustBottomControls() }

    /**
     * translationY captured at ACTION_DOWN, used to shift the rest of the gesture's events.
     */
    private var lastTranslationY = 0f

    private var scrollListener: OverScrollListener? = null

    /**
     * -1 means nothing is saved; a value of 0 or more is the bottom bar height saved while the
     * keyboard is visible.
     */
    private var savedBottomBarHeight = -1

    private val textZoomSubscription: StickyFlowObserver<SettingObservable.WebFontSizeChanged, Unit>

    override fun onSysWebViewScrollChange(x: Int, y: Int, oldX: Int, oldY: Int) {
        scrollChangedListener?.onScrollChanged(this, x, y, oldX, oldY)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Each font-size setting change writes its size to textZoom on the main thread, for as
        // long as the lifecycle bound to the context's activity lasts.
        textZoomSubscription = StickyFlowObserver<SettingObservable.WebFontSizeChanged, Unit> { _, data ->
            settings.textZoom = data.size
        }.apply {
            onMain()
            bindLifecycle(Lifecycle().bindActivity(context))
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            defaultFocusHighlightEnabled = false
        }
        // Cookie setup failures are only printed, so the view is still built.
        try {
            CookieSyncManager.createInstance(AppGlobals.getAppContext())
            with(CookieManager.getInstance()) {
                setAcceptCookie(true)
                setAcceptThirdPartyCookies(this@CustomWebView, true)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Registered here and unregistered only in destroy(), so the view stays registered until
        // destroy() runs.
        SettingObservable.registerObserver(textZoomSubscription)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalFocusChangeListener(this)
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        // Applies the current keyboard state right away instead of waiting for the next layout
        // pass.
        adjustBottomControls()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnGlobalFocusChangeListener(this)
        viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun destroy() {
        // The observer is dropped first, so no zoom update reaches a view being torn down.
        SettingObservable.unregisterObserver(textZoomSubscription)
        try {
            //先从父布局移除view再销毁
            (parent as? ViewGroup)?.removeView(this)
            removeAllViews()
        } catch (e: Throwable) {
        }
        try {
            super.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Forwards each new picture unchanged to the wrapped listener.
     */
    class PictureListenerWrapper(private val mPictureListener: PictureListener) : PictureListener {
        override fun onNewPicture(view: WebView, picture: Picture) {
            mPictureListener.onNewPicture(view, picture)
        }
    }

    override fun setPictureListener(pictureListener: PictureListener) {
        val wrappedPictureListener = PictureListenerWrapper(pictureListener)
        super.setPictureListener(wrappedPictureListener)
    }

    fun setNightMode(nightMode: Boolean) {
        // Returns without doing anything when there is no settings extension; the redraw happens
        // only if setNightModeEnabled returns true.
        with(webSettingsExtension?:return) {
            if (setNightModeEnabled(nightMode)) {
                webViewExtension.forceRedraw(false)
            }
        }
    }

    /**
     * Example: the view is 1800 px high, the keyboard is up, and the visible frame ends at 1100,
     * so bottomControlsHeight becomes 700 and the bar height is saved and set to 0. Later layout
     * passes see a nonzero height and skip the recompute. When the keyboard hides, the controls go
     * back to 0 and the saved bar height is restored once.
     */
    private fun adjustBottomControls() {
        shouldAdjustBottomControls = KeyboardUtils.isKeyboardVisible(this)
        bottomControlsHeight = webViewExtension.bottomControlsHeight
        if (shouldAdjustBottomControls && bottomControlsHeight == 0 && context is Activity) {
            val activity = context as Activity
            val topDecorView: View = activity.window.decorView
            topDecorView.getWindowVisibleDisplayFrame(rect)
            val visibleBottomInset = height - rect.bottom
            webViewExtension.bottomControlsHeight = visibleBottomInset
            if (savedBottomBarHeight < 0) {
                savedBottomBarHeight = webViewExtension.bottomBarHeight
                webViewExtension.bottomBarHeight = 0
            }
        } else if (!shouldAdjustBottomControls) {
            if (bottomControlsHeight != 0) {
                webViewExtension.bottomControlsHeight = 0
            }
            if (savedBottomBarHeight >= 0) {
                webViewExtension.bottomBarHeight = savedBottomBarHeight
                savedBottomBarHeight = -1
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted so it runs after the layout that follows resume.
        post { adjustBottomControls() }
    }

    interface ScrollChangedListener {
        fun onScrollChanged(
            webView: CustomWebView,
            scrollX: Int,
            scrollY: Int,
            scrollXNew: Int,
            scrollYNew: Int
        )
    }

    fun setScrollListener(scrollListener: OverScrollListener) {
        this.scrollListener = scrollListener
    }

    interface OverScrollListener {
        fun onOverScrolled(
            webView: CustomWebView,
            left: Int,
            top: Int,
            overScrollLeft: Int,
            overScrollTop: Int,
            scrollX: Int,
            scrollY: Int
        )
    }

    override fun overScrollBy(
        deltaX: Int,
        deltaY: Int,
        scrollX: Int,
        scrollY: Int,
        scrollRangeX: Int,
        scrollRangeY: Int,
        maxOverScrollX: Int,
        maxOverScrollY: Int,
        isTouchEvent: Boolean
    ): Boolean {
        val overscrolled = super.overScrollBy(
            deltaX,
            deltaY,
            scrollX,
            scrollY,
            scrollRangeX,
            scrollRangeY,
            maxOverScrollX,
            maxOverScrollY,
            isTouchEvent
        )
        // Called after the super call, with the target position (delta plus current scroll), then
        // the current scroll, then the scroll range, in that order.
        scrollListener?.onOverScrolled(
            this, deltaX + scrollX, deltaY + scrollY,
            scrollX, scrollY, scrollRangeX, scrollRangeY
        )
        return overscrolled
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // actionMasked drops the pointer index, so ACTION_DOWN matches for any pointer.
        val actionIndex = event.actionMasked
        if (actionIndex == MotionEvent.ACTION_DOWN) {
            lastTranslationY = translationY
        }
        // Example: translation is 0 at down and -150 now, so the event is shifted by -150. This
        // cancels the view's own movement, and y stays in the frame the gesture began in.
        val translationY = translationY
        //移动offsetLocation 否则getY上下滑动的值是有错误的
        event.offsetLocation(0f, translationY - lastTranslationY)
        return super.onTouchEvent(event)
    }

    override fun getView(): View = this

    override fun canViewBack(): Boolean = canGoBack()

    override fun canViewForward(): Boolean = canGoForward()

    /**
     * Returns true only if a back step was taken.
     */
    override fun viewBack(): Boolean {
        if (canViewBack()) {
            goBack()
            return true
        }
        return false
    }

    /**
     * Returns true only if a forward step was taken.
     */
    override fun viewForward(): Boolean {
        if (canViewForward()) {
            goForward()
            return true
        }
        return false
    }

    override fun viewResume() {
        onResume()
    }

    override fun viewPause() {
        onPause()
    }

    /**
     * Loading is stopped and every client and listener is cleared before destroy(), so no
     * callbacks arrive during teardown.
     */
    override fun viewDestroy() {
        //结束webView所有的事务
        stopLoading()
        //重置webViewClient
        setWebViewClient(null)
        setWebChromeClient(null)
        setDownloadListener(null)
        webViewExtension.setWebViewClient(null)
        //清空历史
        clearHistory()
        setOnCreateContextMenuListener(null)
        setDownloadListener(null)
        destroy()
    }

    /**
     * Always reports that no picture was saved.
     */
    override fun savePicture(b: Bundle, dest: File): Boolean {
        return false
    }

    /**
     * Always reports that no picture was restored.
     */
    override fun restorePicture(b: Bundle, src: File): Boolean {
        return false
    }


}

/*
 * Shows a custom text popup over web pages. A WebView extension client is registered with
 * TabController when the object is built. It receives selection and caret callbacks, works out an
 * anchor point, and rebuilds one shared TextPopupMenu with the items that fit the current state.
 * Taps on items return through onPopItemSelected, which runs the matching WebView extension action
 * and records an analytics event. Fields shared between the callbacks and the click handler hold
 * the last anchor, the last menu mode, whether select-all is active, and whether a click is being
 * handled.
 */
package zentetro.norvitix.video.downloader.tab

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.PopupWindow
import com.sysatro.async.BusyManager
import com.tx.webkit.WebView
import com.tx.webkit.extension.WebViewExtensionClient
import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.download.ui.dialog.DownloadDialogHelper
import zentetro.norvitix.video.downloader.ui.PopupItemListener
import zentetro.norvitix.video.downloader.ui.TextPopupMenu
import zentetro.norvitix.video.logging.ScreenUtils

/**
 * Listens to the popup it creates for both item taps and dismissal, and starts receiving WebView
 * callbacks as soon as an instance exists.
 */
class WebSelectionMenu(private val mContext: Context) : PopupWindow.OnDismissListener,
    PopupItemListener {
    private val extensionClient: WebViewExtensionClient = object : WebViewExtensionClient() {
        override fun showSelectionMenu(
            webView: WebView?,
            screenRectOfSelection: Rect?,
            text: String?
        ): Boolean {
            selectedText = text
            // A null selection shows nothing, but still returns true like every other path in this
            // method.
            if (selectedText == null) return true

            val offset = ScreenUtils.dpToPx(mContext, 6f)
            // Rect.intersect clips the selection rect to the WebView bounds widened by the offset
            // on each side. If the selection lies wholly outside that area, no menu is shown.
            if (!screenRectOfSelection!!.intersect(
                    (-offset),
                    (-offset),
                    webView!!.width + offset,
                    webView.height + offset
                )
            ) return true

            selectionX = screenRectOfSelection.left

            val popupVerticalOffsetPixels: Int =
                mContext.resources.getDimension(R.dimen.horizontal_pop_item_height).toInt()
            selectionY = screenRectOfSelection.top - popupVerticalOffsetPixels

            // Example with a 48px item height and an 18px offset: a top of 30 gives -18, which is
            // below 18, so the menu goes below the selection at 78. A top of 200 gives 152, so the
            // menu stays above the selection at 170.
            if (selectionY < offset) {
                // Too close to the top. Need to place the whole popup below the selection
                isMenuBelow = true
                selectionY = screenRectOfSelection.top + popupVerticalOffsetPixels
            } else {
                isMenuBelow = false
                // The extra gap is added only when the menu sits above the selection.
                selectionY += offset
            }

            buildSelectionMenu(selectionX, selectionY, isMenuBelow)
            // The mode is recorded after building, so a later hide callback dismisses only the
            // menu of the same kind.
            menuMode = MODE_SELECTION
            return true
        }

        override fun hideSelectionMenu(webView: WebView?) {
            dismissPopupIfStale(MODE_SELECTION)
        }

        override fun onSelectionChanged(webView: WebView?, text: String?) {
            // Keeps the text current for Search and for the delayed rebuild after Copy all.
            selectedText = text
        }

        override fun clearSelection(webView: WebView?) {
            // Once the WebView clears its selection, the next menu offers Copy all again.
            selectAll = false
        }

        override fun onShowPasteMenu(
            webView: WebView?,
            caretRect: Rect,
            canCopyAll: Boolean,
            isMovingAnchor: Boolean
        ): Boolean {
            selectionX = caretRect.left

            val popupVerticalOffsetPixels: Int =
                mContext.resources.getDimension(R.dimen.horizontal_pop_item_height).toInt()
            val offset = ScreenUtils.dpToPx(mContext, 6f)

            // Placed the same way as the selection menu, but no gap is added when the menu is
            // above the caret.
            selectionY = caretRect.top - popupVerticalOffsetPixels
            if (selectionY < offset) {
                // Too close to the top. Need to place the whole popup below the selection
                isMenuBelow = true
                selectionY = caretRect.top + popupVerticalOffsetPixels
            } else {
                isMenuBelow = false
            }

            buildPasteMenu(selectionX, selectionY, canCopyAll, isMenuBelow)
            menuMode = MODE_PASTE
            return true
        }

        override fun onHidePasteMenu(webView: WebView?) {
            dismissPopupIfStale(MODE_PASTE)
        }
    }

    /**
     * Created on first use and reused for both menus, being cleared before each rebuild.
     */
    private var popupMenu: TextPopupMenu? = null
    private var selectedText: String? = null
    /**
     * True after Copy all until the selection is cleared or an action resets it. While true, the
     * selection is kept and the reduced menu is shown.
     */
    private var selectAll = false
    var selectionX = 0
    var selectionY = 0
    var isMenuBelow = false
    private var menuMode = MODE_SELECTION
    /**
     * Set while a tap is handled, so that hide callbacks raised by the action do not dismiss the
     * menu.
     */
    private var inItemClick = false

    init {
        val tabController = TabController
        tabController.addWebViewExtensionClient(extensionClient)
    }

    override fun onPopItemSelected(resId: Int, data: Any?) {
        val tabController = TabController
        val tab = tabController.getCurrentTab()
        // If there is no current BrowserTab WebView, the tap is ignored and the flags stay
        // untouched.
        val webView = (tab?.content as? BrowserTab)?.getWebView() ?: return

        inItemClick = true

        if (resId == ITEM_COPY_ALL) {
            selectAll = true
            webView.webViewExtension.selectAll()
            // rebuild the menu after a brief delay to allow the selection handles to show
            if (menuMode == MODE_SELECTION) BusyManager.instance.postRunnableDelayed({
                buildSelectionMenu(selectionX, selectionY, isMenuBelow)
            }, 100)

            AnalyticsProxy.onEventWithValues(
                mContext,
                "sdj_web_select_popup",
                "click",
                null, "select_all", null
            )
        } else if (resId == ITEM_COPY_SELECTED) {
            val ext = webView.webViewExtension
            ext.copySelected()
            clearStatus()

            AnalyticsProxy.onEventWithValues(
                mContext,
                "sdj_web_select_popup",
                "click",
                null, "copy", null
            )
        } else if (resId == ITEM_SEARCH) {
            if (!TextUtils.isEmpty(selectedText)) {
                // Short selections are the only ones offered Search, so the text passed here is at
                // most 36 characters.
                TabController.searchOrOpen(selectedText!!, "selection_menu", "selection_menu")
            }

            clearStatus()

            AnalyticsProxy.onEventWithValues(
                mContext,
                "sdj_web_select_popup",
                "click",
                null, "search", null
            )
        } else if (resId == ITEM_PASTE) {
            // Paste acts only when the paste menu was the last one built.
            if (menuMode == MODE_PASTE) {
                val ext = webView.webViewExtension
                ext.pasteClipboard()
                ext.dismissTextHandles()
            }
            clearStatus()
        } else if (resId == ITEM_SAVE_PAGE) {
            DownloadDialogHelper.instance.saveTab(mContext, tab)

            clearStatus()

            AnalyticsProxy.onEventWithValues(
                mContext,
                "sdj_web_select_popup",
                "click",
                null, "save_web", null
            )
        }

        // Every action except Copy all ends by clearing the WebView selection.
        if (!selectAll) {
            webView.webViewExtension.unSelect()
        }

        inItemClick = false
    }

    private fun buildSelectionMenu(x: Int, popupTopY: Int, layoutBelow: Boolean) {
        ensurePopupMenu()

        // search and save-page are only offered for short selections
        val shortText = selectedText!!.length <= 36

        // Example: a 40-character selection with select-all off gets Copy all, Copy selected text
        // and Translate, but neither Search nor Save page.
        if (!selectAll) {
            popupMenu!!.addItem(R.string.url_menu_item_copy_all, ITEM_COPY_ALL)
        }

        popupMenu!!.addItem(R.string.url_menu_item_copy_selected_text, ITEM_COPY_SELECTED)

        if (!selectAll && shortText) {
            popupMenu!!.addItem(R.string.url_menu_item_search, ITEM_SEARCH)
        }

        if (!selectAll && shortText) {
            val currentTab = TabController.getCurrentTab()
            if (currentTab != null && !currentTab.url.startsWith("file://")) {
                popupMenu!!.addItem(R.string.contextmenu_save_page, ITEM_SAVE_PAGE)
            }
        }

        // Translate needs some non-whitespace text, so a selection of only spaces gets no
        // Translate item.
        val content = selectedText?.trim()
        if (!TextUtils.isEmpty(content)) {
            popupMenu!!.addItem(R.string.url_menu_translate, ITEM_TRANSLATE)
        }

        var popupTopY = popupTopY

        // With empty text the items are still prepared, but the popup, already dismissed by
        // ensurePopupMenu, is not shown again.
        if (!TextUtils.isEmpty(selectedText)) {
            // When the menu is placed below the selection, shift the Y offset by the menu's measured height
            if (layoutBelow) {
                // The content is measured unconstrained so that its natural height can push the
                // top edge further down when the menu sits below the selection.
                popupMenu!!.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                popupTopY += popupMenu!!.contentView.measuredHeight
            }

            popupMenu!!.showAtPosition(x, popupTopY)
        }

        AnalyticsProxy.onEventWithValues(
            mContext,
            "sdj_web_select_popup",
            "show",
            null, null, null
        )
    }

    /**
     * Copy all is offered only when the caller says the field can copy all; Paste is always added.
     */
    private fun buildPasteMenu(x: Int, popupTopY: Int, allowCopyAll: Boolean, layoutBelow: Boolean) {
        ensurePopupMenu()

        if (allowCopyAll) {
            popupMenu!!.addItem(R.string.url_menu_item_copy_all, ITEM_COPY_ALL)
        }

        popupMenu!!.addItem(R.string.url_menu_item_paste, ITEM_PASTE)

        var popupTopY = popupTopY

        // When the menu is placed below the caret, shift the Y offset by the menu's measured height
        if (layoutBelow) {
            popupMenu!!.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            popupTopY += popupMenu!!.contentView.measuredHeight
        }

        popupMenu!!.showAtPosition(x, popupTopY)
    }

    /**
     * Must run before any addItem call. The first call creates the popup and wires this object as
     * its listeners; later calls empty the item list and close a showing popup so it can be
     * reopened at the new spot.
     */
    private fun ensurePopupMenu() {
        if (popupMenu == null) {
            popupMenu = TextPopupMenu(mContext)
            popupMenu!!.setOnPopItemSelectedListener(this)
            popupMenu!!.setOnDismissListener(this)
        } else {
            popupMenu!!.hideAllItems()

            if (popupMenu!!.isShowing) {
                popupMenu!!.dismiss()
            }
        }
    }

    /**
     * Dismisses only a showing popup of the same mode, and never while a tap is being handled.
     */
    private fun dismissPopupIfStale(forMode: Int) {
        if (popupMenu == null) return
        if (popupMenu!!.isShowing && forMode == menuMode && !inItemClick) {
            popupMenu!!.dismiss()
        }
    }

    /**
     * Resets only the select-all flag; the popup and the stored anchor are left as they are.
     */
    private fun clearStatus() {
        selectAll = false
    }

    override fun onDismiss() {
    }

    companion object {
        /**
         * Tells which menu was built last and is compared against the mode of hide callbacks.
         */
        private const val MODE_SELECTION = 0
        private const val MODE_PASTE = 1

        /**
         * Item ids given to addItem and passed back as resId in onPopItemSelected.
         */
        private const val ITEM_PASTE = 0
        private const val ITEM_SAVE_PAGE = 2
        private const val ITEM_COPY_SELECTED = 3
        private const val ITEM_COPY_ALL = 4
        private const val ITEM_SEARCH = 8
        private const val ITEM_TRANSLATE = 9
    }
}

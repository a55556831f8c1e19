/*
 * Gives a host a set of extra browser features on top of the WebView returned by the abstract
 * getWebView(), without talking to the rendering engine directly. Nearly every method gets that
 * WebView's provider and returns a fallback (false, null, 0 or -1) when it is null. Otherwise it
 * either calls a dedicated provider method or sends one of the integer request codes below, often
 * with a Bundle of named arguments, through setWebViewExtension, getWebViewExtension or
 * getWebViewExtensionWithArgs. The only state kept here is a lazily built settings wrapper. The
 * history helpers combine an index query with an item lookup, and getSnapshot draws the view into
 * a bitmap itself.
 */
package com.tx.webkit.extension;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;

import com.tx.webkit.WebSettings;
import com.tx.webkit.WebView;

/**
 * 网页页面拓展功能类
 *
 */
public abstract class WebViewExtension {
    /**
     * The three top-controls states are small bit values; BOTH (3) equals SHOWN (1) OR HIDDEN (2).
     */
    public static final int TOPCONTROLS_STATE_BOTH = 3;
    public static final int TOPCONTROLS_STATE_HIDDEN = 2;
    public static final int TOPCONTROLS_STATE_SHOWN = 1;
    /**
     * Each method passes one of these request codes as the first argument to the provider, and the
     * provider picks the operation from the number alone. The values are all distinct, so changing
     * one changes which request the provider receives.
     */
    public static final int WVEM_ASYNC_GET_IMAGE_DATA = 787;
    public static final int WVEM_ASYNC_QUERY_IMAGES_BEGIN = 785;
    public static final int WVEM_ASYNC_QUERY_IMAGES_END = 786;
    public static final int WVEM_BOTTOMBAR_GET_HEIGHT = 1058;
    public static final int WVEM_BOTTOMBAR_SET_HEIGHT = 1057;
    public static final int WVEM_BOTTOMCONTROLS_GET_HEIGHT = 1048;
    public static final int WVEM_BOTTOMCONTROLS_SET_HEIGHT = 1047;
    public static final int WVEM_CANCEL_FLING = 289;
    public static final int WVEM_DISMISS_TEXT_HANDLES = 1859;
    public static final int WVEM_DISTILL_RUN = 275;
    public static final int WVEM_EXPAND_SELECT = 1857;
    public static final int WVEM_FORCE_REDRAW = 273;
    public static final int WVEM_FREEZE_RUN = 274;
    public static final int WVEM_GET_CURRENT_HISTORY_ITEM_INDEX = 529;
    public static final int WVEM_GET_DOMDISTILLER_URL = 1825;
    public static final int WVEM_GET_DOWNLOAD_V2 = 1905;
    public static final int WVEM_GET_HISTORY_ITEM = 530;
    public static final int WVEM_GET_HIT_TEST_RESULT = 1873;
    public static final int WVEM_GET_ORIGINAL_URL = 1826;
    public static final int WVEM_GET_VERTICAL_SCROLLBAR_ENABLED = 1842;
    public static final int WVEM_INVALIDATE_HISTORY_SNAPSHOT = 531;
    public static final int WVEM_IS_DISTIABLLER = 277;
    public static final int WVEM_MEDIA_PLAYER_HIDE_AD_VIEW = 1814;
    public static final int WVEM_MEDIA_PLAYER_IS_PLAYING = 1811;
    public static final int WVEM_MEDIA_PLAYER_PAUSE = 1810;
    public static final int WVEM_MEDIA_PLAYER_SET_BRIGHTNESS = 1812;
    public static final int WVEM_MEDIA_PLAYER_START = 1809;
    public static final int WVEM_SELECT_COPY = 276;
    public static final int WVEM_SET_BLOCK_AD = 1874;
    public static final int WVEM_SET_HISTORY_ITEM_PRERENDER = 533;
    public static final int WVEM_SET_NATIVE_PAGE_SCHEME = 1297;
    public static final int WVEM_SET_SLIDING_BEGIN = 1889;
    public static final int WVEM_SET_SLIDING_END = 1890;
    public static final int WVEM_SET_VERTICAL_SCROLLBAR_ENABLED = 1841;
    public static final int WVEM_STATE_RESTORE = 1554;
    public static final int WVEM_STATE_SAVE = 1553;
    public static final int WVEM_TOPCONTENT_GET_OFFSETY = 1045;
    public static final int WVEM_TOPCONTROLS_GET_HEIGHT = 1043;
    public static final int WVEM_TOPCONTROLS_GET_OFFSETY = 1044;
    public static final int WVEM_TOPCONTROLS_SET_HEIGHT = 1041;
    public static final int WVEM_TOPCONTROLS_UPDATE_STATE = 1042;
    public static final int WVEM_UATYPE_CHANGED = 278;
    /**
     * Null until the first getWebSettings call, which creates it; later calls return the same
     * instance.
     */
    private WebSettingsExtension mWebSetting;

    /**
     * Builds the wrapper once and caches it. Its getSetting() calls getWebView().getSettings() on
     * every use rather than keeping a copy, so the wrapper always follows whatever WebView
     * getWebView returns at that moment.
     */
    public WebSettingsExtension getWebSettings() {
        if(mWebSetting == null)
            mWebSetting = new WebSettingsExtension() {
                @Override
                protected WebSettings getSetting() {
                    return WebViewExtension.this.getWebView().getSettings();
                }
            };
        return mWebSetting;
    }

    /**
     * 为WebViewProvider设置扩展客户端
     *
     * @param client
     */
    public void setWebViewClient(WebViewExtensionClient client) {
        // The provider is looked up twice. If it is null, the client is dropped without notice and
        // nothing reports the failure.
        if (getWebView().getWebViewProvider() != null)
            getWebView().getWebViewProvider().setWebViewExtensionClient(client);
    }

    /**
     * 设置Misc对象
     *
     * @param what
     * @param obj
     * @return
     */
    private boolean sendMiscObject(int what, Object obj) {
        // Any Exception, and also AbstractMethodError (thrown when the provider lacks this
        // method), is swallowed and turned into false. A null provider also gives false.
        // preRenderHistoryItem relies on this helper.
        try {
            if (getWebView().getWebViewProvider() != null) {
                return getWebView().getWebViewProvider().setWebViewMiscObject(what, obj);
            }
        } catch (AbstractMethodError | Exception ex) {
        }
        return false;
    }

    /**
     * 强制重绘
     *
     * @param forUserAction
     */
    public boolean forceRedraw(boolean forUserAction) {
        // The flag goes into the bundle under the key "history". The bundle is built even when
        // there is no provider; in that case the && below short-circuits and the method returns
        // false.
        Bundle args = new Bundle();
        args.putBoolean("history", forUserAction);
        return getWebView().getWebViewProvider() != null &&
                getWebView().getWebViewProvider().setWebViewExtension(WVEM_FORCE_REDRAW, args);
    }

    /**
     * 冻结或恢复运行
     *
     * @param freeze 是否冻结
     */
    public boolean freezeRun(boolean freeze) {
        // The provider reads the freeze flag from the key "freeze"; the result is false when there
        // is no provider.
        Bundle args = new Bundle();
        args.putBoolean("freeze", freeze);
        return getWebView().getWebViewProvider() != null &&
                getWebView().getWebViewProvider().setWebViewExtension(WVEM_FREEZE_RUN, args);
    }

    /**
     * 精简浏览当前页面
     *
     * @return
     */
    public boolean distillCurrentPageAndView() {
        // This request carries no arguments, so a null bundle is sent.
        return getWebView().getWebViewProvider() != null &&
                getWebView().getWebViewProvider().setWebViewExtension(WVEM_DISTILL_RUN, null);
    }

    /**
     * 将选择区域的文字拷贝到剪切板
     *
     * @return
     */
    public boolean selectCopy() {
        // Sent as a request code with no arguments. copySelected below does a similar job through
        // a dedicated provider method instead.
        return getWebView().getWebViewProvider() != null &&
                getWebView().getWebViewProvider().setWebViewExtension(WVEM_SELECT_COPY, null);
    }

    /**
     * 扩大选择区域
     * @return
     */
    public boolean expandSelect(){
        // Request with no arguments; the result is whatever boolean the provider returns.
        return getWebView().getWebViewProvider() != null &&
                getWebView().getWebViewProvider().setWebViewExtension(WVEM_EXPAND_SELECT, null);
    }

    /**
     * 关闭selection handles
     * @return
     */
    public boolean dismissTextHandles(){
        // Returns false when there is no provider; otherwise the provider's boolean is returned.
        return getWebView().getWebViewProvider() != null &&
                getWebView().getWebViewProvider().setWebViewExtension(WVEM_DISMISS_TEXT_HANDLES, null);
    }

    /**
     * 重写HitTestResult，以支持广告识别
     */
    public static class HitTestResultExt extends WebView.HitTestResult {
        /**
         * Both fields start as false and null in the constructor and change only through
         * setAdBlock and setExtraBundle.
         */
        private boolean mCanAdBlock;
        private Bundle mExtraBundle;

        /**
         * Copies type and extra from the given plain result. When that result is null, the
         * base-class defaults stay in place, so this also works as an empty result.
         */
        public HitTestResultExt(WebView.HitTestResult hitTestResult) {
            super();
            if (hitTestResult != null) {
                setType(hitTestResult.getType());
                setExtra(hitTestResult.getExtra());
            }
            mCanAdBlock = false;
            mExtraBundle = null;
        }

        public boolean canAdBlock() {
            return mCanAdBlock;
        }

        public String getAdRule() {
            // Like the getters below, this returns "" when no extra bundle has been set or the key
            // is missing, so callers never get null from these cases. Each getter reads its own
            // key: "rule", "url", "title", "src" and "backgroundImageUrl".
            return mExtraBundle != null ? mExtraBundle.getString("rule", "") : "";
        }

        public String getFocusAnchorUrl() {
            return mExtraBundle != null ? mExtraBundle.getString("url", "") : "";
        }

        public String getFocusAnchorTitle() {
            return mExtraBundle != null ? mExtraBundle.getString("title", "") : "";
        }

        public String getImgSrc() {
            return mExtraBundle != null ? mExtraBundle.getString("src", "") : "";
        }

        public String getBackgroundImageUrl() {
            return mExtraBundle != null ? mExtraBundle.getString("backgroundImageUrl", "") : "";
        }

        /**
         * The setters let whoever builds the result attach the ad flag and the bundle of extra
         * strings after construction.
         */
        public void setAdBlock(boolean isAd) {
            mCanAdBlock = isAd;
        }

        public void setExtraBundle(Bundle bundle) {
            mExtraBundle = bundle;
        }
    }

    /**
     * 获取点击测试
     *
     * @return
     */
    public HitTestResultExt getHitTestResult() {
        // The provider is asked for its extended result first. If there is no provider, the result
        // is null, or the result is any other type, the plain WebView hit test is wrapped instead.
        // The caller therefore always gets a non-null object, but in the fallback case canAdBlock
        // is false and every extra getter returns "".
        Object result = getWebView().getWebViewProvider() != null ?
                getWebView().getWebViewProvider().getWebViewExtension(WVEM_GET_HIT_TEST_RESULT) : null;
        return result != null && result instanceof HitTestResultExt ? (HitTestResultExt) result :
                new HitTestResultExt(getWebView().getHitTestResult());
    }

    /**
     * 屏蔽广告
     *
     * @return
     */
    public boolean blockAd() {
        // Request with no arguments; returns false when there is no provider.
        return getWebView().getWebViewProvider() != null &&
                getWebView().getWebViewProvider().setWebViewExtension(WVEM_SET_BLOCK_AD, null);
    }

    /**
     * 将选择区域拷贝到粘贴板
     *
     * @return
     */
    public boolean copySelected() {
        // This method and the four selection methods after it call dedicated provider methods
        // rather than request codes. Each returns false when there is no provider.
        return getWebView().getWebViewProvider() != null ? getWebView().getWebViewProvider().copySelected() : false;
    }

    /**
     * 将粘贴版内容粘贴到选择区域
     *
     * @return
     */
    public boolean pasteClipboard() {
        return getWebView().getWebViewProvider() != null ? getWebView().getWebViewProvider().pasteClipboard() : false;
    }

    /**
     * 将选择区域替换为指定内容
     *
     * @param text
     * @return
     */
    public boolean replaceSelected(String text) {
        return getWebView().getWebViewProvider() != null ? getWebView().getWebViewProvider().replaceSelected(text) : false;
    }

    /**
     * 全选
     *
     * @return
     */
    public boolean selectAll() {
        return getWebView().getWebViewProvider() != null ? getWebView().getWebViewProvider().selectAll() : false;
    }

    /**
     * 取消选择
     *
     * @return
     */
    public boolean unSelect() {
        return getWebView().getWebViewProvider() != null ? getWebView().getWebViewProvider().unSelect() : false;
    }

    /**
     * 页面是否可以distill
     *
     * @return
     */
    public boolean isPageDistillable() {
        // The answer comes from the boolean that setWebViewExtension returns. A missing provider
        // therefore reads as "not distillable".
        return getWebView().getWebViewProvider() != null &&
                getWebView().getWebViewProvider().setWebViewExtension(WVEM_IS_DISTIABLLER, null);
    }

    /**
     * 获取滚动条是否显示了
     *
     * @return
     */
    public boolean isVerticalScrollBarEnabled() {
        // Gives true only for an actual Boolean true. A missing provider, a null result or a
        // result of any other type all read as false.
        Object result = getWebView().getWebViewProvider() != null ?
                getWebView().getWebViewProvider().getWebViewExtension(WVEM_GET_VERTICAL_SCROLLBAR_ENABLED) : null;
        return result != null && result instanceof Boolean && (Boolean) result;
    }

    /**
     * 页面UA变化了后调用，如果reload为false，则表明页面不刷新
     *
     * @param reload
     */
    public boolean onUATypeChanged(boolean reload) {
        // The reload flag travels under the key "reload".
        Bundle args = new Bundle();
        args.putBoolean("reload", reload);
        return getWebView().getWebViewProvider() != null &&
                getWebView().getWebViewProvider().setWebViewExtension(WVEM_UATYPE_CHANGED, args);
    }

    /**
     * 复制返回栈
     *
     * @return
     */
    WebBackForwardListExtension copyBackForwardList() {
        // Package-private. Returns null when there is no provider.
        return getWebView().getWebViewProvider() != null ?
                getWebView().getWebViewProvider().copyBackForwardList() : null;
    }

    /**
     * 保存堆栈
     *
     * @param outState
     * @return
     */
    WebBackForwardListExtension saveState(Bundle outState) {
        // This package-private overload returns the provider's list. The public saveState(Bundle,
        // int) further down goes through a request code and returns only a boolean.
        return getWebView().getWebViewProvider() != null ?
                getWebView().getWebViewProvider().saveState(outState) : null;
    }

    /**
     * 恢复堆栈
     *
     * @param inState
     * @return
     */
    WebBackForwardListExtension restoreState(Bundle inState) {
        return getWebView().getWebViewProvider() != null ?
                getWebView().getWebViewProvider().restoreState(inState) : null;
    }

    /**
     * 设置任意对象
     *
     * @param type
     * @param obj
     * @return
     */
    private boolean setWebViewMiscObject(int type, Object obj) {
        // There is no null check on the provider here. A null provider raises a
        // NullPointerException, which the Exception clause catches, so the result is false just as
        // in sendMiscObject. This method also catches NoSuchMethodError.
        try {
            return getWebView().getWebViewProvider().setWebViewMiscObject(type, obj);
        } catch (NoSuchMethodError | AbstractMethodError | Exception ex) {
            return false;
        }
    }

    /**
     * 发送异步消息
     *
     * @param msg
     * @return
     */
    private boolean sendWebViewMiscMessage(Message msg) {
        // Follows the same pattern as setWebViewMiscObject: a missing provider or a linkage error
        // yields false instead of propagating.
        try {
            return getWebView().getWebViewProvider().sendWebViewMiscMessage(msg);
        } catch (NoSuchMethodError | AbstractMethodError | Exception ex) {
            return false;
        }
    }
/////////////////////////////////////////WebBackForwardList////////////////////////////////////////////////////////

    /**
     * 获取当前浏览条目索引
     *
     * @return
     */
    public int getCurrentHistoryItemIndex() {
        // Gives -1 when there is no provider or the result is null. A non-null result must be an
        // Integer, because it is cast directly.
        if (getWebView().getWebViewProvider() != null) {
            Object result = getWebView().getWebViewProvider().getWebViewExtension(WVEM_GET_CURRENT_HISTORY_ITEM_INDEX);
            return result != null ? (Integer) result : -1;
        }
        return -1;
    }

    /**
     * 获取当前索引处的内容
     *
     * @param index
     */
    public WebHistoryItemExtension getHistoryItem(int index) {
        // The index is sent under the key "index" and is not range-checked here. A non-null result
        // must be a WebHistoryItemExtension, because it is cast.
        if (getWebView().getWebViewProvider() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            Object result = getWebView().getWebViewProvider().getWebViewExtensionWithArgs(WVEM_GET_HISTORY_ITEM, bundle);
            return result != null ? (WebHistoryItemExtension) result : null;
        }
        return null;
    }

    /**
     * 获取精简浏览页面的URL
     *
     * @param url
     * @return
     */
    public String getDistillerViewUrlFromUrl(String url) {
        // The source URL is sent under the key "url"; the result is null when there is no provider
        // or no answer.
        if (getWebView().getWebViewProvider() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            Object result = getWebView().getWebViewProvider().getWebViewExtensionWithArgs(WVEM_GET_DOMDISTILLER_URL, bundle);
            return result != null ? (String) result : null;
        }
        return null;
    }

    /**
     * 获取原始URL
     *
     * @param url
     * @return
     */
    public String getOriginalUrlFromDistillerUrl(String url) {
        // The key here is "distillableurl", which differs from the "url" key used by
        // getDistillerViewUrlFromUrl.
        if (getWebView().getWebViewProvider() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("distillableurl", url);
            Object result = getWebView().getWebViewProvider().getWebViewExtensionWithArgs(WVEM_GET_ORIGINAL_URL, bundle);
            return result != null ? (String) result : null;
        }
        return null;
    }

    /**
     * 使历史快照失效
     *
     * @return
     */
    public boolean invalidateHistorySnapshot() {
        // Request with no arguments; returns false when there is no provider.
        return getWebView().getWebViewProvider() != null ?
                getWebView().getWebViewProvider().setWebViewExtension(WVEM_INVALIDATE_HISTORY_SNAPSHOT, null) : false;
    }

    /**
     * 设置预加载的HistoryItem
     *
     * @param item
     * @return
     */
    public boolean preRenderHistoryItem(WebHistoryItemExtension item) {
        // Goes through sendMiscObject, so a provider that lacks the method or throws makes this
        // return false instead of failing.
        return sendMiscObject(WVEM_SET_HISTORY_ITEM_PRERENDER, item);
    }

    /**
     * 获取向后条例索引对应的Item;
     *
     * @return
     */
    public WebHistoryItemExtension getBackHistoryItem() {
        // Asks for the current index minus one; for example, a current index of 3 fetches item 2.
        // A current index of 0 asks for -1, and the outcome then depends on the provider. With no
        // provider, getHistoryItem returns null anyway.
        return getHistoryItem(getCurrentHistoryItemIndex() - 1);
    }

    /**
     * 获取向前条例索引对应的Item
     *
     * @return
     */
    public WebHistoryItemExtension getForwardHistoryItem() {
        // Current index plus one; for example, 3 fetches item 4. The upper bound is not checked
        // here.
        return getHistoryItem(getCurrentHistoryItemIndex() + 1);
    }

    /**
     * 将当前条目转为WebHistoryItem对象
     *
     * @return
     */
    public WebHistoryItemExtension getCurrentHistoryItem() {
        // Costs two provider calls: one for the index and one for the item.
        return getHistoryItem(getCurrentHistoryItemIndex());
    }

//////////////////////////////////WebView////////////////////////////////

    /**
     * 获取快照
     *
     * @return
     */
    public Bitmap getSnapshot() {
        // The bitmap matches the view's current size. ARGB_8888 uses 4 bytes per pixel, so a
        // 1080x1920 view takes 8,294,400 bytes. Bitmap.createBitmap throws when the width or
        // height is 0, for example before layout.
        final WebView webview = getWebView();
        final Bitmap bmp = Bitmap.createBitmap(webview.getWidth(),
                webview.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        int sx = webview.getScrollX();
        int sy = webview.getScrollY();
        // The view draws its content at scrolled coordinates. Shifting the canvas by the negative
        // scroll offset puts the visible area at the bitmap's origin; for example, a scrollY of
        // 500 moves content row 500 to row 0.
        canvas.translate(-(float) sx, -(float) sy);
        webview.draw(canvas);
        return bmp;
    }

    /**
     * Every method calls this and uses the result without a null check, so subclasses must return
     * a non-null WebView.
     */
    protected abstract WebView getWebView();

    //----------------------------- Async Query ------------------------------------//

    public boolean asyncQueryImagesBegin(int width, int height, int areaSize, boolean autoScroll) {
        if (getWebView().getWebViewProvider() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            bundle.putInt("areaSize", areaSize);
            bundle.putBoolean("autoScroll", autoScroll);
            return getWebView().getWebViewProvider().setWebViewExtension(WVEM_ASYNC_QUERY_IMAGES_BEGIN, bundle);
        }
        return false;
    }

    /**
     * Uses a separate request code from the begin call and sends no arguments.
     */
    public boolean asyncQueryImagesEnd() {
        if (getWebView().getWebViewProvider() != null) {
            return getWebView().getWebViewProvider().setWebViewExtension(WVEM_ASYNC_QUERY_IMAGES_END, null);
        }
        return false;
    }

    /**
     * The image URL is sent under the key "url".
     */
    public boolean asyncGetImageDataForUrl(String url) {
        if (getWebView().getWebViewProvider() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            return getWebView().getWebViewProvider().setWebViewExtension(WVEM_ASYNC_GET_IMAGE_DATA, bundle);
        }
        return false;
    }

    //--------------------------- TopControls----------------------------------------//
    public boolean setTopControlsHeight(int topControlsHeightPix, boolean shrinkBlinkSize) {
        if (getWebView().getWebViewProvider() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("heightPix", topControlsHeightPix);
            bundle.putBoolean("shrinkBlinkSize", shrinkBlinkSize);
            return getWebView().getWebViewProvider().setWebViewExtension(WVEM_TOPCONTROLS_SET_HEIGHT, bundle);
        }
        return false;
    }

    /**
     * The parameter spelled contrains is sent under the key "constraints", together with "current"
     * and "animate".
     */
    public boolean updateTopControlsState(int contrains, int current, boolean animate) {
        if (getWebView().getWebViewProvider() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("constraints", contrains);
            bundle.putInt("current", current);
            bundle.putBoolean("animate", animate);
            return getWebView().getWebViewProvider().setWebViewExtension(WVEM_TOPCONTROLS_UPDATE_STATE, bundle);
        }
        return false;
    }

    /**
     * This getter and the other height and offset getters below return 0 both when there is no
     * provider and when the result is null. A non-null result must be an Integer because of the
     * cast, so a 0 can't be told apart from "unavailable".
     */
    public int getTopControlsHeight() {
        if (getWebView().getWebViewProvider() != null) {
            Object result = getWebView().getWebViewProvider().getWebViewExtension(WVEM_TOPCONTROLS_GET_HEIGHT);
            return result != null ? (Integer) result : 0;
        }
        return 0;
    }

    /**
     * Uses its own request code but the same 0 fallback and Integer cast as getTopControlsHeight.
     */
    public int getTopControlsOffsetY() {
        if (getWebView().getWebViewProvider() != null) {
            Object result = getWebView().getWebViewProvider().getWebViewExtension(WVEM_TOPCONTROLS_GET_OFFSETY);
            return result != null ? (Integer) result : 0;
        }
        return 0;
    }

    /**
     * The content offset has its own code, separate from the top-controls offset above.
     */
    public int getTopContentOffsetY() {
        if (getWebView().getWebViewProvider() != null) {
            Object result = getWebView().getWebViewProvider().getWebViewExtension(WVEM_TOPCONTENT_GET_OFFSETY);
            return result != null ? (Integer) result : 0;
        }
        return 0;
    }

    /**
     * Bottom controls and bottom bar both use the key "heightPix" but different request codes, so
     * the provider tells them apart by code only.
     */
    public boolean setBottomControlsHeight(int bottomControlsHeightPix) {
        if (getWebView().getWebViewProvider() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("heightPix", bottomControlsHeightPix);
            return getWebView().getWebViewProvider().setWebViewExtension(WVEM_BOTTOMCONTROLS_SET_HEIGHT, bundle);
        }
        return false;
    }

    /**
     * Returns 0 when there is no provider or no result.
     */
    public int getBottomControlsHeight() {
        if (getWebView().getWebViewProvider() != null) {
            Object result = getWebView().getWebViewProvider().getWebViewExtension(WVEM_BOTTOMCONTROLS_GET_HEIGHT);
            return result != null ? (Integer) result : 0;
        }
        return 0;
    }

    /**
     * Same key as setBottomControlsHeight; only the request code differs.
     */
    public boolean setBottomBarHeight(int bottomBarHeightPix) {
        if (getWebView().getWebViewProvider() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("heightPix", bottomBarHeightPix);
            return getWebView().getWebViewProvider().setWebViewExtension(WVEM_BOTTOMBAR_SET_HEIGHT, bundle);
        }
        return false;
    }

    /**
     * Returns 0 when there is no provider or no result.
     */
    public int getBottomBarHeight() {
        if (getWebView().getWebViewProvider() != null) {
            Object result = getWebView().getWebViewProvider().getWebViewExtension(WVEM_BOTTOMBAR_GET_HEIGHT);
            return result != null ? (Integer) result : 0;
        }
        return 0;
    }

    /**
     * 剪切可编辑文字域内选中内容到剪贴板。
     *
     * @return 是否响应成功。
     */
    public boolean cutSelected() {
        // Calls a dedicated provider method rather than a request code.
        if (getWebView().getWebViewProvider() != null) {
            return getWebView().getWebViewProvider().cutSelected();
        } else {
            return false;
        }
    }

    /**
     * The scheme string is sent under the key "scheme".
     */
    public boolean setNativePageScheme(String scheme) {
        if (getWebView().getWebViewProvider() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("scheme", scheme);
            return getWebView().getWebViewProvider().setWebViewExtension(WVEM_SET_NATIVE_PAGE_SCHEME, bundle);
        } else {
            return false;
        }
    }

    /**
     * The caller's bundle is nested under the key "outState", next to "maxCount", so the provider
     * gets both in one request. Only a success boolean comes back, unlike the package-private
     * saveState(Bundle).
     */
    public boolean saveState(Bundle outState, int maxCount) {
        if (getWebView().getWebViewProvider() != null) {
            Bundle bundle = new Bundle();
            bundle.putBundle("outState", outState);
            bundle.putInt("maxCount", maxCount);
            return getWebView().getWebViewProvider().setWebViewExtension(WVEM_STATE_SAVE, bundle);
        } else {
            return false;
        }
    }

    /**
     * The caller's bundle goes under "inState", with the "override" flag beside it.
     */
    public boolean restoreState(Bundle inState, boolean override) {
        if (getWebView().getWebViewProvider() != null) {
            Bundle bundle = new Bundle();
            bundle.putBundle("inState", inState);
            bundle.putBoolean("override", override);
            return getWebView().getWebViewProvider().setWebViewExtension(WVEM_STATE_RESTORE, bundle);
        } else {
            return false;
        }
    }

    //-----------------MediaPlayer Control-----------------
    public boolean mediaPlayerStart(int playerId) {
        // This and the other media-player methods identify the player by the key "player_id".
        if (getWebView().getWebViewProvider() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("player_id", playerId);
            return getWebView().getWebViewProvider().setWebViewExtension(WVEM_MEDIA_PLAYER_START, bundle);
        } else {
            return false;
        }
    }

    /**
     * Uses the same "player_id" key as mediaPlayerStart; only the request code differs.
     */
    public boolean mediaPlayerPause(int playerId) {
        if (getWebView().getWebViewProvider() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("player_id", playerId);
            return getWebView().getWebViewProvider().setWebViewExtension(WVEM_MEDIA_PLAYER_PAUSE, bundle);
        } else {
            return false;
        }
    }

    /**
     * The answer is the boolean from setWebViewExtension. A missing provider reads as "not
     * playing", so false does not prove that the player is stopped.
     */
    public boolean mediaPlayerIsPlaying(int playerId) {
        if (getWebView().getWebViewProvider() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("player_id", playerId);
            return getWebView().getWebViewProvider().setWebViewExtension(WVEM_MEDIA_PLAYER_IS_PLAYING, bundle);
        } else {
            return false;
        }
    }

    /**
     * The brightness is sent as a float under "player_brightness". The bundle is built before the
     * provider check, so it is discarded when there is no provider.
     */
    public boolean setMediaplayerBrightness(int playerId, float brightness){
        Bundle bundle = new Bundle();
        bundle.putInt("player_id", playerId);
        bundle.putFloat("player_brightness", brightness);
        return getWebView().getWebViewProvider() != null &&
                getWebView().getWebViewProvider().setWebViewExtension(WVEM_MEDIA_PLAYER_SET_BRIGHTNESS, bundle);
    }

    /**
     * As with brightness, the bundle is built before the && check against the provider.
     */
    public boolean mediaPlayerHideAdView(int playerId) {
        Bundle bundle = new Bundle();
        bundle.putInt("player_id", playerId);
        return getWebView().getWebViewProvider() != null &&
                getWebView().getWebViewProvider().setWebViewExtension(WVEM_MEDIA_PLAYER_HIDE_AD_VIEW, bundle);
    }

    /**
     * cancelFling 打断页面惯性滚动
     * @return
     */
    public boolean cancelFling(){
        // Request with no arguments; returns false when there is no provider.
        if (getWebView().getWebViewProvider() != null) {
            return getWebView().getWebViewProvider().setWebViewExtension(WVEM_CANCEL_FLING, null);
        } else {
            return false;
        }
    }


    /**
     * 开启垂直滚动条显示
     * @param enabled
     * @return
     */
    public boolean setVerticalScrollbarEnabled(boolean enabled) {
        // The flag is sent under "enabled". isVerticalScrollBarEnabled reads the value back
        // through a separate request code.
        if (getWebView().getWebViewProvider() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("enabled", enabled);
            return getWebView().getWebViewProvider().setWebViewExtension(WVEM_SET_VERTICAL_SCROLLBAR_ENABLED, bundle);
        } else {
            return false;
        }
    }

    /**
     * The parameter time is sent as a long under the key "delay".
     */
    public boolean setSlidingBegin(long time){
        if (getWebView().getWebViewProvider() != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("delay", time);
            return getWebView().getWebViewProvider().setWebViewExtension(WVEM_SET_SLIDING_BEGIN, bundle);
        }
        return false;
    }

    /**
     * Request with no arguments; returns false when there is no provider.
     */
    public boolean setSlidingEnd(){
        if (getWebView().getWebViewProvider() != null) {
            return getWebView().getWebViewProvider().setWebViewExtension(WVEM_SET_SLIDING_END, null);
        }
        return false;
    }

    /**
     * 是否支持下载V2
     * @return
     */
    public boolean isSupportDownloadV2(){
        // Like isVerticalScrollBarEnabled, this is true only when the provider returns a Boolean
        // true. A missing provider, a null result or any other type gives false.
        if (getWebView().getWebViewProvider() != null) {
            Object result = getWebView().getWebViewProvider().getWebViewExtension(WVEM_GET_DOWNLOAD_V2);
            return result != null && result instanceof Boolean && (Boolean) result;
        }
        return false;
    }

}

/*
 * An abstract base class that turns host callbacks into calls on overridable hooks. Each callback
 * arrives as an integer id with a Bundle of named values. The two final dispatchers read the
 * values for that id and pass them to the matching hook, which by default does nothing or returns
 * false or null. onCallback serves ids whose data fits in the bundle. onCallbackObject serves ids
 * that also carry an object, such as a result handler, a password form handler or an ad view, and
 * it can write values back into the bundle. Subclasses override only the hooks they need.
 */
package com.tx.webkit.extension;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.View;

import com.tx.webkit.WebView;

import java.util.ArrayList;

/**
 * 对WebView扩展功能的预留，让Java层可以自定义回调结果
 */
public abstract class WebViewExtensionClient {

    //// Callback
    public static final int WVECM_ON_ASYNC_QUERY_IMAGES = 529;
    /**
     * Both image ids are handled by onCallback; the async query gets a URL array and the data
     * callback gets one URL with its raw bytes.
     */
    public static final int WVECM_ON_ASYNC_GET_IMAGE_DATA = 530;
    /**
     * 通知是否显示添加到桌面对话框
     */
    public static final int WVECM_ON_SHOW_HOMESCREEN_DIALOG = 545;
    /**
     * Handled by onCallback, which takes the icon from the bundle's "icon" entry as a Bitmap.
     */
    public static final int WVECM_ON_ADD_HOMESCREEN_ICON = 546;
    public static final int WVECM_ON_BOTTOMBAR_CHANAGED = 577;

    /**
     * The password ids below are handled only by onCallbackObject, because their hooks need the
     * extra object; sent to onCallback they reach its default case and return null.
     */
    public static final int WVECM_ON_SAVE_LOGIN_PASSWORD = 561;
    public static final int WVECM_ON_PASSWORD_FORM_RENDERED = 563;
    public static final int WVECM_ON_PASSWORD_FORM_SUBMITTED = 564;
    public static final int WVECM_ON_PASSWORD_FORM_SELECT_ACCOUNT = 566;
    public static final int WVECM_ON_PASSWORD_FORM_SELECT_MORE = 567;

    /**
     * 收到播放消息
     */
    public static final int WVECM_ON_MEDIA_START_PLAY = 593;

    /**
     * 判断在播放这个视频之前要不要弹出确认键
     */
    public static final int WVECM_ON_MEDIA_SHOULD_OVERRIDE_MEDIA_CONTROLS = 595;



    /**
     * Frame updates go through onCallback, while the ad-view ids 598 and 599 go through
     * onCallbackObject; the constants' declaration order has no effect on dispatch.
     */
    public static final int WVECM_ON_MEDIA_FRAME_AVAILABLE = 600;

    /**
     * 显示对应广告播放的view
     */
    public static final int WVECM_ON_MEDIA_SHOW_AD_VIEW = 598;

    /**
     * 隐藏对应广告播放的view
     */
    public static final int WVECM_ON_MEDIA_ON_HIDE_AD_VIEW = 599;



    /* =============================== events callback ============================================ */

    public static final int WVECM_ON_SHOW_PASTE_MENU = 609;
    /**
     * The show and hide paste menu ids and the download id below are handled by onCallback.
     */
    public static final int WVECM_ON_HIDE_PASTE_MENU = 610;
    public static final int WVECM_ON_DOWNLOADSTART = 611;

    /* replace page */
    public static final int WVECM_ON_REPLACE_PAGE = 627;

    /* subFrame request to update history */
    public static final int WVECM_ON_SUBFRAME_UPDATE_HISTORY = 625;

    /**
     * Blocked-resource reports reach onAdfilterBlocked without the WebView, only with the strings
     * from the bundle.
     */
    public static final int WVECM_ON_ADFILTER_BLOCKED = 641;

    /**
     * These ack states are numbered separately from the callback ids and are not switch cases in
     * either dispatcher.
     */
    public static final int INPUT_EVENT_ACK_STATE_CONSUMED = 1;
    public static final int INPUT_EVENT_ACK_STATE_NOT_CONSUMED = 2;
    public static final int INPUT_EVENT_ACK_STATE_NO_CONSUMER_EXISTS = 3;
    public static final int INPUT_EVENT_ACK_STATE_IGNORED = 4;

    /**
     * Dispatches a callback id with its bundle arguments to the matching handler.
     */
    public final Object onCallback(WebView view, int id, Bundle bundle) {
        // An id with no case skips the bundle entirely, so a null bundle is only dereferenced for
        // known ids; a missing key yields the Bundle default, null for strings and arrays, 0 for
        // numbers and false for booleans.
        switch (id) {
            case WVECM_ON_ASYNC_QUERY_IMAGES:
                onAsyncQueryImages(view, bundle.getStringArray("urls"));
                break;
            case WVECM_ON_ASYNC_GET_IMAGE_DATA:
                onAsyncGetImageDataForUrl(view, bundle.getString("url"), bundle.getByteArray("data"));
                break;
            case WVECM_ON_SHOW_HOMESCREEN_DIALOG:
                onShowAddToHomescreenDialog(view, bundle.getString("title"), bundle.getString("url"));
                break;
            case WVECM_ON_ADD_HOMESCREEN_ICON:
                // A key with no entry gives a null icon, while a non-Bitmap parcelable stored
                // under "icon" makes the cast throw ClassCastException.
                onAddHomescreenIcon(view, (Bitmap) bundle.getParcelable("icon"));
                break;
            case WVECM_ON_BOTTOMBAR_CHANAGED:
                onBottomBarChanaged(view, bundle.getFloat("bottomBarOffsetY"),
                        bundle.getFloat("bottomContentOffsetY"));
                break;
            case WVECM_ON_MEDIA_START_PLAY:
                onMediaPlayerStartPlay(view, bundle.getInt("player_id"), bundle.getString("url"),
                        bundle.getBoolean("can_download"));
                break;
            case WVECM_ON_MEDIA_SHOULD_OVERRIDE_MEDIA_CONTROLS:
                // This is one of only two cases here that return the hook's result; the boolean is
                // boxed, so the caller gets Boolean.FALSE by default rather than null.
                return shouldOverrideMediaControls(view, bundle.getString("frame_url"),
                        bundle.getBoolean("is_main_frame"));
            case WVECM_ON_MEDIA_FRAME_AVAILABLE:
                onMediaPlayerFrameAvailable(view, bundle.getInt("player_id"),
                        bundle.getInt("duration"), (Bitmap) bundle.getParcelable("bitmap"));
                break;
            case WVECM_ON_SUBFRAME_UPDATE_HISTORY:
                onSubFrameUpdateHistory(view, bundle.getString("frameUrl"));
                break;
            case WVECM_ON_REPLACE_PAGE:
                onReplacePage(view, bundle.getString("url"), bundle.getBoolean("fromCachePage"));
                break;
            case WVECM_ON_ADFILTER_BLOCKED:
                // The view argument is not forwarded; the hook sees only the URL, resource type,
                // rule and filter name.
                onAdfilterBlocked(bundle.getString("url"), bundle.getString("resourceType"),
                        bundle.getString("filterRule"), bundle.getString("filterName"));
                break;
            // The braces scope these locals to this case. For left 10, top 20, right 110 and
            // bottom 60, the Rect is 100 wide and 40 high. The hook's boolean result is boxed and
            // returned.
            case WVECM_ON_SHOW_PASTE_MENU: {
                int left = bundle.getInt("left");
                int top = bundle.getInt("top");
                int right = bundle.getInt("right");
                int bottom = bundle.getInt("bottom");
                boolean canSelectAll = bundle.getBoolean("canSelectAll");
                boolean canPasteAsPlainText = bundle.getBoolean("canPasteAsPlainText");
                return onShowPasteMenu(view, new Rect(left, top, right, bottom), canSelectAll, canPasteAsPlainText);
            }
            case WVECM_ON_HIDE_PASTE_MENU:
                onHidePasteMenu(view);
                break;
            case WVECM_ON_DOWNLOADSTART:
                // contentLength is read with getLong, so a missing entry arrives as 0 rather than
                // as an unknown length.
                onDownloadStart(bundle.getString("url"), bundle.getString("userAgent"),
                        bundle.getString("contentDisposition"), bundle.getString("mimetype"),
                        bundle.getString("method"), bundle.getString("postData"),
                        bundle.getLong("contentLength"));
                break;
            default:
                break;
        }
        // Every void hook ends here, so a null result cannot tell an unhandled id from a handled
        // one.
        return null;
    }

    /**
     * Dispatches a callback id that carries an extra object (handler or view) to the matching handler.
     */
    public final Object onCallbackObject(WebView view, int id, Bundle bundle, Object object) {
        // Each case returns at once, with boolean results boxed. The object is cast to the type
        // the hook expects, so a wrong type throws ClassCastException, while null is passed
        // through unchanged.
        switch (id) {
            case WVECM_ON_SAVE_LOGIN_PASSWORD:
                // WebviewResultHandler is passed as given; the "update" flag and the signon realm
                // come from the bundle.
                return onSaveLoginPassword(view, (WebviewResultHandler) object, bundle.getString("signon_realm"),
                        bundle.getBoolean("update"));
            case WVECM_ON_PASSWORD_FORM_RENDERED:
                return onPasswordFormRendered(view, bundle.getString("signon_realm"), bundle.getString("origin"),
                        bundle.getString("action"), (PasswordFormHandler) object);
            case WVECM_ON_PASSWORD_FORM_SUBMITTED:
                return onPasswordFormSubmitted(view, bundle.getString("signon_realm"), bundle.getString("origin"),
                        bundle.getString("action"), bundle.getString("username_value"),
                        bundle.getString("password_value"));
            case WVECM_ON_PASSWORD_FORM_SELECT_ACCOUNT:
                return onPasswordFormSelectAccount(view, bundle.getString("signon_realm"),
                        bundle.getString("username_value"));
            case WVECM_ON_PASSWORD_FORM_SELECT_MORE:
                return onPasswordFormSelectMore(view, bundle.getString("signon_realm"), (PasswordFormHandler) object);
            case WVECM_ON_MEDIA_SHOW_AD_VIEW: {
                int playerId = bundle.getInt("player_id");
                boolean fullscreen = bundle.getBoolean("fullscreen");
                // playerSize is a mutable Point handed to the hook. When a view comes back, its x
                // and y overwrite "width" and "height" in the bundle; for example, 640 by 360
                // reduced by the hook to 320 by 180 leaves 320 and 180 there.
                Point playerSize = new Point(bundle.getInt("width"), bundle.getInt("height"));
                View adView = showVideoAdView(view, playerId, fullscreen, playerSize);
                // the implementation may adjust the size; report it back through the bundle
                if (adView != null) {
                    bundle.putInt("width", playerSize.x);
                    bundle.putInt("height", playerSize.y);
                }
                // A null view leaves the bundle's width and height as they were and is returned as
                // null.
                return adView;
            }
            case WVECM_ON_MEDIA_ON_HIDE_AD_VIEW: {
                int playerId = bundle.getInt("player_id");
                boolean userClose = bundle.getBoolean("user_close");
                // The instanceof check turns a null or non-View object into a null adView instead
                // of throwing. The case returns true whatever the hook does.
                onHideVideoAdView(view, playerId, object instanceof View ? (View) object : null, userClose);
                return true;
            }
            default:
                // Unknown ids give null here too, matching onCallback.
                return null;
        }
    }

    /**
     * The message is ignored and the result is always null.
     */
    public final Object onCallbackMessage(WebView view, Message message) {
        return null;
    }

    /**
     * A {@link WebView} interface for notify js select image menu
     * which send by host frame
     */
    public void onAsyncQueryImages(WebView view, String[] urls) {
    }

    /**
     * a {@link WebView} interface for getting data for clipboard copy from que host frame
     */
    public void onAsyncGetImageDataForUrl(WebView view, String url, byte[] data) {
    }

    /**
     * 网站支持展示AddToHomescreen对话框时，通知native显示
     */
    public void onShowAddToHomescreenDialog(WebView view, String title, String url) {
    }

    /**
     * 为当前的{@link WebView}添加到桌面的icon
     */
    public void onAddHomescreenIcon(WebView view, Bitmap iconBitmap) {
    }
    /**
     * Neither dispatcher has a case for this hook or for the gesture, selection and keyboard hooks
     * up to clearSelection, so overriding them has no effect through onCallback or
     * onCallbackObject.
     */
    public void onSingleTapImageNodeUnConsumed(WebView view, String rectString){}
    public void onContentsPaint(WebView view, boolean clearOffset, boolean isFloatWebView, boolean visible) {}
    /**
     * Reached from onCallback with the two offsets read as floats; missing keys arrive as 0.
     */
    public void onBottomBarChanaged(final WebView view, final float bottomBarOffsetY, final float bottomContentOffsetY){}
    public void onScrollUpdateGestureConsumed(final WebView view){}
    public void onFlingEndGesture(final WebView view, final int x, final int y){}
    public void onFlingStartGesture(final WebView view, final int velocityX,final int velocityY, final float isFloatWebView){}

    public void onUpdateMeta(final WebView view, final String title,final String description){}
    /**
     * Reached from onCallbackObject; the default false is boxed and returned to the caller.
     */
    public boolean onSaveLoginPassword(final WebView view, WebviewResultHandler handler, final String signonRealm, final boolean update){return false;}
    public void onTopControlsChanged(final WebView view, final float topControlsOffsetY,final float topContentOffsetY){}
    public void onSelectionChanged(final WebView view, final String text){}
    public void onSingleTap(final WebView view, final boolean consumed){}
    /**
     * Returning false is the default answer for the selection menu; this hook is not routed by the
     * dispatchers.
     */
    public boolean showSelectionMenu(final WebView view, final Rect rect, final String text) {return false;}
    public void hideSelectionMenu(final WebView view) {}
    public void showKeyboard(final WebView view) {}
    public void clearSelection(final WebView view){}


    /* password manager */
    public boolean onPasswordFormRendered(WebView view, String signonRealm, String origin, String action, PasswordFormHandler handler) {
        // The default resolves the pending form by calling cancel before returning false, so
        // handler must not be null; an override replaces this and decides itself between proceed
        // and cancel.
        handler.cancel();
        return false;
    }

    /**
     * Like onPasswordFormRendered, the default cancels through the handler, which must not be null
     * here.
     */
    public boolean onPasswordFormSelectMore(WebView view, String signonRealm, PasswordFormHandler handler) {
        handler.cancel();
        return false;
    }

    /**
     * The default false is what onCallbackObject returns for an account selection.
     */
    public boolean onPasswordFormSelectAccount(WebView view, String signonRealm, String username) {
        return false;
    }

    /**
     * Receives the submitted username and password as read from the bundle; the default keeps
     * nothing and returns false.
     */
    public boolean onPasswordFormSubmitted(WebView view, String signonRealm, String origin, String action, String usernameValue, String passwordValue) {
        return false;
    }


    /**
     * notify to play video
     * @param view
     * @param playerId
     * @param url
     * @param canDownload
     */
    public void onMediaPlayerStartPlay(WebView view, int playerId, String url, boolean canDownload){}
    /**
     * The fullscreen, start-override, release, brightness and volume hooks take a player type and
     * have no dispatcher case.
     */
    public void onMediaPlayerEnterFullscreen(WebView view, int playerType) {}
    public void onMediaPlayerExitFullscreen(WebView view, int playerType) {}

    public boolean onMediaPlayerShouldOverrideStart(WebView view, int playerType) { return false;}

    public void onMediaPlayerRelease(WebView view, int playerType) {}
    public void onMediaPlayerSetBrightness(WebView view, int playerType, double brightness) {}
    public void onMediaPlayerSetVolume(WebView view, int playerType, double volume) {}
    /**
     * @param view
     * @param playerId 播放器id
     * @param duration 总时间
     * @param bitmap 刷新的截图
     */
    public void onMediaPlayerFrameAvailable(WebView view, int playerId, int duration, Bitmap bitmap) {}
    /**
     * Returning null means onCallbackObject writes nothing back into the bundle. A returned view's
     * size should be set in playerSize, because the dispatcher copies x and y back as the final
     * width and height.
     */
    public View showVideoAdView(WebView view, int playerId, boolean fullscreen, Point playerSize) {return null;}
    /**
     * adView is null whenever the callback object was not a View.
     */
    public void onHideVideoAdView(WebView view, int playerId, View adView, boolean userClose) {}
    public void onShareVideo(WebView view, Bitmap bitmap) {}
    public void onPageDistillable(WebView view, boolean contentChanged, boolean pageScaleFactor) {};

    /* replace page */
    public void onReplacePage(WebView view, String url, boolean fromCachePage) {}

    /* subFrame history update */
    public void onSubFrameUpdateHistory(final WebView webView, final String url) { };

    /* show paste menu */
    public boolean onShowPasteMenu(WebView view, Rect contentRect, boolean canSelectAll, boolean canPasteAsPlainText) { return false;}

    /* hide paste menu */
    public void onHidePasteMenu(WebView view) { }

    /**
     * Called with no WebView; mimeType comes from the bundle key "mimetype".
     */
    public void onDownloadStart(final String url, final String userAgent,
                                final String contentDisposition, final String mimeType,
                                final String method, final String postData, final long contentLength) { }

    public void onAdfilterBlocked(final String url, final String resourceType, final String filterRule, final String filterName) { }
    /**
     * No dispatcher case calls this hook; eventState is a plain int.
     */
    public void onAckedTouchEvent(WebView view, int eventState, final float posX, final float posY, int eventType){}

    /**
     * onCallback boxes this result; the default false leaves the media controls as they are.
     */
    public boolean shouldOverrideMediaControls(WebView view, String frameUrl, boolean isMainFrame) { return false;}

    /* password manager */
    public interface PasswordFormHandler {
        /**
         * 调用proceed的意思是选择已经保存的账号登录，
         * @param usernameValue 选择的账号
         * @param passwordValue WebView采集到的密码
         * @param eventList WebView采集到原始form表单的所有数据
         */
        void proceed(String usernameValue, String passwordValue,
                ArrayList<Pair<String, String> > eventList);
        /**
         * Declines the saved accounts; the default password hooks call this so the form is always
         * resolved.
         */
        void cancel();
    }


    /**
     * 投屏相关回调
     */
    public interface ScreenCastPlayerCallback {
        /**
         * Screen-cast state callbacks. Interface methods are implicitly public and abstract, so an
         * implementation must define all of them.
         */
        public void onStart();
        public void onPositionUpdate(long mCurrentPosition, long mDuration);
        public void onVolumeChanged(float newV);
        public void onPause();
        public void onStop();
        public void onConnect();
        public void onConnecting();
        public void onDisConnect();
        public void onInfo(int info, int extra);
        public void onError(int error, int extra);
        public void onSeekComplete(int i);
        public void onCompletion();
        public void onLoading();
        /**
         * Interface fields are implicitly public, static and final. These relevance codes are
         * plain ints from -1 to 10000, with no grouping enforced.
         */
        static final int RELEVANCE_ERROR = -1;
        static final int RELEVANCE_DATA = 10000;
        static final int RELEVANCE_PLAY_INFO = 1;
        static final int RELEVANCE_LEBO_DATA = 100;
        static final int RELEVANCE_MEDIAASSET = 2;
        static final int RELEVANCE_HARASS = 3;
        static final int RELEVANCE_CONNECT = 11;
        static final int RELEVANCE_DANMAKU = 6;
        static final int RELEVANCE_DANMAKU_PROPERTY = 5;
        static final int RELEVANCE_STAFF_INFO = 7;
        static final int RELEVANCE_DISTRIBUTE_INFO = 8;
        static final int RELEVANCE_MULTI_MIRROR_STATE = 9;

        //错误提示
        static final int RELEVANCE_DATA_UNSUPPORTED = 22100;
        /**
         * Mirror codes sit in the 211000 range and push codes in the 210000 range, so the range
         * alone shows which kind of operation a code belongs to.
         */
        static final int MIRROR_INFO_BITRATE_CHANGE = 211037;
        static final int MIRROR_INFO_BITRATE_DOWN = 211039;
        static final int MIRROR_ERROR_NETWORK_BROKEN = 211036;
        static final int MIRROR_USER_STOP = 211033;
        static final int MIRROR_INFO_BITRATE_UP = 211038;
        static final int MIRROR_ERROR_ACTIVITY_NULL = 211003;
        static final int MIRROR_ERROR_DEVICE_UNSUPPORTED = 211004;
        static final int MIRROR_PLAY_ERROR = 211005;
        static final int MIRROR_ERROR_INIT = 211000;
        static final int MIRROR_ERROR_UNSUPPORTED = 211001;
        static final int MIRROR_ERROR_REJECT_PERMISSION = 211002;
        static final int MIRROR_ERROR_PREPARE = 211010;
        static final int MIRROR_ERROR_GET_PORT = 211011;
        static final int MIRROR_ERROR_GET_INFO = 211012;
        static final int MIRROR_ERROR_PREPARE_ENCODE = 211013;
        static final int MIRROR_ERROR_UNSUPPORT_PREEMPT = 211015;
        static final int MIRROR_ERROR_CHECK_PHONE_NETWORK = 211016;
        static final int MIRROR_ERROR_NEED_RETRY = 211017;
        static final int MIRROR_ERROR_CODEC = 211020;
        static final int MIRROR_ERROR_ANNOUNCE = 211021;
        static final int MIRROR_ERROR_SETUP = 211022;
        static final int MIRROR_ERROR_RECORD = 211023;
        static final int MIRROR_ERROR_GET_PARAMTER = 211024;
        static final int MIRROR_ERROR_SET_PARAMTER = 211025;
        static final int NEED_SCREENCODE = 211026;
        static final int PREEMPT_UNSUPPORTED = 211027;
        static final int MIRROR_ERROR_GETCODE_FAILED = 211028;
        static final int MIRROR_ERROR_GETCODE_SUCCESS = 211029;
        static final int MIRROR_ERROR_PREEMPT_STOP = 211030;
        static final int MIRROR_ERROR_FORCE_STOP = 211031;
        static final int MIRROR_ERROR_SERVER_STOP = 211032;

        /**
         * 推送相关错误码
         **/
        static final int PUSH_ERROR_INIT = 210000;
        /**
         * Push error codes run from 210000 to 210040, each operation stepping by tens.
         */
        static final int PUSH_ERRROR_FILE_NOT_EXISTED = 210001;
        static final int PUSH_ERROR_IMAGE = 210002;
        static final int PUSH_ERROR_IM_UNSUPPORTED_MIMETYPE = 210003;
        /* 设备已经下线 */
        static final int PUSH_ERROR_IM_OFFLINE = 210004;
        static final int PUSH_ERROR_PLAY = 210010;
        static final int PUSH_ERROR_IO = 210011;
        static final int PUSH_ERROR_NOT_RESPONSED = 210012;
        static final int PUSH_ERROR_DISCONNECT = 210013;
        static final int PUSH_ERROR_PAUSE = 210020;
        static final int PUSH_ERROR_STOP = 210030;
        static final int PUSH_ERROR_RESUME = 210040;
        /**
         * The push info values 1 and 0 are small ints, separate from the push error range above.
         */
        static final int PUSH_INFO_VERSION = 1;
        static final int PUSH_INFO_TRANS_DATA = 0;

        /**
         * 会场相关
         */
        public static final int CONFERECE_DELETE_SUCCESSFUL = 211034;
        public static final int CONFERECE_DELETE_NOTFIND_DEVS = 211035;

        /**
         * 验证码转换失败
         */
        static final int CONFERENCE_PINCODE_CONVERTTODEV_ERROR = 300001;
        /**
         * 验证码错误
         */
         static final int CONFERENCE_PINCODE_ERROR = 300002;

        /**
         * Screenshot info codes follow the conference codes in the 300000 range.
         */
        static final int INFO_SCREENSHOT = 300002;
        static final int INFO_SCREENSHOT_COMPLATION = 300003;
        static final int INFO_SCREENSHOT_FAILED = 300004;
    }


}

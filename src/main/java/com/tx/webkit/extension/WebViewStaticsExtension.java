/*
 * Turns app-level settings and listener registrations into calls on the loaded WebView provider's
 * statics object. Most public setters pack their arguments into a Bundle under fixed string keys
 * and send it with a WVSE_* integer id through setWebViewStaticsExtension. Listeners and delegates
 * go instead through setMiscObject as plain objects, and queries go through
 * getWebViewFactoryExtensionWithArgs, which returns an Object. Each helper gives false or null
 * when its target is missing or the call throws something it catches, so callers usually see
 * failure as a plain false or null. Only the dump-info listener can be routed to the renderer
 * process, where it is sent as a Message.
 */
package com.tx.webkit.extension;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.tx.webkit.ValueCallback;
import com.tx.webkit.WebChromeClient;
import com.tx.webkit.WebViewFactory;
import com.tx.webkit.extension.process.RendererProcessInterface;
import com.tx.webkit.internal.WebViewAdapter;

import java.util.HashMap;

/**
 * WebViewStatics扩展接口类.
 */
public class WebViewStaticsExtension {
	/**
	 * Most ids are WVSE_BASE plus an offset. For example, WVSE_IS_SUPPORT_SDK is 256 + 1 = 257 and
	 * WVSE_SET_ADFILTER_LEVEL is 256 + 529 = 785. Each value goes unchanged to the provider as the
	 * method id or misc type, so renumbering one changes what the provider receives.
	 */
	private static final int WVSE_BASE = 256;
	/**
	 * Sent as a query through getWebViewFactoryExtensionWithArgs, and the answer is cast to
	 * boolean by isSupportSdkVersion.
	 */
	public static final int WVSE_IS_SUPPORT_SDK = WVSE_BASE + 1;           // 是否支持该SDK，返回Boolean
	/**
	 * Queried with no arguments by getChromiumVersionName, which uses only a String answer.
	 */
	public static final int WVSE_GET_CHROMIUM_VERSION_NAME = WVSE_BASE + 5;                   // 获取Chromium的内核版本字符串

    public static final int WVSE_SET_CRASH_DEBUGGING_ENABLED = WVSE_BASE + 16;      // 是否允许渲染进程崩溃时的自动调试
    public static final int WVSE_SET_DUMP_INFO_PAIR_CALLBACK = WVSE_BASE + 17;    // 设置DumpInfo键值对回调
    public static final int WVSE_SET_CLOUD_AdFILTER_RULES = WVSE_BASE + 18;            // 设置Adfilter规则文件（需要是已经被解压的本地完整路径)
    public static final int WVSE_SET_CLOUD_VIDEO_BLACK_LIST = WVSE_BASE + 19;          // 设置视频黑名单文件，一行一个url
    public static final int WVSE_SET_CLOUD_DOMDISTILLER_BLACK_LIST = WVSE_BASE + 20;   // 设置网页转码黑名单文件，一行一个host
    public static final int WVSE_SET_CLOUD_DOMDISTILLER_JS = WVSE_BASE + 21;           // 设置网页转码js文件
    public static final int WVSE_SET_INSTALLED_AdFILTER_RULES = WVSE_BASE + 22;        //  安装包内的Adfilter规则文件（需要是已经被解压的本地完整路径)
    public static final int WVSE_SET_INSTALLED_AdFILTER_UPDATE_RULES = WVSE_BASE + 23;        // 升级后的Adfilter规则文件（需要是已经被解压的本地完整路径)
    public static final int WVSE_SET_INSTALLED_AdFILTER_ENABLE = WVSE_BASE + 24;       // 默认安装包内的规则是否生效
    /**
     * At 256 + 273 = 529 this id equals the offset used by WVSE_SET_ADFILTER_LEVEL, but it travels
     * through setMiscObject, while the level is sent through setWebViewExtension as 785.
     */
    public static final int WVSE_SET_DOTTING_CALLBACK = WVSE_BASE + 273;               // 设置Log回调
    public static final int WVSE_SET_ADFILTER_LEVEL = WVSE_BASE + 529;         // 设置广告过滤级别(0:关闭，2：全面过滤）
    public static final int WVSE_SET_ADFILTER_RULES = WVSE_BASE + 530;         // 设置广告过滤规则文件
    public static final int WVSE_SET_VIDEO_BLACK_LIST = WVSE_BASE + 531;           // 设置视频黑名单文件，一行一个url。
    public static final int WVSE_SET_DOMDISTILLER_ENABLED = WVSE_BASE + 532;       // 是否开启阅读模式
    public static final int WVSE_SET_DOMDISTILLER_BLACK_LIST = WVSE_BASE + 533;   // 设置网页转码黑名单文件，一行一个host
    public static final int WVSE_SET_DOMDISTILLER_JS = WVSE_BASE + 534;           // 设置网页转码js文件
    public static final int WVSE_SET_ANTIHIJACK_DATA = WVSE_BASE + 544;        // 设置反劫持的初始参数
    public static final int WVSE_SET_EPHEMERAL_COOKIE = WVSE_BASE + 560;       // 设置无痕cookie(不保存，不加载)
    public static final int WVSE_SET_INCOGNITO_MODE = WVSE_BASE + 562;         // 设置无痕模式
    public static final int WVSE_FLUSH_COOKIE_ASYNC = WVSE_BASE + 564;         // 强制刷新cookie到磁盘(异步）
    public static final int WVSE_SET_PAGECACHE_CAPACITY = WVSE_BASE + 565;     // 设置PageCache大小
    public static final int WVSE_SET_ERROR_PAGE = WVSE_BASE + 576;             // 设置全局的自定义错误页面
    public static final int WVSE_SET_BLOCK_ADFILTER_RULE = WVSE_BASE + 592;   // 更新BlockAdfilter规则
    /**
     * This id, and the dump-info, dotting, blob-download and screen-cast ids, are sent as misc
     * object types carrying a listener object rather than a Bundle.
     */
    public static final int WVSE_SET_FLOAT_WINDOW_LISTENER = WVSE_BASE + 640;   // 设置浮层监听
    public static final int WVSE_DECODE_LOGIN_ASSIST_TO_FILE = WVSE_BASE + 784;   // 解密登录辅助数据并写入文件
    public static final int WVSE_PUT_AdFILTER_RULES = WVSE_BASE + 656;   // 设置爬取的ABP过滤规则
    public static final int WVSE_REMOVE_AdFILTER_RULES = WVSE_BASE + 657;   // 删除爬取的ABP过滤规则
    public static final int WVSE_SET_AdFILTER_TRACE_ENABLED = WVSE_BASE + 658;   // 设置是否开启埋点训练
    public static final int WVSE_SET_AUTOFILL_ENCRYPT_USERNAME_ENABLED = WVSE_BASE + 787;   // 自动填充的时候是否加密用户名
    public static final int WVSE_SET_BLOB_DOWNLOAD_LISTENER = WVSE_BASE + 800;   // 设置blob下载监听
    public static final int WVSE_SET_SCREEN_CAST_DELEGATE = WVSE_BASE + 816;    // 设置投屏控制代理

    // Default，未知
    public static final int FEATURE_SUPPORTED_UNKNOWN = 0;
    // 支持
    public static final int FEATURE_SUPPORTED_YES = 1;
    // 不支持
    public static final int FEATURE_SUPPORTED_NO = -1;

    // 获取SDK版本是否支持
    public static boolean isSupportSdkVersion() {
        // With no provider loaded the answer is false, unlike the true given below when a loaded
        // provider returns nothing.
        if (WebViewFactory.getProvider() == null) return false;
        Bundle bundle = new Bundle();
        bundle.putInt("sdk_int", WebviewVersion.SDK_INT);       // 应用SDK的版本值
        bundle.putString("sdk_ver", WebviewVersion.SDK_VER);    // 应用SDK的版本名
        // The helper returns null both when the provider has no answer and when it throws an
        // Exception or AbstractMethodError, so both cases reach the default below.
        Object result = getWebViewFactoryExtensionWithArgs(WVSE_IS_SUPPORT_SDK, bundle);
        if (result != null) {
            return (boolean)result;
        }

        return true; // 未返回结果时默认支持
    }

    public static boolean setCrashDebuggingEnabled(boolean enable) {
        Bundle bundle = new Bundle();
        // This method, setAdfilterTraceEnabled and setAutofillEncryptUserNameEnabled use the key
        // "enabled", while setInstalledAdfilterEnable, setReadmodeEnabled, setEphemeralCookie and
        // setIncognitoMode use "enable". Keep each key as written for its id.
        bundle.putBoolean("enabled", enable);
        return setWebViewStaticsExtension(WVSE_SET_CRASH_DEBUGGING_ENABLED, bundle);
    }

    public static boolean setDumpInfoPairListener(WebViewStaticsExtension.DumpInfoListener listener) {
        // Inside the renderer process the listener is wrapped into a Message and sent through
        // RendererProcessInterface; elsewhere it is handed to the provider statics. Both paths use
        // the same type id and return false if their target is absent.
        if (WebViewAdapter.isRendererProcess()) {
            return setMiscObjectInRenderer(WVSE_SET_DUMP_INFO_PAIR_CALLBACK, listener);
        } else {
            return setMiscObject(WVSE_SET_DUMP_INFO_PAIR_CALLBACK, listener);
        }
    }

    /**
     * 设置埋点上报回调
     */
    public static boolean setDottingListener(DottingListener listener) {
        // 设置Log上报回调
        return setMiscObject(WVSE_SET_DOTTING_CALLBACK, listener);
    }

    /**
     * Each path setter below puts one string under the key "path" and differs only in the id. The
     * path is forwarded as given, with no check here for null or for the file existing.
     */
    public static boolean setAdfilterCloudPath(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        return setWebViewStaticsExtension(WVSE_SET_CLOUD_AdFILTER_RULES, bundle);
    }

    public static boolean setVideoBlackListCloudPath(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        return setWebViewStaticsExtension(WVSE_SET_CLOUD_VIDEO_BLACK_LIST, bundle);
    }

    public static boolean setDomdistillerBlackListCloudPath(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        return setWebViewStaticsExtension(WVSE_SET_CLOUD_DOMDISTILLER_BLACK_LIST, bundle);
    }

    public static boolean setDomdistillerJsCloudPath(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        return setWebViewStaticsExtension(WVSE_SET_CLOUD_DOMDISTILLER_JS, bundle);
    }

    public static boolean setInstalledAdfilterPath(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        return setWebViewStaticsExtension(WVSE_SET_INSTALLED_AdFILTER_RULES, bundle);
    }

    public static boolean setInstalledAdfilterUpdatePath(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        return setWebViewStaticsExtension(WVSE_SET_INSTALLED_AdFILTER_UPDATE_RULES, bundle);
    }

    public static boolean setInstalledAdfilterEnable(boolean enable) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("enable", enable);
        return setWebViewStaticsExtension(WVSE_SET_INSTALLED_AdFILTER_ENABLE, bundle);
    }

    public static boolean setAdfilterEnabled(boolean enable) {
	    // For example, enable=true sends level 2 and enable=false sends level 0; this method never
	    // produces any other level.
	    int level = enable ? 2 : 0; // 2：全面过滤，0：关闭
        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        return setWebViewStaticsExtension(WVSE_SET_ADFILTER_LEVEL, bundle);
    }

    /**
     * This sends the same "path" key as setAdfilterCloudPath, but under the rule-file id, so the
     * two calls set different files.
     */
    public static boolean setAdfilterRuleFile(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        return setWebViewStaticsExtension(WVSE_SET_ADFILTER_RULES, bundle);
    }

    /**
     * Sends the rule text itself under "rules", unlike the path setters, which send a file
     * location.
     */
    public static boolean setBlockAdfilterRule(String rules) {
        Bundle bundle = new Bundle();
        bundle.putString("rules", rules);
        return setWebViewStaticsExtension(WVSE_SET_BLOCK_ADFILTER_RULE, bundle);
    }

    public static boolean setVideoBlackListPath(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        return setWebViewStaticsExtension(WVSE_SET_VIDEO_BLACK_LIST, bundle);
    }

    public static boolean setReadmodeEnabled(boolean enable) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("enable", enable);
        return setWebViewStaticsExtension(WVSE_SET_DOMDISTILLER_ENABLED, bundle);
    }

    public static boolean setDomdistillerBlackListPath(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        return setWebViewStaticsExtension(WVSE_SET_DOMDISTILLER_BLACK_LIST, bundle);
    }

    public static boolean setDomdistillerJsPath(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        return setWebViewStaticsExtension(WVSE_SET_DOMDISTILLER_JS, bundle);
    }

    /**
     * The autoEncrypt flag travels under the key "enable", next to the data string under "data".
     */
    public static boolean setAntiHijackData(String data, boolean autoEncrypt) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        bundle.putBoolean("enable", autoEncrypt);
        return setWebViewStaticsExtension(WVSE_SET_ANTIHIJACK_DATA, bundle);
    }

    /**
     * 是否启用无痕Cookie（不保存，不加载）
     */
    public static boolean setEphemeralCookie(boolean enable) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("enable", enable);
        return setWebViewStaticsExtension(WVSE_SET_EPHEMERAL_COOKIE, bundle);
    }
    /**
     * Callback for key/value string pairs, registered by setDumpInfoPairListener, which picks
     * between the renderer and provider paths.
     */
    public interface DumpInfoListener {
        void setDumpInfoPair(String key, String value);
    }

    /**
     * 埋点监听器
     */
    public interface DottingListener {
        /**
         * Receives an action name plus its values as a HashMap of strings; setDottingListener
         * registers it through setMiscObject.
         */
        void onDotting(String actionName, HashMap<String, String> values);
    }

    /**
     * 设置无痕模式
     * @param enable 是否开启无痕
     */
    public static boolean setIncognitoMode(boolean enable) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("enable", enable);
        return setWebViewStaticsExtension(WVSE_SET_INCOGNITO_MODE, bundle);
    }

    public static boolean flushCookieAsync() {
        // No arguments are needed, so a null Bundle goes with the id. The returned boolean is only
        // the provider's reply to the request.
        return setWebViewStaticsExtension(WVSE_FLUSH_COOKIE_ASYNC, null);
    }

    public static boolean setPageCacheCapacity(int size) {
        Bundle bundle = new Bundle();
        // The size is forwarded unchanged; zero or negative values are not rejected here.
        bundle.putInt("size", size);
        return setWebViewStaticsExtension(WVSE_SET_PAGECACHE_CAPACITY, bundle);
    }

    public static boolean setErrorPage(String errorPage) {
        Bundle bundle = new Bundle();
        bundle.putString("error_page", errorPage);
        return setWebViewStaticsExtension(WVSE_SET_ERROR_PAGE, bundle);
    }

    public static boolean setFloatWindowListener(WebViewStaticsExtension.FloatWindowListener listener) {
        // The listener object is forwarded as is, including null.
        return setMiscObject(WVSE_SET_FLOAT_WINDOW_LISTENER, listener);
    }

    /**
     * Registered via setFloatWindowListener. requestOverlayPermission is given a
     * WebviewResultHandler, the Handler subclass in this package that carries a Bundle and
     * confirm/cancel hooks.
     */
    public interface FloatWindowListener {
        /**
         * 直接显示一个View, 由外部控制View的样式
         * @param view 被显示的view
         * @param callback Callback to be invoked when the view is hidden
         * @return true:已处理
         */
        boolean onShow(View view, WebChromeClient.CustomViewCallback callback);
        /**
         * 隐藏当前正在显示的View
         */
        void onHide();

        /**
         * 显示fullscreen以后回调
         * @param view 被显示的view
         * @param callback Callback to be invoked when the view is hidden
         * @return true:已处理
         */
        boolean onShowFullScreen(View view, WebChromeClient.CustomViewCallback callback);

        /**
         * 退出fullscreen以后回调
         */
        void onHideFullScreen();

        /**
         * 请求浮层权限
         * @return true:有权限, false:无权限
         */
        boolean requestOverlayPermission(WebviewResultHandler result);
    }

    static String getChromiumVersionName() {
    	// The query sends no Bundle. A null or non-String answer falls through to the two
    	// fallbacks below.
    	Object result = getWebViewFactoryExtensionWithArgs(WVSE_GET_CHROMIUM_VERSION_NAME, null);
	    if (result != null && (result instanceof String)) {
	    	return String.valueOf(result);
	    }
	    // 未取到时返回当前版本sdk所对应的内核版本
	    if (WebViewFactory.getProvider() != null) {
	    	return "62.0.3202.97";
	    }
	    // An empty string results only when no provider is loaded, so callers can tell it apart
	    // from either version string.
	    return "";
    }

    /**
     * Rules are stored with a name; removeAdfilterRules sends the same "name" key under its own
     * id.
     */
    public static boolean putAdfilterRules(String name, String rule) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("rules", rule);
        return setWebViewStaticsExtension(WVSE_PUT_AdFILTER_RULES, bundle);
    }

    public static boolean removeAdfilterRules(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        return setWebViewStaticsExtension(WVSE_REMOVE_AdFILTER_RULES, bundle);
    }

    /**
     * 设置广告过滤埋点训练开关
     */
    public static boolean setAdfilterTraceEnabled(boolean enable) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("enabled", enable);
        return setWebViewStaticsExtension(WVSE_SET_AdFILTER_TRACE_ENABLED, bundle);
    }

    /**
     * The input bytes, key and target file path go together in one Bundle. The result is the
     * provider's answer, or false when no provider is loaded.
     */
    public static boolean decodeLoginAssistToFile(byte[] cdata, String key, String filePath) {
    	Bundle bundle = new Bundle();
        bundle.putByteArray("cdata", cdata);
        bundle.putString("key", key);
        bundle.putString("filePath", filePath);
        return setWebViewStaticsExtension(WVSE_DECODE_LOGIN_ASSIST_TO_FILE, bundle);
    }

    public static boolean setAutofillEncryptUserNameEnabled(boolean enable) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("enabled", enable);
        return setWebViewStaticsExtension(WVSE_SET_AUTOFILL_ENCRYPT_USERNAME_ENABLED, bundle);
    }

    public static boolean setBlobDownloadListener(WebViewStaticsExtension.BlobDownloadListener listener) {
        return setMiscObject(WVSE_SET_BLOB_DOWNLOAD_LISTENER, listener);
    }

    /**
     * Registered through setMiscObject by setBlobDownloadListener.
     */
    public interface BlobDownloadListener {
        /**
         * blob链接下载处理
         * @param url blob URL
         * @param contentLength blob文件大小
         * @param userAgent UserAgent
         * @param contentDisposition 文件名
         * @param callback 结果回调
         * @return true:业务处理
         */
        boolean onDownloadStart(String url, long contentLength, String userAgent, String contentDisposition, ValueCallback<String> callback);
    }

    public static boolean setScreenCastDelegate(ScreenCastDelegate delegate) {
        return setMiscObject(WVSE_SET_SCREEN_CAST_DELEGATE, delegate);
    }

    /**
     * Registered via setScreenCastDelegate. The int constants keep separate ranges: media types
     * 101 to 103, loop modes 201 to 203 (LOOP_MODE_DEFAULT is 203 - 2 = 201 and LOOP_MODE_SINGLE
     * is 203 - 1 = 202), resolutions 1 to 3, and bitrates 4 to 6.
     */
    public interface ScreenCastDelegate {
        /**
         * 开始播放媒体文件来投屏
         * @param url  媒体播放地址
         * @param mediaType 媒体播放类型 {@link ScreenCastDelegate#MEDIA_TYPE_AUDIO }{@link ScreenCastDelegate#MEDIA_TYPE_VIDEO}{@link ScreenCastDelegate#MEDIA_TYPE_IMAGE}
         * @param autoStart  是否自动开始播放
         * @param loopMode 播放循环模式  {@link ScreenCastDelegate#LOOP_MODE_ALL}{@link ScreenCastDelegate#LOOP_MODE_DEFAULT}{@link ScreenCastDelegate#LOOP_MODE_SINGLE}
         * @param title 视频说明
         * @param resolution 清晰度定义 {@link ScreenCastDelegate#RESOLUTION_HIGH}{@link ScreenCastDelegate#RESOLUTION_MIDDLE}{@link ScreenCastDelegate#RESOLUTION_AUTO}
         * @param playSubtitle 是否播放字幕
         * @param startPosition 开始位置（比如，播放毫秒数：100）
         * @param callback 投屏播放器回调接口
         */
        void startPlayMedia(String url, int mediaType, boolean autoStart, int loopMode, String title, int resolution, String playSubtitle, String startPosition, WebViewExtensionClient.ScreenCastPlayerCallback callback);

        /**
         * 退出播发媒体文件来投屏
         */
        void stopPlay();

        /**
         * 开始镜像投屏
         * @param lanscape 是否横屏
         * @param fullScreen 是否铺满屏幕
         * @param bitrate 码率 {@link ScreenCastDelegate#BITRATE_HIGH}{@link ScreenCastDelegate#BITRATE_LOW}{@link ScreenCastDelegate#BITRATE_MIDDLE}
         * @param quality 帧率
         */
        void startMirror(boolean lanscape, boolean fullScreen, int bitrate, int quality);

        /**
         * 退出镜像投屏
         */
        void stopMirror();

        /**
         * 增加音量
         */
        void addVolume();

        /**
         * 减少音量
         */
        void subVolume();

        /**
         * 设置音量
         * @param per 音量的百分比
         */
        void setVolume(float per);

        /**
         * 停止播放
         */
        void pause();

        /**
         * 恢复播放
         */
        void resume();

        /**
         * 快进和快退
         * @param position 快进和快退的目标位置  正数为快进 负数为快退
         */
        void seek(int position);

        /**
         * 投屏的视频类型 - 视频
         */
        int MEDIA_TYPE_VIDEO = 102;

        /**
         * 投屏的视频类型 - 音频
         */
        int MEDIA_TYPE_AUDIO = 101;

        /**
         * 投屏的视频类型 - 图片
         */
        int MEDIA_TYPE_IMAGE = 103;

        /**
         * 投屏的视频播放模式 - 列表循环
         */
        int LOOP_MODE_ALL = 203;

        /**
         * 投屏的视频播放模式 - 默认
         */
        int LOOP_MODE_DEFAULT = LOOP_MODE_ALL - 2;

        /**
         * 投屏的视频播放模式 - 单曲循环
         */
        int LOOP_MODE_SINGLE = LOOP_MODE_ALL - 1;


        /**
         * 投屏的视频清晰度，这里定义三个等级
         */
        int RESOLUTION_HIGH = 1;
        int RESOLUTION_MIDDLE = 2;
        int RESOLUTION_AUTO = 3;

        /**
         * Bitrate values continue after the resolution values, so 4 to 6 never overlap 1 to 3 in
         * an int argument.
         */
        int BITRATE_HIGH = 4;       // 高码率
        int BITRATE_MIDDLE = 5;     // 中
        int BITRATE_LOW = 6;        // 低码率
    }

    /**
     * Central path for Bundle-based settings. It returns false when no provider is loaded and
     * catches only Errors, such as AbstractMethodError, so any Exception from the provider reaches
     * the caller.
     */
    private static boolean setWebViewStaticsExtension(int method_id, Bundle bundleArgs) {
        try {
            if (WebViewFactory.getProvider() != null) {
                return WebViewFactory.getProvider().getStatics().setWebViewExtension(method_id, bundleArgs);
            }
        } catch (Error e) {}
        return false;
    }

    /**
     * Hands an object, not a Bundle, to the provider statics under a type id. Exceptions and
     * LinkageErrors, which include AbstractMethodError, are caught and reported as false.
     */
    private static boolean setMiscObject(int type, Object param) {
        try {
            if (WebViewFactory.getProvider() != null) {
                return WebViewFactory.getProvider().getStatics().setMiscObject(type, param);
            }
        } catch (Exception | LinkageError e) {}
        return false;
    }

    /**
     * Message.obtain(null, type, param) builds a Message with no target Handler, its what set to
     * the type and its obj to the listener. Unlike the other helpers, this one catches any
     * Throwable and prints its stack trace before returning false.
     */
    private static boolean setMiscObjectInRenderer(int type, Object param) {
        try {
            RendererProcessInterface renderProcess = WebViewFactory.getRendererProcess();
            if (renderProcess != null) {
                return renderProcess.sendMiscMessage(Message.obtain(null, type, param));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes a prepared Message to the provider statics. It returns false when no provider is
     * loaded or when an Exception or AbstractMethodError is thrown.
     */
    private static boolean sendMiscMessage(Message msg) {
        try {
            if (WebViewFactory.getProvider() != null) {
                return WebViewFactory.getProvider().getStatics().sendMiscMessage(msg);
            }
        } catch (AbstractMethodError | Exception e) {}
        return false;
    }

    /**
     * Query counterpart of setWebViewStaticsExtension. It returns the provider's Object answer, or
     * null for no provider or a caught Exception or AbstractMethodError; callers read null as no
     * answer.
     */
    private static Object getWebViewFactoryExtensionWithArgs(int method_id, Bundle bundleArgs) {
        try {
            if (WebViewFactory.getProvider() != null) {
                return WebViewFactory.getProvider().getExtensionWithArgs(method_id, bundleArgs);
            }
        } catch (AbstractMethodError | Exception e) {}
        return null;
    }

    //获取文字跟随系统
    public static int canFollowSystemFont() {
        // When the system WebView is in use, the answer is a definite FEATURE_SUPPORTED_NO without
        // asking the provider.
        if(SdkManager.useSystemWebView()){
            return FEATURE_SUPPORTED_NO;
        }
        Object obj = getWebViewFactoryExtensionWithArgs(WVSE_GET_CAN_FOLLOW_SYSTEM_FONT ,null);
        // A Boolean answer maps true to FEATURE_SUPPORTED_YES (1) and false to
        // FEATURE_SUPPORTED_NO (-1). A null answer, from no provider or a failed call, gives
        // FEATURE_SUPPORTED_UNKNOWN (0).
        if (obj != null) {
            return ((boolean)obj) ? FEATURE_SUPPORTED_YES : FEATURE_SUPPORTED_NO;
        }

        return FEATURE_SUPPORTED_UNKNOWN;
    }

    /**
     * Unlike most ids above, this is an absolute value (864 = 256 + 608), and it differs from
     * every other id in this class.
     */
    public static final int WVSE_GET_CAN_FOLLOW_SYSTEM_FONT = 864;
}

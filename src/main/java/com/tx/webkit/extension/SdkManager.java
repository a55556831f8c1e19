/*
 * A static facade over the WebView loader: configuration setters pass their values straight on to
 * WebViewAdapter, DelegateProxy or WebViewFactory. The version getters return SDK constants, or
 * kernel details read from the package info that WebViewFactory reports as loaded. The kernel
 * getters return "" or 0 only when the system WebView is selected and no package info is
 * available.
 */
package com.tx.webkit.extension;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.tx.webkit.WebViewFactory;
import com.tx.webkit.extension.impl.DelegateProxy;
import com.tx.webkit.internal.WebViewAdapter;

public class SdkManager {

    /**
     * Meta-data key that getKernelBuildId looks up in the loaded package's application info.
     */
    private final static String QW_META_DATA_BUILD_ID = "com.android.webview.BUILD_ID";

    public static void setUseSysWebView(boolean bUse){
        WebViewAdapter.forceUseSystemWebView(bUse);
    }

    public static boolean useSystemWebView(){
        return WebViewAdapter.useSyeWebView();
    }

    public static void setApplicationContext(Application context){
        WebViewAdapter.setApplicationContext(context);
    }

    public static void setRendererProcess(boolean bUse){
        WebViewAdapter.setRendererProcess(bUse);
    }

    public static void setDelegate(WebviewConfigDelegate delegate){
        DelegateProxy.getInstance().setDelegate(delegate);
    }

    /**
     * Out-of-range values are clamped rather than rejected, so -1 becomes 0 and 5 becomes 2 before
     * reaching WebViewFactory.
     */
    public static void setLoadPolicy(int policy) {
        // 限制在 0 ~ 2 之间
        if (policy<0) policy = 0;
        else if (policy>2) policy = 2;
        WebViewFactory.setLoadPolicy(policy);
    }

    public static void setStateListener(WebviewStateListener listener){
        WebViewFactory.setStateListener(listener);
    }

    public static String getVersionName(){
        return WebviewVersion.SDK_VER;
    }

    public static int getVersionCode(){
        return WebviewVersion.SDK_INT;
    }


    /**
     * The empty-string fallback covers only the system WebView case; otherwise versionName is read
     * from the loaded package info.
     */
    public static String getKernelVersionName(){

        //如果使用系统内核，但没有包信息，返回空
        if(useSystemWebView() && WebViewFactory.getLoadedPackageInfo()==null){
            return "";
        }

        return WebViewFactory.getLoadedPackageInfo().versionName;
    }

    public static int getKernelVersionCode(){

        //如果使用系统内核，但没有包信息，返回0
        if(useSystemWebView() && WebViewFactory.getLoadedPackageInfo()==null){
            return 0;
        }

        return WebViewFactory.getLoadedPackageInfo().versionCode;

    }

    /**
     * The last four decimal digits of the version code are treated as the minor part, so 1234567
     * gives a major of 123.
     */
    public static int getKernelVersionCodeMajor(){
        return getKernelVersionCode()/10000;
    }


    /**
     * This is the remainder after removing the major part: 1234567 - 123*10000 = 4567.
     */
    public static int getKernelVersionCodeMinor(){
        return getKernelVersionCode() - getKernelVersionCodeMajor()*10000;
    }

    public static String getChromiumVersionName(){
        return WebViewStaticsExtension.getChromiumVersionName();
    }

    public static String getKernelBuildId(){

        //如果使用系统内核，但没有包信息，返回空
        if(useSystemWebView() && WebViewFactory.getLoadedPackageInfo()==null){
            return "";
        }

        ApplicationInfo webviewInfo = WebViewFactory.getLoadedPackageInfo().applicationInfo;
        // Returns "" when the application info, its metaData bundle or the key is absent; a key
        // mapped to null also yields "".
        if(webviewInfo !=null && webviewInfo.metaData!=null && webviewInfo.metaData.containsKey(QW_META_DATA_BUILD_ID)){
            Object buildInfo = webviewInfo.metaData.get(QW_META_DATA_BUILD_ID);
            return buildInfo!=null ? buildInfo.toString() : "";
        }
        return "";
    }

    /**
     * Returns the loader progress and error strings exactly as WebViewAdapter reports them.
     */
    public static String getLoaderStep(){
        return WebViewAdapter.getLoaderStep();
    }

    public static String getException(){
        return  WebViewAdapter.getException();
    }


}

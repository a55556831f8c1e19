package com.tx.webkit.extension;

/**
 * Webview 事件监听
 */
public interface WebviewStateListener {

    /**
     * 内核加载结束后调用，在UI线程回调
     */
    void onKernelLoadFinishOnUIThread();

    /**
     * 内核加载结束
     * @param result 加载结果
     */
    void onKernelLoadFinishOnThread(String path, int result);

    /**
     * 内核加载更新回调
     * @param type 更新类型
     */
    void onKernelLoadUpdateOnThread(String type);
}

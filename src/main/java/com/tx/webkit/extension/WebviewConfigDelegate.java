/*
 * Abstract configuration hooks that a host app subclasses: only isMultiProcessEnabled must be
 * implemented, and the four other methods return fixed defaults (true for QwRender, false
 * otherwise) until overridden.
 */
package com.tx.webkit.extension;

/**
 * Webview 配置选项代理
 */
public abstract class WebviewConfigDelegate {

    /**
     * 是不是使用多进程功能
     */
    public abstract boolean isMultiProcessEnabled();

    /**
     * 是否启用QwRender
     * 默认返回true
     */
    public boolean isQwRenderEnabled(int renderType) {
        return true;
    }

    /**
     * 是否打开NativeDump 开关
     * 默认返回false，忽略NativeDump的采集
     */
    public boolean enabledNativeDump () {
        return false;
    }

    /**
     * 获取是否开启强退保护
     */
    public boolean isOutOfMemoryDisabled() {
        return false;
    }

    /**
    * 敏感信息是否自己处理
    * */
    public boolean isCustomPasswordManager(){
        return false;
    }
}

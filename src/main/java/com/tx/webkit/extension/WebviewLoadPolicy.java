package com.tx.webkit.extension;

/**
 * 内核加载策略
 */
public class WebviewLoadPolicy {

    /**
     * 由默认策略进行内核判断
     */
    public static final int LOAD_DEFAULT = 0;

    /**
     * 使用内置内核
     */
    public static final int LOAD_BUILDIN = 1;

    /**
     * 不使用内置内核
     */
    public static final int LOAD_EXCLUDE_BUILDIN = 2;

}

/*
 * A lazily created single instance holding one LiveListener; getInstance checks for null both
 * before and inside a lock on the class.
 */
package com.common.unit;

/**
 * 单例类
 */
public class LiveManager {

    private static LiveManager instance; // 单例LiveManager

    private LiveListener listener;

    /**
     * 单例LiveManager 懒汉式
     */
    public static LiveManager getInstance() {
        if (instance == null) { // 首次调用时实例化
            synchronized (LiveManager.class) {
                if (instance == null) {
                    instance = new LiveManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setListener(LiveListener cb) { listener = cb; }

}

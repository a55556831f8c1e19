package com.common.unit.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {


    /**
     * Guards against double registration, so calling this twice for the same object is harmless.
     */
    public static void register(Object obj) {
        if (!EventBus.getDefault().isRegistered(obj)) {
            EventBus.getDefault().register(obj);
        }
    }

    public static void unregister(Object obj) {
        EventBus.getDefault().unregister(obj);
    }

    public static void post(Object obj) {
        EventBus.getDefault().post(obj);
    }
}

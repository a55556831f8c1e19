/*
 * Forwards subscriber registration, removal and event posting to the default EventBus.
 */
package com.common.unit.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {


    public static void register(Object subscriber) {
        // Checking first lets callers register the same subscriber repeatedly, since EventBus
        // throws when an already registered subscriber registers again.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}

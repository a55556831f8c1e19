/*
 * Posts events to a single EventBus instance, created when the nested holder class is first used.
 */
package com.common.unit.util;

import org.greenrobot.eventbus.EventBus;

public class QueueElement {

    public static void post(Object event) {
        EventBusHolder.bus.post(event);
    }

    static class EventBusHolder {
        public static EventBus bus = EventBus.builder().build();
    }

}

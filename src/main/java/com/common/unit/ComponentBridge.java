/*
 * A single shared instance, created by the JVM when InstanceHolder is first loaded, that forwards
 * start calls to a pluggable BridgeBase. start hands the callback to the bridge and asks it to
 * loadItems for the activity, discarding the result. While no bridge is set, start returns without
 * doing anything.
 */
package com.common.unit;

import androidx.activity.ComponentActivity;

import java.util.List;

import base.result.Analytics;

public class ComponentBridge {

    public static ComponentBridge getInstance() {
        return InstanceHolder.instance;
    }

    private BridgeBase bridge;

    public interface BridgeCallback {
    }

    public void start(ComponentActivity base, BridgeCallback callback) {
        if (bridge != null) bridge.setCallback(callback); else return;
        bridge.loadItems(base);
    }

    public static abstract class BridgeBase {
        private BridgeCallback callback;
        public abstract Analytics<List> loadItems(ComponentActivity base);
        public void setCallback(BridgeCallback cb) {
            this.callback = cb;
        }
    }

    private static class InstanceHolder {
        private static ComponentBridge instance = new ComponentBridge();
    }
}

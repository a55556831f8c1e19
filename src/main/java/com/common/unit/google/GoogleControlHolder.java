package com.common.unit.google;

/**
 * Events about the adult-content switch, posted on the app's queue bus (QueueElement).
 */
public final class GoogleControlHolder {
    /**
     * The private constructor keeps this a holder of event types only.
     */
    private GoogleControlHolder() {
    }

    /** Posted when the user turns the adult-content switch on or off in the settings. */
    public static final class Marker {
    }
}

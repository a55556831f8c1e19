package com.common.unit.analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The analytics reporter that the application starts with its install channel: the channel is
 * kept and set as a user property, so every analytics event carries it.
 */
class StatReporter private constructor() {
    /**
     * Empty until initialize runs; readable everywhere, set only there.
     */
    var channelId: String = ""
        private set

    fun initialize(context: Context, channelId: String) {
        this.channelId = channelId
        // Uses the application context, so the given context may be an activity or a service.
        FirebaseAnalytics.getInstance(context.applicationContext).setUserProperty("channel", channelId)
    }

    companion object holder {
        val instance: StatReporter by lazy { StatReporter() }
    }
}

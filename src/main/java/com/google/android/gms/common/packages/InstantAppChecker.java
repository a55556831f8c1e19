/*
 * Reports whether the running app is an instant app and caches the answer together with the
 * application context it was computed for. A call with a different application context recomputes
 * the answer. On Android O and later the package manager decides; on older platforms the presence
 * of a runtime class decides.
 */
package com.google.android.gms.common.packages;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public class InstantAppChecker {
    private static Context appContext;
    private static Boolean cachedResult;

    public static synchronized boolean isInstantApp(Context context) {
        boolean booleanValue;
        Context applicationContext = context.getApplicationContext();
        // Recompute when nothing is cached yet or the application context differs; contexts are
        // compared by identity, not equality.
        if (appContext == null || cachedResult == null || appContext != applicationContext) {
            cachedResult = null;
            if (PlatformVersion.isAtLeastO()) {
                cachedResult = Boolean.valueOf(applicationContext.getPackageManager().isInstantApp());
            } else {
                // Older platforms: look for the instant apps runtime class on the class path.
                try {
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    cachedResult = Boolean.valueOf(true);
                } catch (ClassNotFoundException e) {
                    cachedResult = Boolean.valueOf(false);
                }
            }
            // The context is recorded together with the new result, so both statics describe the
            // same app on the next call.
            appContext = applicationContext;
            booleanValue = cachedResult.booleanValue();
        } else {
            booleanValue = cachedResult.booleanValue();
        }
        return booleanValue;
    }
}

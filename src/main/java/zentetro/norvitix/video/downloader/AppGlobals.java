/*
 * Holds process-wide state in static fields: the application objects, the main activity, and the
 * launch, trial, ad and reconnect flags that other classes read and write. The two application
 * references must be set before getAppContext, getCurrentActivity or getConfigString is called, or
 * those getters throw. The remaining accessors plainly read or write their field.
 */
package zentetro.norvitix.video.downloader;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class AppGlobals {

    /**
     * Must be set through setInternalContext before getCurrentActivity or getConfigString, since
     * both read it.
     */
    public static MainApplication internalContext;
    public static Application appContext;
    /**
     * A strong reference kept until setMainActivity replaces it. BrowserHelper.closeBrowser
     * compares it with the current activity.
     */
    private static MainActivity mainActivity;
    private static boolean showAds = true;
    private static boolean adsLoaded;
    /**
     * Starts at 10, and no setter in this class changes it.
     */
    private static int maxRetries = 10;
    private static boolean splashShown;
    private static boolean firstLaunch;
    private static boolean trialExpired;
    private static boolean needReconnect;
    private static boolean needReconnectAfterSplash;

    /**
     * Throws Kotlin's UninitializedPropertyAccessException instead of returning null if
     * setAppContext was never called.
     */
    public static final Application getAppContext() {
        Application context = appContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
        }

        return context;
    }

    public static final void setAppContext(Application value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        appContext = value;
    }

    public static final void setInternalContext(MainApplication value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        internalContext = value;
    }

    public static final MainActivity getMainActivity() {
        return mainActivity;
    }

    public static final void setMainActivity(MainActivity value) {
        mainActivity = value;
    }

    /**
     * Returns null when the application tracks no activity or the tracked one has been
     * garbage-collected.
     */
    public static final Activity getCurrentActivity() {
        MainApplication context = internalContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("internalContext");
        }
        WeakReference<Activity> reference = context.getCurrentActivity();
        return reference != null ? reference.get() : null;
    }

    public static final void setShowAds(boolean value) {
        showAds = value;
    }

    public static final void setAdsLoaded(boolean value) {
        adsLoaded = value;
    }

    /**
     * Returns the entry at index from the application's getActivityNames list, so index must fall
     * within that list.
     */
    public static final String getConfigString(int index) {
        MainApplication context = internalContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("internalContext");
        }
        return (String) context.getActivityNames().get(index);
    }

    public static final int getMaxRetries() {
        return maxRetries;
    }

    public static final boolean isSplashShown() {
        return splashShown;
    }

    public static final void setSplashShown(boolean value) {
        splashShown = value;
    }

    public static final boolean isFirstLaunch() {
        return firstLaunch;
    }

    public static final void setFirstLaunch(boolean value) {
        firstLaunch = value;
    }

    public static final boolean isTrialExpired() {
        return trialExpired;
    }

    public static final void setTrialExpired(boolean value) {
        trialExpired = value;
    }

    public static final void setAdsEnabled(boolean value) {
        setShowAds(value);
    }

    /**
     * A cold launch is the first start of the main screen; every later resume is a return.
     */
    public static final void setColdLaunch(boolean value) {
        setFirstLaunch(value);
    }

    /**
     * True once the first-launch flag is cleared, for example after setColdLaunch(false).
     */
    public static final boolean isReturning() {
        return !firstLaunch;
    }

    public static final boolean needReconnect() {
        return needReconnect;
    }

    public static final void setNeedReconnect(boolean value) {
        needReconnect = value;
    }

    public static final boolean needReconnectAfterSplash() {
        return needReconnectAfterSplash;
    }

    public static final void setNeedReconnectAfterSplash(boolean value) {
        needReconnectAfterSplash = value;
    }
}

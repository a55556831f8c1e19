package us.zaltemex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import us.zaltemex.common.app.AppContextHolder;

/**
 * Opens another installed app at its launcher activity.
 */
public class AppLaunchUtils {

    /** The class name of the app's launcher activity, or null when it has none. */
    public static String getLauncherActivity(String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        // On Android 11 and later, packages this app cannot see give an empty list, and so null.
        List<ResolveInfo> found = AppContextHolder.getContext().getPackageManager().queryIntentActivities(intent, 0);
        // When a package has several launcher activities, the first one the package manager
        // returns is used.
        return found.isEmpty() ? null : found.get(0).activityInfo.name;
    }

    /** The intent that starts the app's activity, in a new task when context is no activity. */
    public static Intent getLaunchIntent(String packageName, Context context, String activityName) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(packageName, activityName);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}

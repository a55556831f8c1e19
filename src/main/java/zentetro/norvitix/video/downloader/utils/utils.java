package zentetro.norvitix.video.downloader.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.common.unit.ClickThrottle;

public class utils {

    /** Opens the app's page in the store app, or in the browser where there is no store app. */
    public static void viewApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Bound to the store package so only the store app can take it; otherwise the catch opens
        // the web page.
        intent.setPackage("com.android.vending");
        // Needed because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Not caught: with no app for the web address either, this throws.
            context.startActivity(web);
        }
    }

    /** Opens the store app's search for query, or webUrl in the browser where there is no store app. */
    public static void searchApps(Context context, String query, String webUrl) {
        // The query is encoded; webUrl is used as given.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(query)));
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }

    /** True for a click that follows the last accepted one too closely to count. */
    public static boolean isFastClick() {
        // Inverted: tryAcquireClick is true for a click that counts.
        return !ClickThrottle.getInstance().tryAcquireClick();
    }
}

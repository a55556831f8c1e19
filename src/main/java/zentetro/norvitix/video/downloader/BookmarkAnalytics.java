/*
 * Reports each bookmark that is added as one analytics event.
 */
package zentetro.norvitix.video.downloader;

import com.common.unit.AnalyticsLogger;

public class BookmarkAnalytics {
	public static void trackBookmarkAdd() {
		AnalyticsLogger.logEvent("dl_browser_bookmark_add");
	}

	public static void trackEvent(String id) {
	}
}

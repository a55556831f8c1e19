package zentetro.norvitix.video.downloader;

import com.common.unit.EventTracker;

public class BookmarkAnalytics {
	public static void trackBookmarkAdd() {
		EventTracker.track("dl_browser_bookmark_add");
	}

	/**
	 * Accepts an id and records nothing. Only trackBookmarkAdd sends an event.
	 */
	public static void trackEvent(String id) {
	}
}

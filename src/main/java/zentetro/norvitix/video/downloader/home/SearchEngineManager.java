/*
 * Maps the user's chosen search engine to an icon and a search URL, and maps a result URL back to
 * its query text. The engine is an int type stored in BrowserSettings. getSearchUrl puts an
 * encoded query into a per-engine template. parseTextFromUrl reverses this for the current engine
 * by matching the template's host and reading its query parameter. showEngineSelectPop stores a
 * new type, which the other settings-based methods read again on each call. Unknown types fall
 * back to the Google icon but to the DuckDuckGo URL.
 */
package zentetro.norvitix.video.downloader.home;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.ui.CustomPopupDialog;
import zentetro.norvitix.video.downloader.utils.DensityUtil;

import java.net.URLEncoder;

public class SearchEngineManager {

	public static SearchEngineManager instance;
	/**
	 * Engine type codes kept in BrowserSettings; they double as popup action ids, and the drawable
	 * and parsing switches below match them by literal value 1 to 7.
	 */
	public static final int TYPE_DUCK = 1;
	public static final int TYPE_GOOGLE = 2;
	public static final int TYPE_YAHOO = 3;
	public static final int TYPE_BING = 4;
	public static final int TYPE_WIKI = 5;
	public static final int TYPE_YOUTUBE = 6;
	public static final int TYPE_TWITTER = 7;

	public int getDrawableByEngineType(int type) {
		// Any type outside 1 to 7 keeps this Google icon.
		int drawableId = R.drawable.abc_search_google;
		switch (type) {
		case 1:
			drawableId = R.drawable.abc_search_switch_duckduckgo;
			break;
		case 2:
			drawableId = R.drawable.abc_search_google;
			break;
		case 3:
			drawableId = R.drawable.abc_search_yahoo;
			break;
		case 4:
			drawableId = R.drawable.abc_search_bing;
			break;
		case 5:
			drawableId = R.drawable.abc_search_wiki;
			break;
		case 6:
			drawableId = R.drawable.abc_search_youtube;
			break;
		case 7:
			drawableId = R.drawable.abc_search_twitter;
			break;
		}
		return drawableId;
	}

	public int getSearchEngineDrawable() {
		int searchType = BrowserSettings.getInstance().getSearchEngineType();
		return getDrawableByEngineType(searchType);
	}

	/**
	 * Recovers the search term for the current engine. It returns "" for empty input. It returns
	 * the url unchanged when the url has no host, its host differs from the engine template's
	 * host, or the parameter is absent or empty; otherwise it returns the decoded parameter value.
	 */
	public String parseTextFromUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (TextUtils.isEmpty(host)) {
			return url;
		}
		int searchType = BrowserSettings.getInstance().getSearchEngineType();
		String searchTxt = null;
		switch (searchType) {
		case 1:
			if (Uri.parse(SEARCH_ENGINE_DUCK_URL).getHost().equals(host)) {
				searchTxt = uri.getQueryParameter("q");
			}
			break;
		case 2:
			if (Uri.parse(SEARCH_ENGINE_GOOGLE_URL).getHost().equals(host)) {
				searchTxt = uri.getQueryParameter("q");
			}
			break;
		case 3:
			if (Uri.parse(SEARCH_ENGINE_YAHOO_URL).getHost().equals(host)) {
				searchTxt = uri.getQueryParameter("p");
			}
			break;
		case 4:
			if (Uri.parse(SEARCH_ENGINE_BING_URL).getHost().equals(host)) {
				searchTxt = uri.getQueryParameter("q");
			}
			break;
		case 5:
			if (Uri.parse(SEARCH_ENGINE_WIKI_URL).getHost().equals(host)) {
				searchTxt = uri.getQueryParameter("search");
			}
			break;
		case 6:
			if (Uri.parse(SEARCH_ENGINE_YOUTUBE_URL).getHost().equals(host)) {
				searchTxt = uri.getQueryParameter("search_query");
			}
			break;
		case 7:
			if (Uri.parse(SEARCH_ENGINE_TWITTER_URL).getHost().equals(host)) {
				searchTxt = uri.getQueryParameter("q");
			}
			break;
		}
		if (TextUtils.isEmpty(searchTxt)) {
			return url;
		}
		return searchTxt;
	}

	public static void showEngineSelectPop(Context context, View anchorView) {
		// Popup is 200dp wide; each item's action id is its engine type, so a selection is stored
		// directly as the new engine.
		CustomPopupDialog popupDialog = new CustomPopupDialog(context,
				DensityUtil.dip2px(context, 200));
		popupDialog.addPopItem(R.string.select_duckduckgo_txt,
				SearchEngineManager.TYPE_DUCK,
				R.drawable.abc_search_switch_duckduckgo);
		popupDialog.addPopItem(R.string.select_google_txt,
				SearchEngineManager.TYPE_GOOGLE,
				R.drawable.abc_search_google);
		popupDialog.addPopItem(R.string.select_yahoo_txt,
				SearchEngineManager.TYPE_YAHOO, R.drawable.abc_search_yahoo);
		popupDialog.addPopItem(R.string.select_bing_txt,
				SearchEngineManager.TYPE_BING, R.drawable.abc_search_bing);
		popupDialog.addPopItem(R.string.select_wiki_txt,
				SearchEngineManager.TYPE_WIKI, R.drawable.abc_search_wiki);
		popupDialog.addPopItem(R.string.select_youtube_txt,
				SearchEngineManager.TYPE_YOUTUBE, R.drawable.abc_search_youtube);
		popupDialog.addPopItem(R.string.select_twitter_txt,
				SearchEngineManager.TYPE_TWITTER, R.drawable.abc_search_twitter);
		popupDialog
				.setOnItemSelectListener(new CustomPopupDialog.OnPopItemSelectListener() {

					@Override
					public void onPopItemSelected(int actionId, Object data) {
						BrowserSettings.getInstance().setSearchEngineType(
								actionId);
					}
				});
		// Shows the popup 5dp left of and 4dp below the anchor's top-left corner, in window
		// coordinates.
		int[] location = new int[2];
		anchorView.getLocationInWindow(location);
		popupDialog.showPopupWindowAtLocation(
				location[0] - DensityUtil.dip2px(context, 5), location[1]
						+ DensityUtil.dip2px(context, 4));
	}

	/**
	 * %1$s receives the already-encoded query; each template's host is also what parseTextFromUrl
	 * compares against.
	 */
	public final static String SEARCH_ENGINE_DUCK_URL = "https://duckduckgo.com/?q=%1$s";

	public final static String SEARCH_ENGINE_GOOGLE_URL = "https://www.google.com/search?q=%1$s";

	public final static String SEARCH_ENGINE_YAHOO_URL = "https://search.yahoo.com/search?p=%1$s";

	public final static String SEARCH_ENGINE_BING_URL = "https://cn.bing.com/search?q=%1$s";

	public final static String SEARCH_ENGINE_WIKI_URL = "https://zh.wikipedia.org/w/index.php?search=%1$s";

	public final static String SEARCH_ENGINE_YOUTUBE_URL = "https://www.youtube.com/results?search_query=%1$s";

	public final static String SEARCH_ENGINE_TWITTER_URL = "https://mobile.twitter.com/search?q=%1$s";

	public static String getSearchUrl(String query) {
		int searchEngineType = BrowserSettings.getInstance()
				.getSearchEngineType();
		return getSearchUrl(query, searchEngineType);
	}

	@SuppressWarnings("deprecation")
	public static String getSearchUrl(String query, int engineType) {
		String str;
		// query must be non-null. Everything from the last occurrence of the marker text onward is
		// cut, but only when the marker does not start the query. Example: "cats" plus a space and
		// the marker becomes "cats " with its trailing space kept.
		if (query.contains("- 国内版 Bing")) {
			int index = query.lastIndexOf("- 国内版 Bing");
			if (index > 0) {
				query = query.substring(0, index);
			}
		}
		String encoderString = URLEncoder.encode(query);
		switch (engineType) {
		case TYPE_DUCK:
			str = String.format(SEARCH_ENGINE_DUCK_URL, encoderString);
			break;
		case TYPE_GOOGLE:
			str = String.format(SEARCH_ENGINE_GOOGLE_URL, encoderString);
			break;
		case TYPE_YAHOO:
			str = String.format(SEARCH_ENGINE_YAHOO_URL, encoderString);
			break;
		case TYPE_BING:
			str = String.format(SEARCH_ENGINE_BING_URL, encoderString);
			break;
		case TYPE_WIKI:
			str = String.format(SEARCH_ENGINE_WIKI_URL, encoderString);
			break;
		case TYPE_YOUTUBE:
			str = String.format(SEARCH_ENGINE_YOUTUBE_URL, encoderString);
			break;
		case TYPE_TWITTER:
			str = String.format(SEARCH_ENGINE_TWITTER_URL, encoderString);
			break;
		// Unknown types search on DuckDuckGo, unlike the icon lookup, which falls back to Google.
		default:
			str = String.format(SEARCH_ENGINE_DUCK_URL, encoderString);
			break;
		}
		return str;
	}

	/**
	 * Created on first call and reused after that.
	 */
	public static SearchEngineManager getInstance() {
		if (instance == null) {
			instance = new SearchEngineManager();
		}
		return instance;
	}

}

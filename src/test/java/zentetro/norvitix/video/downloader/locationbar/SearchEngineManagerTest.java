/*
 * Exercises the shared SearchEngineManager singleton. With no choice made it builds DuckDuckGo
 * URLs, a Bing choice in BrowserSettings switches the template and lets parseSearchQuery read the
 * words back, and a list set through setSearchEngines overrides the chosen engine.
 */
package zentetro.norvitix.video.downloader.locationbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.calmeto.main.search.bean.SiteSearchBean;
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager.SearchEngine;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;

/** A typed search: the words go to the engine chosen in the settings, and the location bar reads them back from the result page's URL. */
@RunWith(RobolectricTestRunner.class)
public class SearchEngineManagerTest {

    @After
    public void tearDown() {
        // The singleton outlives the test, so the server list is emptied to keep later tests on
        // the engine chosen in the settings.
        SearchEngineManager.INSTANCE.setSearchEngines(Collections.emptyList());
    }

    @Test
    public void wordsGoToTheChosenEngineAndComeBackFromItsUrlUnlessAServerListIsSet() {
        SearchEngineManager manager = SearchEngineManager.INSTANCE;
        assertEquals("https://duckduckgo.com/?q=cat+videos", manager.buildSearchUrl("cat videos"));

        BrowserSettings.instance.setSearchEngineType(SearchEngine.BingType.INSTANCE);
        String url = manager.buildSearchUrl("cat videos");
        assertEquals("https://cn.bing.com/search?q=cat+videos", url);
        SearchEngineManager.SearchQuery query = manager.parseSearchQuery(url);
        assertEquals("cat videos", query.getWord());
        // parseSearchQuery returns null both for the engine's page without a query and for another
        // host's q parameter.
        assertNull(manager.parseSearchQuery("https://cn.bing.com/"));
        assertNull(manager.parseSearchQuery("https://news.example/?q=cat"));

        // The entry's %s is where the encoded words go, with spaces becoming '+', and it wins even
        // though Bing is still the chosen engine.
        SiteSearchBean.ListBean remote = new Gson().fromJson("{\"name\":\"example\",\"url\":\"https://search.example/find?w=%s\"}", SiteSearchBean.ListBean.class);
        manager.setSearchEngines(Collections.singletonList(remote));
        assertEquals("https://search.example/find?w=cat+videos", manager.buildSearchUrl("cat videos"));
    }
}

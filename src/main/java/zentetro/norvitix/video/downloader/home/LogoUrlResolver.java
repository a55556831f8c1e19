/*
 * Maps a page url to the logo url of the first matching grid site, as the first, async step of
 * LoadingBreatheView's logo chain. When the static cache is filled it matches at once. When the
 * cache is null it appends a chain to the flow that loads the sites, caches them through
 * GridSiteStore and matches them with LogoUrlMatcher.
 */
package zentetro.norvitix.video.downloader.home;

import com.sysatro.chain.TaskChain;

import zentetro.norvitix.video.downloader.home.gridsite.GridSiteData;
import zentetro.norvitix.video.downloader.home.gridsite.GridSiteManager;

import com.sysatro.chain.FlowContext;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;

final class LogoUrlResolver extends Lambda implements Function2 {
    public static final LogoUrlResolver instance = new LogoUrlResolver();

    LogoUrlResolver() {
        super(2);
    }

    @Override
    public Object invoke(Object flow, Object requestUrl) {
        return resolveLogoUrl((FlowContext<String>) flow, (String) requestUrl);
    }

    // Uses the cached sites when present, otherwise loads them and matches afterwards.
    public final String resolveLogoUrl(FlowContext<String> flow, String requestUrl) {
        List<GridSiteData> sites = LoadingBreatheView.getGridSites();
        if (sites != null) {
            Iterator<GridSiteData> iterator = sites.iterator();
            int matchIndex = 0;
            while (true) {
                if (!iterator.hasNext()) {
                    matchIndex = -1;
                    break;
                }
                GridSiteData site = iterator.next();
                // Same rule as LogoUrlMatcher: a case-sensitive substring test, and the first site
                // in list order wins.
                if (StringsKt.contains(requestUrl, site.getUrl(), false)) {
                    break;
                }
                matchIndex++;
            }
            if (matchIndex >= 0) {
                return sites.get(matchIndex).getLoad_logo_url();
            }
            return null;
        }

        // Returns null at once here; the matched url for this request comes from the appended
        // chain, and later requests find the cache filled.
        flow.then((TaskChain) GridSiteManager.INSTANCE.buildSitesFlow()
                .map(GridSiteStore.instance)
                .map(new LogoUrlMatcher(requestUrl)));
        return null;
    }
}

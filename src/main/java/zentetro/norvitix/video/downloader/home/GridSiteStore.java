/*
 * A function stage that caches a loaded grid-site list in LoadingBreatheView's static store and
 * passes the list on; LogoUrlResolver's fallback chain uses the shared instance as a map step.
 */
package zentetro.norvitix.video.downloader.home;

import zentetro.norvitix.video.downloader.home.gridsite.GridSiteData;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

final class GridSiteStore extends Lambda implements Function1 {
    public static final GridSiteStore instance = new GridSiteStore();

    GridSiteStore() {
        super(1);
    }

    @Override
    public Object invoke(Object list) {
        return storeGridSites((List) list);
    }

    public final List<GridSiteData> storeGridSites(List<GridSiteData> list) {
        // A null list is stored as a new empty list, so the cache becomes non-null and later
        // lookups simply match nothing.
        List<GridSiteData> sites = list != null ? list : new ArrayList();
        LoadingBreatheView.setGridSites(sites);
        return sites;
    }
}

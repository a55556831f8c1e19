/*
 * The last stage of LogoUrlResolver's fallback chain. Once the grid-site list has been loaded and
 * cached, it returns the logo url of the first site whose url occurs in the request url, or null
 * when none does.
 */
package zentetro.norvitix.video.downloader.home;

import zentetro.norvitix.video.downloader.home.gridsite.GridSiteData;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;

final class LogoUrlMatcher extends Lambda implements Function1 {
    final String requestUrl;

    LogoUrlMatcher(String requestUrl) {
        super(1);
        this.requestUrl = requestUrl;
    }

    @Override
    public Object invoke(Object data) {
        return matchLogoUrl((List) data);
    }

    public final String matchLogoUrl(List<GridSiteData> data) {
        // In LogoUrlResolver's chain this receives GridSiteStore's result, which is never null.
        Iterator<GridSiteData> iterator = data.iterator();
        int count = 0;
        while (true) {
            if (!iterator.hasNext()) {
                count = -1;
                break;
            }
            GridSiteData site = iterator.next();
            if (StringsKt.contains(this.requestUrl, site.getUrl(), false)) {
                break;
            }
            count++;
        }
        if (count >= 0) {
            return data.get(count).getLoad_logo_url();
        }
        return null;
    }
}

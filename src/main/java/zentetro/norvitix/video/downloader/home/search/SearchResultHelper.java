/*
 * Supports the home search list: starts the lifecycle-bound load that fills the adapter's list,
 * picks an icon source for each FrequentVisit, and runs a frequent-sites load whose result tags a
 * text view and reports an item. The load steps are the mapper and applier classes chained onto
 * GridSiteManager flows.
 */
package zentetro.norvitix.video.downloader.home.search;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatro.cache.Fetcher;
import com.sysatro.lifecycle.Lifecycle;
import com.sysatro.for_.request.RequestExtensionsKt;

import zentetro.norvitix.video.dao.gen.FrequentVisit;
import zentetro.norvitix.video.dao.gen.BrowserDaoSession;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.home.adapter.SiteAdapter;
import zentetro.norvitix.video.downloader.home.gridsite.GridSiteManager;

import kotlin.jvm.internal.Intrinsics;

import com.sysatro.image.ImageLoader;
import com.sysatro.view.ImageRequest;

import java.util.ArrayList;

public final class SearchResultHelper {

    public interface ListCallback {
        void onListLoaded(ArrayList<FrequentVisit> data);
    }

    public interface ItemCallback {
        void onItemSelected(FrequentVisit entity);
    }

    /**
     * Fetches the grid sites, maps them to FrequentVisit items, then refills mModelList on the
     * main thread. The request is bound to the activity lifecycle of context.
     */
    public void loadSearchResults(SiteAdapter mAdapter, Context context, ArrayList<FrequentVisit> mModelList, ListCallback dataCallback) {
        RequestExtensionsKt.bindLifecycle(GridSiteManager.INSTANCE.buildSitesFlow()
                .map(BreakItemMapper.INSTANCE)
                .map(new ResultsApplier(mModelList, mAdapter, dataCallback))
                .onMain(), new Lifecycle().bindActivity(context))
                .param(null);
    }

    public void bindIcon(FrequentVisit bindData, ImageView iconIv, Context context) {
        Fetcher.UrlScheme scheme = Fetcher.UrlScheme.SchemeParser.parse(bindData.getLogoUrlOrDefault());
        // Icon 0 or -1 means no drawable resource, so the logo URL is used; any other value is
        // passed straight to setImageResource.
        if (bindData.getIcon() == 0 || bindData.getIcon() == -1) {
            // A logo URL whose scheme the parser does not recognize gets the unknown-file
            // placeholder instead of a load.
            if (Intrinsics.areEqual(scheme, Fetcher.UrlScheme.UnknownScheme.INSTANCE)) {
                iconIv.setImageResource(R.drawable.file_type_unknow);
            } else {
                ImageRequest request = ImageLoader.INSTANCE.load(bindData.getLogoUrlOrDefault());
                // Only asset images stay in the memory cache; images from other schemes skip it.
                if (!Intrinsics.areEqual(scheme, Fetcher.UrlScheme.AssetsScheme.INSTANCE)) {
                    request.disableMemoryCache();
                }
                request.loadInto(iconIv);
            }
        } else {
            iconIv.setImageResource(bindData.getIcon());
        }
    }

    public void fetchAndTag(BrowserDaoSession session, FrequentVisit data, TextView textView, ItemCallback callBack) {
        // The request is started with data as its parameter and, unlike loadSearchResults, is not
        // bound to a lifecycle.
        GridSiteManager.INSTANCE.loadFrequentSites(session)
                .map(new SearchDoneAction(textView, callBack, data))
                .onMain()
                .param(data);
    }
}

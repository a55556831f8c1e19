/*
 * Second map step of the site flow: takes the mapped FrequentVisit list and installs it into the
 * list the adapter shows.
 */
package zentetro.norvitix.video.downloader.home.search;

import zentetro.norvitix.video.dao.gen.FrequentVisit;
import zentetro.norvitix.video.downloader.home.adapter.SiteAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

final class ResultsApplier extends Lambda implements Function1 {

    final java.util.ArrayList mModelList;
    final SiteAdapter mAdapter;
    final SearchResultHelper.ListCallback dataCallback;

    @Override
    public Object invoke(Object obj) {
        applyResults((ArrayList<FrequentVisit>) obj);
        return Unit.INSTANCE;
    }

    public final void applyResults(ArrayList<FrequentVisit> it) {
        // Clears and refills in place because the adapter holds this same list object; notifying
        // afterwards redraws it, and the callback receives that shared list, not a copy.
        mModelList.clear();
        mModelList.addAll(it);
        mAdapter.notifyDataSetChanged();
        if (dataCallback != null) {
            dataCallback.onListLoaded(mModelList);
        }
    }

    ResultsApplier(ArrayList modelList, SiteAdapter siteAdapter, SearchResultHelper.ListCallback listCallback) {
        super(1);
        this.mModelList = modelList;
        this.mAdapter = siteAdapter;
        this.dataCallback = listCallback;
    }
}

/*
 * Completion step for a frequent-sites load: marks the given text view and reports the chosen
 * FrequentVisit to the item callback.
 */
package zentetro.norvitix.video.downloader.home.search;

import android.widget.TextView;

import zentetro.norvitix.video.dao.gen.FrequentVisit;
import zentetro.norvitix.video.downloader.home.gridsite.GridSiteManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SearchDoneAction extends Lambda implements Function1 {

    final TextView textView;
    final SearchResultHelper.ItemCallback callBack;
    final FrequentVisit data;

    @Override
    public Object invoke(Object obj) {
        onDone((GridSiteManager.FavoriteStatus) obj);
        return Unit.INSTANCE;
    }

    /**
     * The FavoriteStatus argument is ignored; the tag string "true" is set whatever the status,
     * and a null callback only skips the report.
     */
    public final void onDone(GridSiteManager.FavoriteStatus it) {
        textView.setTag("true");
        if (callBack != null) {
            callBack.onItemSelected(data);
        }
    }

    SearchDoneAction(TextView textView, SearchResultHelper.ItemCallback itemCallback, FrequentVisit bookmarkEntity) {
        super(1);
        this.textView = textView;
        this.callBack = itemCallback;
        this.data = bookmarkEntity;
    }
}

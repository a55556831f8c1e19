/*
 * Supplies the tabs of the search results pager: one page for each entry of titleResIds, with the
 * title read from that string resource. Each getItem call builds a new fragment carrying the same
 * keyword and source. Position 1 gets the local results fragment with an empty third argument, and
 * every other position gets the YouTube results fragment. Without a context, getPageTitleText
 * returns null titles.
 */
package zentetro.norvitix.video.downloader.home.searchresult.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.home.searchresult.SearchResultLocalFragment;
import zentetro.norvitix.video.downloader.home.searchresult.SearchResultYtbFragment;

public final class SearchResultPagerAdapter extends FragmentPagerAdapter {
    private final Context mContext;
    private final String keyFrom;
    private final String keyWord;
    /**
     * The order of these ids fixes both the tab order and the page count, which is three.
     */
    private final int[] titleResIds = {R.string.search_result_title_youtube, R.string.search_result_title_local, R.string.search_result_title_all};

    @Override
    public CharSequence getPageTitle(int i) {
        return getPageTitleText(i);
    }

    public SearchResultPagerAdapter(Context context, FragmentManager fm, String word, String from) {
        // 1 is FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the fragment of
        // the visible page reaches the resumed state.
        super(fm, 1);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fm, "fm");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(word, "word");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(from, "from");
        this.mContext = context;
        this.keyWord = word;
        this.keyFrom = from;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public int getCount() {
        return this.titleResIds.length;
    }

    @Override
    public Fragment getItem(int i) {
        // Positions 0 and 2, and any value outside 0 to 2, all produce SearchResultYtbFragment;
        // only position 1 produces SearchResultLocalFragment.
        if (i == 0) {
            return SearchResultYtbFragment.Companion.newInstance(this.keyWord, this.keyFrom);
        }
        if (i != 1) {
            return i != 2 ? SearchResultYtbFragment.Companion.newInstance(this.keyWord, this.keyFrom) : SearchResultYtbFragment.Companion.newInstance(this.keyWord, this.keyFrom);
        }
        return SearchResultLocalFragment.Companion.newInstance(this.keyWord, this.keyFrom, "");
    }

    /**
     * i must lie within 0 to 2, otherwise the array lookup throws ArrayIndexOutOfBoundsException.
     */
    public String getPageTitleText(int i) {
        Context context = this.mContext;
        if (context != null) {
            return context.getString(this.titleResIds[i]);
        }
        return null;
    }
}

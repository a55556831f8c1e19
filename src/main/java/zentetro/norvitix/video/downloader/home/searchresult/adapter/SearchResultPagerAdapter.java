package zentetro.norvitix.video.downloader.home.searchresult.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.char_;
import androidx.fragment.app.long_;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.home.searchresult.SearchResultItemFragment;
import zentetro.norvitix.video.downloader.home.searchresult.SearchResultLocalFragment;
import zentetro.norvitix.video.downloader.home.searchresult.SearchResultYtbFragment;

public final class SearchResultPagerAdapter extends long_ {
    private final Context mContext;
    private final String keyFrom;
    private final String keyWord;
    private final int[] titleResIds = {R.string.search_result_title_youtube, R.string.search_result_title_local, R.string.search_result_title_all};

    @Override // androidx.fragment.app.long_
    public CharSequence dT(int i) {
        return getPageTitleText(i);
    }

    public SearchResultPagerAdapter(Context context, char_ fm, String word, String from) {
        super(fm, 1);
        if_.byte_.if_.long_.this__3(fm, "fm");
        if_.byte_.if_.long_.this__3(word, "word");
        if_.byte_.if_.long_.this__3(from, "from");
        this.mContext = context;
        this.keyWord = word;
        this.keyFrom = from;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public int getCount() {
        return this.titleResIds.length;
    }

    @Override // androidx.fragment.app.long_
    public Fragment bO(int i) {
        if (i == 0) {
            return SearchResultYtbFragment.companion.newInstance(this.keyWord, this.keyFrom);
        }
        if (i != 1) {
            return i != 2 ? SearchResultItemFragment.Companion.newInstance(this.keyWord, this.keyFrom) : SearchResultItemFragment.Companion.newInstance(this.keyWord, this.keyFrom);
        }
        return SearchResultLocalFragment.SearchResultLocalFragmentFactory.newInstance(SearchResultLocalFragment.FACTORY, this.keyWord, this.keyFrom, null, 4, null);
    }

    public String getPageTitleText(int i) {
        Context context = this.mContext;
        if (context != null) {
            return context.getString(this.titleResIds[i]);
        }
        return null;
    }
}

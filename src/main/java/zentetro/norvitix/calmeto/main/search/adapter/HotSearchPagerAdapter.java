/*
 * Builds the hot search pager's pages from a list of channels. The movie and music keys get their
 * own fragment types, and every other key gets a generic hot list. Each page gets its key under
 * type_key and the shared SearchLayoutView. Page ids are the key's hash, and containsItem checks
 * an id against the current list, which is how FragmentStateAdapter decides which saved pages to
 * keep after the list changes.
 */
package zentetro.norvitix.calmeto.main.search.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import zentetro.norvitix.calmeto.main.home.bean.ChannleBean;
import zentetro.norvitix.calmeto.main.search.SearchHotFragment;
import zentetro.norvitix.calmeto.main.search.SearchMovieFragment;
import zentetro.norvitix.calmeto.main.search.SearchMusicFragment;
import zentetro.norvitix.calmeto.main.search.view.SearchLayoutView;

import java.util.List;

/**
 * The search page's hot word tabs, one for each channel that SearchKeywordFragment lists, made by
 * its key. Pages are known by their key, so a channel removed from the list drops its own page.
 */
public class HotSearchPagerAdapter extends FragmentStateAdapter {
    /**
     * Held by reference, so whoever changes the list must also notify the adapter.
     */
    private final List<ChannleBean> channels;
    private final SearchLayoutView listener;

    public HotSearchPagerAdapter(Fragment host, List<ChannleBean> channels, SearchLayoutView listener) {
        super(host);
        this.channels = channels;
        this.listener = listener;
    }

    @Override
    public Fragment createFragment(int position) {
        String key = channels.get(position).key;
        Fragment fragment;
        if ("moviecatetag".equals(key)) {
            SearchMovieFragment movie = new SearchMovieFragment();
            movie.searchListener = listener;
            fragment = movie;
        } else if ("musiccatetag".equals(key)) {
            SearchMusicFragment music = new SearchMusicFragment();
            music.searchListener = listener;
            fragment = music;
        } else {
            SearchHotFragment hot = new SearchHotFragment();
            // The generic page takes the listener through a field with a different name,
            // searchView.
            hot.searchView = listener;
            fragment = hot;
        }
        // Every page gets its key in the arguments, whatever its type.
        Bundle args = new Bundle();
        args.putString("type_key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public long getItemId(int position) {
        // Must agree with containsItem, which compares the same hash.
        return channels.get(position).key.hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        // A linear scan of the current list: an id whose key is gone returns false, so its saved
        // page is discarded.
        for (ChannleBean channel : channels) {
            if (channel.key.hashCode() == itemId) {
                return true;
            }
        }
        return false;
    }
}

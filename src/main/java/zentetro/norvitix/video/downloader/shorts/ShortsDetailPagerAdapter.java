/*
 * Supplies the detail pager's pages, one per entry in tabTitles, each a ShortsDetailFragment built
 * from the same start position, source and entity. Fragments are created on the first getItem for
 * their position and kept in fields, so later calls return the same instance. Page titles come
 * from the same string resources.
 */
package zentetro.norvitix.video.downloader.shorts;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;

public class ShortsDetailPagerAdapter extends FragmentPagerAdapter {
    private static final int[] tabTitles = new int[]{R.string.tab_random};
    private ShortsDetailFragment randomFragment;
    private ShortsDetailFragment otherFragment;
    private final Context mContext;
    private int initPosition;
    private String mediaSrc;
    private DiscoverVideos.DataBean.ListBean currentEntity;

    public ShortsDetailPagerAdapter(Context context, FragmentManager fm, int pos, String src, DiscoverVideos.DataBean.ListBean entity) {
        // Behaviour 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT: only the visible page is moved to
        // RESUMED, and the others stop at STARTED.
        super(fm, 1);
        mContext = context;
        initPosition = pos;
        mediaSrc = src;
        currentEntity = entity;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gets the "random" tab fragment. The title passed in is the localized string
        // for that position.
        if (position == 0) {
            if (randomFragment == null) {
                randomFragment = ShortsDetailFragment.newInstance(mContext.getString(tabTitles[position]), initPosition, mediaSrc, currentEntity);
            }
            return randomFragment;
        } else {
            if(otherFragment == null) {
                otherFragment = ShortsDetailFragment.newInstance(mContext.getString(tabTitles[position]), initPosition, mediaSrc, currentEntity);
            }

            return otherFragment;
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(tabTitles[position]);
    }

    @Override
    public int getCount() {
        // The page count follows the title array, which holds one entry, so the pager shows one
        // page.
        return tabTitles.length;
    }
}

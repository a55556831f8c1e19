package zentetro.norvitix.download.ytb.home.saver.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import zentetro.norvitix.download.ytb.home.saver.StatusSaverDetailFragment;

public class StatusSaverPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private int type;
    private StatusSaverDetailFragment fragment;

    /**
     * The type is passed through unchanged to the single detail fragment.
     */
    public StatusSaverPagerAdapter(Context context, FragmentManager fm ,int type) {
        // behavior 1: only the current fragment is resumed
        super(fm, 1);
        mContext = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        // Exactly one page, so position in getItem is always 0.
        return 1;
    }

    @Override
    public Fragment getItem(int position) {
        // Cached so the pager gets the same fragment on each request instead of creating a new
        // one.
        if(fragment == null ){
            fragment = StatusSaverDetailFragment.newInstance(type);
        }
        return fragment;
    }

    /** The page's fragment once the pager has asked for it, else null (there is one page). */
    public Fragment getFragment(int position) {
        return fragment;
    }
}

/*
 * Supplies ViewPager2 with one page per channel from ChannelNavManager. Channels whose data type
 * is short_video get a short-video fragment and all others get a general video fragment. The
 * refresh and notify methods read FragmentStateAdapter's private mFragments map by reflection to
 * reach fragments already created and call their page hooks. A missing field or denied access is
 * only printed. Channels are loaded only when source is main_page, so any other source yields zero
 * pages.
 */
package zentetro.norvitix.video.downloader.home.contentflow.adapter;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import zentetro.norvitix.video.downloader.bean.HomeChannelNavBean;
import zentetro.norvitix.video.downloader.home.contentflow.ChannelNavManager;
import zentetro.norvitix.video.downloader.home.contentflow.HomeContentBaseFragment;
import zentetro.norvitix.video.downloader.home.contentflow.HomeShortVideoFragment;
import zentetro.norvitix.video.downloader.home.contentflow.HomeVideoFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ContentFlowAdapter extends FragmentStateAdapter {

    /**
     * Passed on to every fragment this adapter creates, and it also decides whether channels are
     * loaded.
     */
    private String source;
    /**
     * Starts empty and is replaced by the manager's channel list for the main page; page positions
     * index into this list.
     */
    private List<HomeChannelNavBean.DataBean.ListBean> channelNavs = new ArrayList<>();

    public ContentFlowAdapter(@NonNull FragmentActivity fragmentActivity, String source) {
        super(fragmentActivity);
        this.source = source;
        if (TextUtils.equals(source, "main_page")) {
            channelNavs = ChannelNavManager.getInstance().getChannels();
        }
    }

    public void refreshFragments() {
        try {
            // mFragments holds only fragments the adapter has created and not yet removed, keyed
            // by item id, so pages that were never built are skipped.
            Field mFragmentsField = FragmentStateAdapter.class.getDeclaredField("mFragments");
            if (mFragmentsField != null) {
                mFragmentsField.setAccessible(true);
                LongSparseArray<Fragment> longSparseArray =
                        (LongSparseArray<Fragment>) mFragmentsField.get(this);
                if (longSparseArray != null) {
                    // Every live HomeContentBaseFragment is told it is hidden, whatever its
                    // position.
                    for (int i = 0; i < longSparseArray.size(); i++) {
                        long key = longSparseArray.keyAt(i);
                        Fragment fragment = longSparseArray.get(key);
                        if (fragment instanceof HomeContentBaseFragment) {
                            ((HomeContentBaseFragment) fragment).onPageHidden();
                        }
                    }
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls refreshContent on the fragment created for page position index; if that page has no
     * fragment yet, nothing happens.
     */
    public void notifyFragmentSelected(int index) {
        try {
            Field mFragmentsField =
                    FragmentStateAdapter.class.getDeclaredField("mFragments");
            if (mFragmentsField != null) {
                mFragmentsField.setAccessible(true);
                LongSparseArray<Fragment> longSparseArray =
                        (LongSparseArray<Fragment>) mFragmentsField.get(this);
                if (longSparseArray != null) {
                    for (int i = 0; i < longSparseArray.size(); i++) {
                        // index is matched against the entry's item key, which is the page
                        // position, not against its place in the array.
                        if (longSparseArray.keyAt(i) == index) {
                            long key = longSparseArray.keyAt(i);
                            Fragment fragment = longSparseArray.get(key);
                            if (fragment instanceof HomeContentBaseFragment) {
                                ((HomeContentBaseFragment) fragment).refreshContent();
                            }
                        }
                    }
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls onPageShown on the fragment created for page position index; nothing happens if that
     * fragment has not been created.
     */
    public void notifyFragmentUnselected(int index) {
        try {
            Field mFragmentsField =
                    FragmentStateAdapter.class.getDeclaredField("mFragments");
            if (mFragmentsField != null) {
                mFragmentsField.setAccessible(true);
                LongSparseArray<Fragment> longSparseArray =
                        (LongSparseArray<Fragment>) mFragmentsField.get(this);
                if (longSparseArray != null) {
                    for (int i = 0; i < longSparseArray.size(); i++) {
                        if (longSparseArray.keyAt(i) == index) {
                            long key = longSparseArray.keyAt(i);
                            Fragment fragment = longSparseArray.get(key);
                            if (fragment instanceof HomeContentBaseFragment) {
                                ((HomeContentBaseFragment) fragment).onPageShown();
                            }
                        }
                    }
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // position must be below getItemCount, that is, within channelNavs.
        HomeChannelNavBean.DataBean.ListBean listBean = channelNavs.get(position);
        Log.d("HomeContentPagerAdapter", "createFragment: " + listBean.getDataType() + " name: " + listBean.getName());
        // Only the exact data type short_video gets the short-video fragment; every other value
        // falls through to the general video fragment, which is passed type video and false as its
        // last argument.
        switch (listBean.getDataType()) {
            case "short_video":
                return HomeShortVideoFragment.newInstance(listBean, source, "short_video");
            default:
                return HomeVideoFragment.newInstance(listBean, source,
                        "video", false);
        }
    }

    @Override
    public int getItemCount() {
        return channelNavs.size();
    }

    /**
     * Not an adapter override: it returns the channel name at this position for callers to use as
     * a tab label.
     */
    public CharSequence getPageTitle(int position) {
        return channelNavs.get(position).getName();
    }

    /**
     * Returns the channel id as text for the page at this position.
     */
    public String getPageKey(int position) {
        return String.valueOf(channelNavs.get(position).getChannelId());
    }

}

/*
 * Supplies the two pages of the files pager. Both are DownloadFragment instances, created with
 * index 0 or 1 and the shared source string, and their titles come from a fixed resource list.
 */
package zentetro.norvitix.calmeto.main.myfile;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import co.android.lib.strongswan.R;

import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.myfile.download.DownloadFragment;

class MyFileTabAdapter extends FragmentStateAdapter {
    /**
     * Its length sets the page count, which keeps titles and pages aligned; valid positions are 0
     * and 1.
     */
    private static final int[] tabNameResIds = new int[]{
            R.string.my_file_tab_name_0,
            R.string.my_file_tab_name_1
    };
    private String from;

    public MyFileTabAdapter(@NonNull Fragment fragment, String from) {
        super(fragment);
        this.from = from;
    }
    public CharSequence getPageTitle(int position) {
        return ResourceStrings.getResourceString(tabNameResIds[position]);
    }

    //只返回两个tab的fragment
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Any position other than 0 yields the index-1 page.
        if (position == 0) return DownloadFragment.newInstance(0, from);
        else return DownloadFragment.newInstance(1, from);
    }


    @Override
    public int getItemCount() {
        return tabNameResIds.length;
    }

    public boolean isDownloadTab(int position) {
        return position == 0;
    }
}

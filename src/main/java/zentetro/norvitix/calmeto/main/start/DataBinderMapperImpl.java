/*
 * Resolves a layout resource id and its root view into the matching data-binding object for
 * sixteen layouts of this module. Each resource id is first mapped to a private code from 1 to 16
 * through a static SparseIntArray. getDataBinder switches on that code, checks the root view's tag
 * against the expected "layout/<name>_0" string and constructs that layout's binding class.
 * Layouts missing from the table yield null, and collectDependencies supplies a further mapper.
 * getLayoutId runs the same relation backwards, from a tag string to a resource id.
 */
package zentetro.norvitix.calmeto.main.start;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import zentetro.norvitix.calmeto.main.start.binding.ActivityAccountInfoBinding;
import zentetro.norvitix.calmeto.main.start.binding.ActivitySigninBinding;
import zentetro.norvitix.calmeto.main.start.binding.DvbFragmentDownloadNBinding;
import zentetro.norvitix.calmeto.main.start.binding.FragmentMyFileNBinding;
import zentetro.norvitix.calmeto.main.start.binding.FragmentMyFileV2Binding;
import zentetro.norvitix.calmeto.main.start.binding.FragmentUserCenterBinding;
import zentetro.norvitix.calmeto.main.start.binding.ItemMissionCenterBinding;
import zentetro.norvitix.calmeto.main.start.binding.ItemSkuBindingImpl;
import zentetro.norvitix.calmeto.main.start.binding.LayoutStaggeredVideoBindingImpl;
import zentetro.norvitix.calmeto.main.start.binding.RcItemDiscoverVideo2Binding;
import zentetro.norvitix.calmeto.main.start.binding.RcItemDownloadedNBinding;
import zentetro.norvitix.calmeto.main.start.binding.RcItemDownloadingNBinding;
import zentetro.norvitix.calmeto.main.start.binding.RcItemSearchResultLocalBinding;
import zentetro.norvitix.calmeto.main.start.binding.RcItemShortVideoBinding;
import zentetro.norvitix.calmeto.main.start.binding.ViewGameItemBinding;
import zentetro.norvitix.calmeto.main.start.binding.ViewSettingItemBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Codes start at 1 rather than 0 because SparseIntArray.get returns 0 for a missing key, and
     * getDataBinder reads 0 as a layout this class does not handle; each code only serves as a
     * switch label and has to stay unique.
     */
    private static final int LAYOUT_ACTIVITYACCOUNTINFO = 1;

    private static final int LAYOUT_ACTIVITYSIGNIN = 2;

    private static final int LAYOUT_DVBFRAGMENTDOWNLOADN = 3;

    private static final int LAYOUT_FRAGMENTMYFILEN = 4;

    private static final int LAYOUT_FRAGMENTMYFILEV2 = 5;

    private static final int LAYOUT_FRAGMENTUSERCENTER = 6;

    private static final int LAYOUT_ITEMMISSIONCENTER = 7;

    private static final int LAYOUT_ITEMSKU = 8;

    private static final int LAYOUT_LAYOUTSTAGGEREDVIDEO = 9;

    private static final int LAYOUT_RCITEMDISCOVERVIDEO2 = 10;

    private static final int LAYOUT_RCITEMDOWNLOADEDN = 11;

    private static final int LAYOUT_RCITEMDOWNLOADINGN = 12;

    private static final int LAYOUT_RCITEMSEARCHRESULTLOCAL = 13;

    private static final int LAYOUT_RCITEMSHORTVIDEO = 14;

    private static final int LAYOUT_VIEWGAMEITEM = 15;

    private static final int LAYOUT_VIEWSETTINGITEM = 16;

    /**
     * Sized for the sixteen entries put in the static block below.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(16);

    static {
        // Keys are resource ids from the R class of zentetro.norvitix.video.downloader and values
        // are the codes above; adding a layout takes a new code, a put here, a case in
        // getDataBinder and a case in getLayoutId, and leaving any one out makes that layout come
        // back as null or 0.
        INTERNAL_LAYOUT_ID_LOOKUP.put(zentetro.norvitix.video.downloader.R.layout.activity_account_info, LAYOUT_ACTIVITYACCOUNTINFO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(zentetro.norvitix.video.downloader.R.layout.activity_signin, LAYOUT_ACTIVITYSIGNIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(zentetro.norvitix.video.downloader.R.layout.dvb_fragment_download_n, LAYOUT_DVBFRAGMENTDOWNLOADN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(zentetro.norvitix.video.downloader.R.layout.fragment_my_file_n, LAYOUT_FRAGMENTMYFILEN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(zentetro.norvitix.video.downloader.R.layout.fragment_my_file_v2, LAYOUT_FRAGMENTMYFILEV2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(zentetro.norvitix.video.downloader.R.layout.fragment_user_center, LAYOUT_FRAGMENTUSERCENTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(zentetro.norvitix.video.downloader.R.layout.item_mission_center, LAYOUT_ITEMMISSIONCENTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(zentetro.norvitix.video.downloader.R.layout.item_sku, LAYOUT_ITEMSKU);
        INTERNAL_LAYOUT_ID_LOOKUP.put(zentetro.norvitix.video.downloader.R.layout.layout_staggered_video, LAYOUT_LAYOUTSTAGGEREDVIDEO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(zentetro.norvitix.video.downloader.R.layout.rc_item_discover_video2, LAYOUT_RCITEMDISCOVERVIDEO2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(zentetro.norvitix.video.downloader.R.layout.rc_item_downloaded_n, LAYOUT_RCITEMDOWNLOADEDN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(zentetro.norvitix.video.downloader.R.layout.rc_item_downloading_n, LAYOUT_RCITEMDOWNLOADINGN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(zentetro.norvitix.video.downloader.R.layout.rc_item_search_result_local, LAYOUT_RCITEMSEARCHRESULTLOCAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(zentetro.norvitix.video.downloader.R.layout.rc_item_short_video, LAYOUT_RCITEMSHORTVIDEO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(zentetro.norvitix.video.downloader.R.layout.view_game_item, LAYOUT_VIEWGAMEITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(zentetro.norvitix.video.downloader.R.layout.view_setting_item, LAYOUT_VIEWSETTINGITEM);
    }

    /**
     * Single-root case: given R.layout.item_sku the lookup yields 8, the tag must then equal
     * "layout/item_sku_0", and the result is a new ItemSkuBindingImpl over that view; a layout id
     * not in the table returns null without reading the tag.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // An absent key comes back as 0, so an unknown layoutId skips the whole block.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is read only once the layout is known to be in the table, so a known layout
            // whose root has no tag throws RuntimeException instead of returning null.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Every case either returns a binding or throws, so the final return is reached only
            // for codes with no case, which the table above never produces.
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYACCOUNTINFO: {
                    // The constant is the receiver of equals, so a tag that is not a String simply
                    // fails the match and reaches the throw below.
                    if ("layout/activity_account_info_0".equals(tag)) {
                        return new ActivityAccountInfoBinding(bindingComponent, view);
                    }
                    // A tag that is present but different, for example "layout/item_sku_1", fails
                    // with IllegalArgumentException naming the layout and the received tag.
                    throw new IllegalArgumentException("The tag for activity_account_info is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSIGNIN: {
                    if ("layout/activity_signin_0".equals(tag)) {
                        return new ActivitySigninBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_signin is invalid. Received: " + tag);
                }
                case  LAYOUT_DVBFRAGMENTDOWNLOADN: {
                    if ("layout/dvb_fragment_download_n_0".equals(tag)) {
                        return new DvbFragmentDownloadNBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dvb_fragment_download_n is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTMYFILEN: {
                    if ("layout/fragment_my_file_n_0".equals(tag)) {
                        return new FragmentMyFileNBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_my_file_n is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTMYFILEV2: {
                    if ("layout/fragment_my_file_v2_0".equals(tag)) {
                        return new FragmentMyFileV2Binding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_my_file_v2 is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTUSERCENTER: {
                    if ("layout/fragment_user_center_0".equals(tag)) {
                        return new FragmentUserCenterBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_user_center is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMMISSIONCENTER: {
                    if ("layout/item_mission_center_0".equals(tag)) {
                        return new ItemMissionCenterBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_mission_center is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSKU: {
                    if ("layout/item_sku_0".equals(tag)) {
                        return new ItemSkuBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_sku is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTSTAGGEREDVIDEO: {
                    if ("layout/layout_staggered_video_0".equals(tag)) {
                        return new LayoutStaggeredVideoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_staggered_video is invalid. Received: " + tag);
                }
                case  LAYOUT_RCITEMDISCOVERVIDEO2: {
                    if ("layout/rc_item_discover_video2_0".equals(tag)) {
                        return new RcItemDiscoverVideo2Binding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for rc_item_discover_video2 is invalid. Received: " + tag);
                }
                case  LAYOUT_RCITEMDOWNLOADEDN: {
                    if ("layout/rc_item_downloaded_n_0".equals(tag)) {
                        return new RcItemDownloadedNBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for rc_item_downloaded_n is invalid. Received: " + tag);
                }
                case  LAYOUT_RCITEMDOWNLOADINGN: {
                    if ("layout/rc_item_downloading_n_0".equals(tag)) {
                        return new RcItemDownloadingNBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for rc_item_downloading_n is invalid. Received: " + tag);
                }
                case  LAYOUT_RCITEMSEARCHRESULTLOCAL: {
                    if ("layout/rc_item_search_result_local_0".equals(tag)) {
                        return new RcItemSearchResultLocalBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for rc_item_search_result_local is invalid. Received: " + tag);
                }
                case  LAYOUT_RCITEMSHORTVIDEO: {
                    if ("layout/rc_item_short_video_0".equals(tag)) {
                        return new RcItemShortVideoBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for rc_item_short_video is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWGAMEITEM: {
                    if ("layout/view_game_item_0".equals(tag)) {
                        return new ViewGameItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_game_item is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWSETTINGITEM: {
                    if ("layout/view_setting_item_0".equals(tag)) {
                        return new ViewSettingItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_setting_item is invalid. Received: " + tag);
                }
            }
        }
        // null here means the layout is not one of the sixteen in the table.
        return null;
    }

    /**
     * Multi-root variant: with the checks below it never builds a binding, so for any input it
     * either throws or returns null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is read, so no index error is
        // possible.
        if(views == null || views.length == 0) {
            return null;
        }
        // Same lookup as the single-view method; for a known layout a missing tag on views[0]
        // throws RuntimeException, and with a tag present control falls to the null return.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Maps a root-view tag back to its layout resource id; for example
     * "layout/fragment_user_center_0" gives R.layout.fragment_user_center. Matching is exact, so a
     * different suffix than _0 or any other prefix returns 0.
     */
    public int getLayoutId(String tag) {
        // Guards the string switch, which would throw NullPointerException on null; a null tag
        // returns 0 like an unknown one.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_account_info_0": return zentetro.norvitix.video.downloader.R.layout.activity_account_info;
            case "layout/activity_signin_0": return zentetro.norvitix.video.downloader.R.layout.activity_signin;
            case "layout/dvb_fragment_download_n_0": return zentetro.norvitix.video.downloader.R.layout.dvb_fragment_download_n;
            case "layout/fragment_my_file_n_0": return zentetro.norvitix.video.downloader.R.layout.fragment_my_file_n;
            case "layout/fragment_my_file_v2_0": return zentetro.norvitix.video.downloader.R.layout.fragment_my_file_v2;
            case "layout/fragment_user_center_0": return zentetro.norvitix.video.downloader.R.layout.fragment_user_center;
            case "layout/item_mission_center_0": return zentetro.norvitix.video.downloader.R.layout.item_mission_center;
            case "layout/item_sku_0": return zentetro.norvitix.video.downloader.R.layout.item_sku;
            case "layout/layout_staggered_video_0": return zentetro.norvitix.video.downloader.R.layout.layout_staggered_video;
            case "layout/rc_item_discover_video2_0": return zentetro.norvitix.video.downloader.R.layout.rc_item_discover_video2;
            case "layout/rc_item_downloaded_n_0": return zentetro.norvitix.video.downloader.R.layout.rc_item_downloaded_n;
            case "layout/rc_item_downloading_n_0": return zentetro.norvitix.video.downloader.R.layout.rc_item_downloading_n;
            case "layout/rc_item_search_result_local_0": return zentetro.norvitix.video.downloader.R.layout.rc_item_search_result_local;
            case "layout/rc_item_short_video_0": return zentetro.norvitix.video.downloader.R.layout.rc_item_short_video;
            case "layout/view_game_item_0": return zentetro.norvitix.video.downloader.R.layout.view_game_item;
            case "layout/view_setting_item_0": return zentetro.norvitix.video.downloader.R.layout.view_setting_item;
            // 0 is not a valid resource id, so callers can read it as "no layout for this tag".
            default: return 0;
        }
    }

    public String convertBrIdToString(int localId) {
        // A null result lets the lookup continue in the mappers returned by collectDependencies.
        return null;
    }

    /**
     * Builds a fresh one-element list on each call, holding a new base-adapters mapper from the
     * androidx data binding library.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}

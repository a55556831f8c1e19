/*
 * Loads hot-search keywords for a category key into titleList, which subclasses hand to their
 * adapter. A cached list with entries is shown at once; otherwise a single reused HotkeyLoader
 * fetches it, with the loading flag set meanwhile so subclasses can skip overlapping requests.
 * When nothing can be shown, the status view appears and a local broadcast with action
 * "action_handle_remove_hot_search" carries the key so listeners can drop that hot word. Results
 * arriving after the fragment is gone are ignored.
 */
package zentetro.norvitix.calmeto.main.search;

import us.zaltemex.common.app.AppContextHolder;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.unit.net.ErrorCode;
import com.common.unit.util.DebugLog;

import com.common.unit.util.LifecycleUtils;
import zentetro.norvitix.calmeto.main.home.fragment.HomeBaseFragment;
import zentetro.norvitix.calmeto.main.search.api.HotkeyCache;
import zentetro.norvitix.calmeto.main.search.bean.HotkeyListBean;
import zentetro.norvitix.calmeto.main.search.helper.HotkeyLoader;
import zentetro.norvitix.calmeto.main.search.helper.SearchStatusView;

import java.util.ArrayList;
import java.util.List;

public class SearchBaseFragment extends HomeBaseFragment {
    protected String type;
    private HotkeyLoader hotkeyLoader;
    /**
     * Shared with subclass adapters by reference, so it is cleared and refilled in place rather
     * than replaced.
     */
    protected List<String> titleList = new ArrayList<>();
    protected View view;
    protected SearchStatusView statusView;
    protected HotkeyListBean hotkeyBean;
    /**
     * True from the network request until either callback; a cache hit never sets it.
     */
    protected boolean loading = false;

    protected void loadHotkeys(RecyclerView.Adapter adapter, Fragment fragment, String curType) {
        if (TextUtils.isEmpty(curType))
            return;

        HotkeyListBean hotkeyListBean = HotkeyCache.getInstance().getHotkeyBean(curType);
        // A cached bean with an empty list counts as a miss and goes to the network.
        if ((hotkeyListBean != null) && (hotkeyListBean.list != null && hotkeyListBean.list.size() > 0)) {
            showHotkeys(adapter, hotkeyListBean);
            return;
        }

        if (hotkeyLoader == null)
            hotkeyLoader = new HotkeyLoader(this);

        // The listener is replaced on every call, so only the adapter, fragment and key of the
        // latest request get results.
        hotkeyLoader.setListener(new HotkeyLoader.HotkeyLoadCallback() {
            @Override
            public void onHotkeysLoaded(final HotkeyListBean musictype) {
                // Cleared before the liveness check so a later call can retry even when this
                // result is discarded.
                loading = false;
                if (!LifecycleUtils.isFragmentAlive(fragment)) {
                    return;
                }

                showHotkeys(adapter, musictype);
                DebugLog.debug("mtest", " musicLangBean onSuccess ");
            }

            @Override
            public void onFailure(int code, String errMsg) {
                loading = false;
                ErrorCode.NET.getId();
                if (!LifecycleUtils.isFragmentAlive(fragment)) {
                    return;
                }
                DebugLog.debug("mtest", " getHotkeyListType onFailure  ");
                // Errors surface only when no titles are on screen; a failed refresh keeps an
                // existing list.
                if (titleList.size() <= 0) {
                    if (code == ErrorCode.NET.getId()) {
                        if (statusView != null) {
                            statusView.show();
                        }
                    } else {
                        if (statusView != null) {
                            statusView.show();
                        }
                    }

                    //发送广播，删除该key对应的热词
                    Intent intent = new Intent();
                    intent.setAction("action_handle_remove_hot_search");
                    intent.putExtra("key", curType);
                    LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(intent);

                }
            }
        });

        DebugLog.debug("mtest", "request adultcatetag type: " + curType);
        // Hides the status view first so a retry does not keep showing the old error.
        loading = true;
        if (statusView != null) {
            statusView.hide();
        }

        hotkeyLoader.loadHotkeys(curType, null, false);
    }

    private void showHotkeys(RecyclerView.Adapter adapter, HotkeyListBean musictype) {
        if (musictype == null) {
            DebugLog.error("mtest", "HotkeyListBean is null");
            return;
        }

        // An empty response is treated like a failure, but only while titleList is also empty.
        if (musictype.list == null || musictype.list.size() <= 0) {
            DebugLog.error("mtest", "bean.list is null");
            if (titleList != null && titleList.size() <= 0) {
                if (statusView != null) {
                    statusView.show();
                }

                //发送广播，删除该key对应的热词
                Intent intent = new Intent();
                intent.setAction("action_handle_remove_hot_search");
                intent.putExtra("key", type);
                LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(intent);
            }
            return;
        }

        // Keeps the last non-empty bean; titles are copied in response order, so three entries
        // give a titleList of size three.
        hotkeyBean = musictype;
        if (titleList != null)
            titleList.clear();

        for (HotkeyListBean.ListBean listBean : musictype.list) {
            titleList.add(listBean.title);
        }

        // view must already be inflated whenever an adapter is passed, since it is made visible
        // here.
        if (adapter != null) {
            view.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

        if (titleList.size() <= 0) {
            if (statusView != null) {
                statusView.show();
            }
            //发送广播，删除该key对应的热词
            Intent intent = new Intent();
            intent.setAction("action_handle_remove_hot_search");
            intent.putExtra("key", type);
            LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(intent);
        }
    }
}

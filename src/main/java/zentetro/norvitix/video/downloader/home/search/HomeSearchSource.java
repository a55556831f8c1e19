/*
 * Hosts the search fragment in a full-size container added to a given root view, and swaps the
 * home pager out while search is open. Showing pauses the pager and banner, saves and zeroes the
 * root's bottom margin, hides the pager, adds a fresh fragment and posts a pause event. Hiding
 * restores the margin and pager, removes the fragment, resumes the pager and posts a play event.
 * The fragment field and the container's child count together tell whether search is visible.
 */
package zentetro.norvitix.video.downloader.home.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.common.unit.util.DebugLog;
import com.common.unit.util.EventBusUtils;
import com.player.PlayerEvents;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.home.FragmentSearch;

public class HomeSearchSource {

    private Context context;
    private ViewGroup rootView;
    private FragmentSearch searchFragment;
    private ViewGroup searchContainer;
    /**
     * Bottom margin of rootView captured at show time and written back at hide time.
     */
    private int savedBottomMargin;


    public HomeSearchSource(Context context, ViewGroup rootView) {
        // With a missing argument every field stays null, so show and hide return at once and
        // isSearchShowing reports false.
        if (context == null || rootView == null) {
            return;
        }
        RelativeLayout viewContainer = new RelativeLayout(context);
        viewContainer.setId(R.id.rlContainer);
        viewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.addView(viewContainer);
        this.searchContainer = viewContainer;
        this.rootView = rootView;
        this.context = context;
    }

    public void showSearchFragment(FragmentActivity activity, String defaultWord) {
        // Also stops if the container has left rootView, since the fragment add below targets it
        // by id.
        if (activity == null || activity.isFinishing() || rootView == null || rootView.findViewById(R.id.rlContainer) == null) {
            return;
        }
        try {
            // Pausing first keeps the pager and banner from running behind the search screen; a
            // failure only prints a trace.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).getHomeRoot().getHomePager().viewPause();
                ((MainActivity) activity).getHomeRoot().getHomePager().getMHeaderView().stopBannerScroll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // An already added fragment is taken down first so only one sits in the container.
            if (searchContainer.getChildCount() > 0 && searchFragment != null && searchFragment.isAdded()) {
                hideSearchFragment(activity);
            }
            DebugLog.d("mtest", "showSearchFragment  viewContainer: " + searchContainer + "  parent :" + searchContainer.getParent() + " vRoot: " + rootView);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
            if (params != null) {
                savedBottomMargin = params.bottomMargin;
                params.bottomMargin = 0;
            }
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).getHomeRoot().getHomePager().setVisibility(View.GONE);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // A new fragment is built on every show; a null default word becomes an empty string.
        this.searchFragment = FragmentSearch.newInstance(defaultWord == null ? "" : defaultWord);
        this.searchFragment.setFinishCallback(new FragmentSearch.FinishCallback() {

            @Override
            public void onFinish() {
                // Reuses hide, so closing from inside the fragment restores the pager, margin and
                // playback the same way as an outside call.
                hideSearchFragment(searchFragment.getActivity());
                try {
                    ((MainActivity) activity).getHomeRoot().getHomePager().requestFocus();
                } catch (Exception exception) {
                }
            }
        });

        // The cast sits inside try, so for an activity other than MainActivity the exception is
        // only printed and the fragment is still added.
        try {
            ((MainActivity) activity).getHomeRoot().getHomePager().setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // A state-loss commit lets the add proceed even after the activity has saved its state.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, searchFragment).commitAllowingStateLoss();
        EventBusUtils.post(new PlayerEvents.PlayStateEvent(PlayerEvents.PlayStateEvent.State.PAUSE));
        DebugLog.d("mtest", " showSearchFragment end viewContainer.getChildCount(): " + searchContainer.getChildCount());
    }

    public void hideSearchFragment(FragmentActivity activity) {
        if (rootView == null || rootView.findViewById(R.id.rlContainer) == null || activity == null || searchFragment == null) {
            return;
        }
        // With results on screen a hide call only clears them and keeps the fragment open, so a
        // second call is needed to close it.
        if (searchFragment.isResultShowing()) {
            searchFragment.clearResult();
            return;
        }
        try {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
            if (params != null) {
                params.bottomMargin = savedBottomMargin;
            }
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).getHomeRoot().getHomePager().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Blocking descendants stops the restored pager's children from taking focus; show set the
        // opposite mode.
        try {
            ((MainActivity) activity).getHomeRoot().getHomePager().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        activity.getSupportFragmentManager().beginTransaction().remove(searchFragment).commitAllowingStateLoss();
        searchContainer.removeAllViews();
        // Clearing the field makes isSearchShowing return false and lets the next show start from
        // a new fragment.
        searchFragment = null;
        try {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).getHomeRoot().getHomePager().viewResume();
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        EventBusUtils.post(new PlayerEvents.PlayStateEvent(PlayerEvents.PlayStateEvent.State.PLAY));
    }

    public boolean isSearchShowing() {
        if (searchContainer == null) {
            return false;
        }
        if (searchFragment == null) {
            return false;
        }
        return searchContainer.getChildCount() > 0;
    }

    public FragmentSearch getSearchFragment() {
        return searchFragment;
    }
}

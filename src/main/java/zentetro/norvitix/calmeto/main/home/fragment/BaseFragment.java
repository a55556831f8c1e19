/*
 * Provides one static check that a fragment is non-null, not detached, and still has both an
 * activity and a context.
 */
package zentetro.norvitix.calmeto.main.home.fragment;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public static boolean isFragmentUsable(Fragment fragment) {
        return fragment != null && !fragment.isDetached() && fragment.getActivity() != null && fragment.getContext() != null;
    }

}

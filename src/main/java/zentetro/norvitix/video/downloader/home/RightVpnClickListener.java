package zentetro.norvitix.video.downloader.home;

import android.view.View;

import zentetro.norvitix.video.downloader.MainActivity;

/** The small VPN icon of the collapsed home header: opens the VPN page. */
final class RightVpnClickListener implements View.OnClickListener {
    private final HomeHeaderView header;

    RightVpnClickListener(HomeHeaderView header) {
        this.header = header;
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing unless the header sits in MainActivity and that activity has a home
        // root.
        if (header.getContext() instanceof MainActivity) {
            HomeContainer root = ((MainActivity) header.getContext()).getHomeRoot();
            if (root != null) {
                // Same page as the expanded header's button, but with false as the second
                // argument.
                root.openVpn(true, false);
            }
        }
    }
}

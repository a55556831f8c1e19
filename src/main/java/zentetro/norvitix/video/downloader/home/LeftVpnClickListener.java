package zentetro.norvitix.video.downloader.home;

import android.view.View;

import zentetro.norvitix.video.downloader.MainActivity;

/** The VPN button of the expanded home header: opens the VPN page and connects. */
final class LeftVpnClickListener implements View.OnClickListener {
    private final HomeHeaderView header;

    LeftVpnClickListener(HomeHeaderView header) {
        this.header = header;
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing unless the header sits in MainActivity and that activity has a home
        // root.
        if (header.getContext() instanceof MainActivity) {
            HomeContainer root = ((MainActivity) header.getContext()).getHomeRoot();
            if (root != null) {
                // The second true also connects; the collapsed header's icon passes false here.
                root.openVpn(true, true);
            }
        }
    }
}

/*
 * Lists VPN servers from VpnLinkManager as adapter rows grouped into an auto row, a VIP section
 * and a free section. On first open a fetch starts only if the manager's cached list is empty. A
 * swipe or the refresh button always calls resetServerList. The manager's onServerListUpdated
 * callback then re-reads the list half a second later, rebuilds the rows and stops the spinner.
 * The listener is registered in onCreate and removed in onDestroy.
 */
package zentetro.norvitix.video.downloader.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.unit.util.EventBusUtils;
import com.download.corevpn.model.VpnInfo;
import com.valtavo.ping.VpnLinkManager;
import com.valtavo.ping.VpnStateListener;

import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.calmeto.main.start.BaseActivity;
import zentetro.norvitix.calmeto.main.start.serverlist.ServerItem;
import zentetro.norvitix.calmeto.main.start.serverlist.ServerListAdapter;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.utils.DottingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Server list screen. Tapping a row stores the server in VpnLinkManager, asks the main screen to
 * connect to it (VpnStartLinkEvent) and returns it through the result extras "vpn_server" and
 * "reset_auto_server". The list is re-read after each server refresh.
 */
public class ServerSelActivity extends BaseActivity implements VpnStateListener {
    /**
     * Replaced as a whole with the manager's list in onCreate and after each update; never edited
     * in place.
     */
    private List<VpnInfo> list = new ArrayList<>();
    private ServerListAdapter serverAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private VpnInfo currentItem;
    private boolean isLinked = false;
    private ImageView iv_btn_refresh;
    private ValueAnimator mConnectAnim;
    private ImageView iv_btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_sel);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The list may still be empty here, in which case the refresh(false) call below starts a
        // fetch.
        list = VpnLinkManager.getInstance().getServerList();
        recyclerView = findViewById(R.id.rv_server);
        swipeRefreshLayout = findViewById(R.id.layout_swipe_refresh);

        swipeRefreshLayout.setOnRefreshListener(() -> refresh(true));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        serverAdapter = new ServerListAdapter(this);
        serverAdapter.setServers(buildRows(list));
        serverAdapter.setSelectListener(new ServerListAdapter.ServerSelectListener() {
            @Override
            public void onServerSelected(VpnInfo serverItem, boolean isAuto) {
                // isAuto is passed through unchanged to both the event and the result extras.
                currentItem = serverItem;
                VpnLinkManager.getInstance().selectServer(currentItem);
                DottingUtil.onEventServer(ServerSelActivity.this, currentItem, "tvp_vpn_serverList_connect", null);
                isLinked = false;
                EventbusEvents.VpnStartLinkEvent event = new EventbusEvents.VpnStartLinkEvent();
                event.hVpnInfo = currentItem;
                event.isAutoMode = isAuto;
                EventBusUtils.post(event);
                Intent data = new Intent();
                data.putExtra("vpn_server", currentItem);
                data.putExtra("reset_auto_server", isAuto);
                setResult(RESULT_OK, data);
                // ConnectedResultActivity reads these same extras when it opened this screen with
                // request code 3.
                finish();
            }
        });
        recyclerView.setAdapter(serverAdapter);
        iv_btn_refresh = (ImageView) findViewById(R.id.iv_btn_refresh);
        iv_btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(true);
            }
        });
        // Needed for onServerListUpdated, which is the only way a fetch started here ends the
        // spinner.
        VpnLinkManager.getInstance().addListener(this);
        // false means show no spinner and fetch only when no servers are cached.
        refresh(false);

        DottingUtil.onEvent(ServerSelActivity.this, "tvp_vpn_serverList_show");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void refresh(boolean isRefresh) {
        // With isRefresh false and an empty list, getDataFromNet still turns the spinner on.
        swipeRefreshLayout.setRefreshing(isRefresh);
        if (list.isEmpty() || isRefresh)
            getDataFromNet();
    }

    private void getDataFromNet() {
        swipeRefreshLayout.setRefreshing(true);
        // The new list is not returned here; it arrives through onServerListUpdated.
        VpnLinkManager.getInstance().resetServerList();
    }

    private void delayRefreshFinish(final boolean result) {
        // The Handler is bound to the calling thread's looper; the call comes from
        // recyclerView.post, so it runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView == null) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                // Reads the list fresh from the manager rather than using anything passed in the
                // callback.
                list = VpnLinkManager.getInstance().getServerList();
                serverAdapter.setServers(buildRows(list));
                serverAdapter.notifyDataSetChanged();
            }
        }, 500);
    }

    /**
     * Rows for the adapter: the auto row (holding the server auto mode picks), then the VIP
     * servers under their banner, then the free servers under theirs.
     */
    private List<ServerItem> buildRows(List<VpnInfo> servers) {
        List<ServerItem> rows = new ArrayList<>();
        // An empty server list yields no rows at all, not even the auto row.
        if (servers.isEmpty()) {
            return rows;
        }
        ServerItem auto = new ServerItem();
        auto.viewType = 0;
        // The auto row is filled with whatever pickNextServer returns for these arguments.
        auto.server = VpnLinkManager.getInstance().pickNextServer(null, false);
        rows.add(auto);
        for (boolean vip : new boolean[]{true, false}) {
            ServerItem banner = new ServerItem();
            banner.viewType = 1;
            banner.title = getString(vip ? R.string.item_banner_highspeed : R.string.item_banner_normal);
            rows.add(banner);
            for (VpnInfo server : servers) {
                if (server.isVip == vip) {
                    ServerItem row = new ServerItem();
                    row.server = server;
                    rows.add(row);
                }
            }
            // A banner left as the last row has no servers under it and is removed. Example: if
            // every server is free, the rows are auto, the free banner and then the free servers.
            if (rows.get(rows.size() - 1) == banner) {
                rows.remove(banner);
            }
        }
        return rows;
    }

    @Override
    public void onServerListUpdated() {
        if (recyclerView != null) {
            // The callback may arrive off the UI thread, so the reload is posted to the view's
            // queue.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    delayRefreshFinish(false);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // mConnectAnim is cancelled and its listeners detached before the reference is dropped.
        if (mConnectAnim != null) {
            mConnectAnim.cancel();
            mConnectAnim.removeAllUpdateListeners();
            mConnectAnim = null;
        }
        VpnLinkManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDisconnected(VpnInfo server, boolean notConnected) {

    }

    @Override
    public void onConnectStart() {

    }

    @Override
    public void onError(int errorType, String msg) {
    }

    @Override
    public long onPreConnected(VpnInfo serverItem) {
        return 0;
    }

    @Override
    public void onAuth(Intent intent) {

    }

    @Override
    public void onConnecting(VpnInfo serverItem) {

    }

    @Override
    public void onConnected(VpnInfo serverItem) {

    }

}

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

import com.norvitix.corevpn.model.ServerItem;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.adapter.ServerAdapter;
import zentetro.norvitix.video.downloader.link.ILinkStateNotify;
import zentetro.norvitix.video.downloader.link.VpnLinkManager;
import zentetro.norvitix.video.downloader.utils.DottingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Server list screen. Tapping a row stores the server in VpnLinkManager and returns it through the
 * result extras "vpn_server" and "reset_auto_server". The list is re-read after each server
 * refresh.
 */
public class ServerSelActivity extends BaseActivity implements ILinkStateNotify {
    private List<ServerItem> list = new ArrayList<>();
    private ServerAdapter serverAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ServerItem currentItem;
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
        list = VpnLinkManager.getInstance().getServersList();
        recyclerView = findViewById(R.id.rv_server);
        swipeRefreshLayout = findViewById(R.id.layout_swipe_refresh);

        // A pull to refresh always fetches from the network, just as the refresh button does.
        swipeRefreshLayout.setOnRefreshListener(() -> refresh(true));

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        serverAdapter = new ServerAdapter(this, list);
        serverAdapter.setItemClickListener(new ServerAdapter.OnItemClickListener() {
            @Override
            public void onClick(ServerItem serverItem, boolean isAuto) {
                currentItem = serverItem;
                VpnLinkManager.getInstance().setServerInfo(currentItem);
                DottingUtil.onEventServer(ServerSelActivity.this, currentItem, "tvp_vpn_serverList_connect", null);
                isLinked = false;
                Intent data = new Intent();
                data.putExtra("vpn_server", currentItem);
                // isAuto tells the caller whether automatic server choice should be reset.
                data.putExtra("reset_auto_server", isAuto);
                setResult(RESULT_OK, data);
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
        VpnLinkManager.getInstance().addVpnListener(this);
        // On first open, the network is hit only when the cached list is empty.
        refresh(false);

        DottingUtil.onEvent(ServerSelActivity.this, "tvp_vpn_serverList_show");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void refresh(boolean isRefresh) {
        swipeRefreshLayout.setRefreshing(isRefresh);
        // Without a fetch, the spinner stays as set on the line above. With isRefresh false, no
        // refresh callback will arrive to clear it.
        if (list.isEmpty() || isRefresh)
            getDataFromNet();
    }

    private void getDataFromNet() {
        swipeRefreshLayout.setRefreshing(true);
        VpnLinkManager.getInstance().refreshServerListByUser();
    }

    private void delayRefreshFinish(final boolean result) {
        // The 500 ms delay keeps the spinner visible briefly. The null check guards against
        // running after the views are gone. The list reference is swapped so that later isEmpty
        // checks see the new data.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView == null) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                list = VpnLinkManager.getInstance().getServersList();
                serverAdapter.setServerList(list);
                serverAdapter.notifyDataSetChanged();
            }
        }, 500);
    }

    @Override
    public void onServerPrepared() {
        if (recyclerView != null) {
            // The refresh callback may come off the UI thread, so the work is moved onto the
            // view's thread before the delayed update.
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
        if (mConnectAnim != null) {
            mConnectAnim.cancel();
            mConnectAnim.removeAllUpdateListeners();
            mConnectAnim = null;
        }
        VpnLinkManager.getInstance().removeVpnListener(this);
        super.onDestroy();
    }

    @Override
    public void onDisconnected(ServerItem currentSaver) {

    }

    @Override
    public void onReconnect() {

    }

    @Override
    public void onUIConnecting() {

    }

    @Override
    public void onError(int errorType, String msg) {
    }

    @Override
    public void onGetServer() {

    }

    @Override
    public long onPreConnected(ServerItem serverItem) {
        return 0;
    }

    @Override
    public boolean tryNextPort(int errorType, String ipAddress) {
        return false;
    }

    @Override
    public void onAuth(Intent intent) {

    }

    @Override
    public void onConnecting(ServerItem serverItem) {

    }

    @Override
    public void onConnected(ServerItem serverItem) {

    }

    @Override
    public boolean tryNextServer(ServerItem currentServer) {
        return false;
    }

}

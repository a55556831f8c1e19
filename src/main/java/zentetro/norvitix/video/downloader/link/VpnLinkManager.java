/*
 * Keeps one shared VPN connection manager that gets a server list, pings it into a sorted list of
 * usable servers, picks one and asks the VPN agent to connect, passing the agent's callbacks on to
 * registered ILinkStateNotify listeners. startConnect chooses a path: fetch the list if it is over
 * 10 minutes old or empty, ping again if the last ping is over 30 s old or no valid server exists,
 * or connect at once. A successful fetch starts a ping, and a successful ping marks the servers
 * prepared and runs any waiting connect. A 40 s watchdog on the main-thread handler ends each
 * attempt. Agent reconnect requests move to the next server after 2 s, but only while that window
 * is still open.
 */
package zentetro.norvitix.video.downloader.link;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvitix.corevpn.StatUtils;
import com.norvitix.corevpn.VpnAgent;
import com.norvitix.corevpn.VpnListener;
import com.norvitix.corevpn.model.ServerItem;

import zentetro.norvitix.lib.util.BLog;
import zentetro.norvitix.video.downloader.App;
import zentetro.norvitix.video.downloader.http.BaseHttp;
import zentetro.norvitix.video.downloader.link.serverlist.PingAsyncTask;
import zentetro.norvitix.video.downloader.link.serverlist.ServerlistGet;
import zentetro.norvitix.video.downloader.utils.DottingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VpnLinkManager implements IGetServerListRes, IPingServerListRes {

    /**
     * Values for mLinkState; 0 means no link event yet, and disConnect treats 0 the same as
     * disconnected.
     */
    private static int STATE_CONNECTING = 1;
    private static int STATE_CONNECT_PRE_CONNECTED = 2;
    private static int STATE_CONNECT_CONNECTED = 3;
    private static int STATE_CONNECT_DISCONNECTED = 4;

    /**
     * Values for mServerState; 0 means no fetch has started. startConnect treats 1 and 2 as still
     * in progress and waits for them.
     */
    private static int STATE_SERVER_GET = 1;
    private static int STATE_SERVER_PING = 2;
    private static int STATE_SERVER_PREPARED = 3;
    private static int STATE_SERVER_FAILED = 4;

    /**
     * volatile so that the double-checked locking in getInstance only ever hands out a fully built
     * instance.
     */
    private static volatile VpnLinkManager mInstance;

    private Context mContext = App.getContext();         // Context
    /**
     * Bound to the main looper, so the watchdog, the delayed reconnect and the delayed success
     * stats all run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    // Server
    private List<ServerItem> mAllServers = new ArrayList<>();                  // 服务器
    /**
     * Ping-sorted servers used for connecting; onPingSuccess swaps in the list it receives rather
     * than copying into this one.
     */
    private List<ServerItem> mValidServers = new ArrayList<>();
    private ServerItem selectedServer = null;                   // 用户选中的服务器
    /**
     * While true, each non-empty ping result resets selectedServer to the first eligible server.
     */
    private boolean mAutoMode = true;

    // Server获取和ping服务器列表
    private ServerlistGet mServerListGet = new ServerlistGet(this);      // 获取服务器列表
    /**
     * A new task is made for each ping run, unless the current one still reports isRunning.
     */
    private PingAsyncTask mPingAsyncTask = null;  // 服务器Ping
    private int mServerState = 0;                 // 服务器状态

    private int mLinkState = 0;                   // Link状态
    /**
     * Set when a connect has to wait for a list fetch or a ping; onPingSuccess turns it into a
     * real connect, and isConnecting also reports it.
     */
    private boolean mPendingConnect = false;      // 是否在等待连接的状态

    /**
     * Guarded by its own monitor; every dispatch loops over a snapshot from collectVpnListeners,
     * so listeners may add or remove themselves during a callback.
     */
    private final List<ILinkStateNotify> mListeners = new ArrayList<>();

    /**
     * Starts at 0, so the first cache check sees a huge age and fetches the list.
     */
    private static long lastServerlistTime = 0L;

    /**
     * 0 makes isPingTimeout true; clearLastPingTime resets it to 0.
     */
    private static long lastPingTime = 0l;

    /**
     * -1 means no attempt is running; startConnect sets it, and connect, disconnect, error and
     * user disconnect clear it.
     */
    private static long lastStartConnectTime = -1l;

    /**
     * When connectImpl last asked the agent to connect; the basis for the connect durations sent
     * in stats, -1 before the first call.
     */
    private static long lastConnectImplTime = -1l;

    /**
     * Watchdog delay in milliseconds; isConnectTimeout also allows retries only up to one second
     * before it.
     */
    private static int connectTimeout = 40000;

    /**
     * Double-checked locking: the unlocked read skips the monitor once the instance exists.
     */
    public static VpnLinkManager getInstance() {
        if (mInstance == null) {
            synchronized (VpnLinkManager.class) {
                if (mInstance == null) {
                    mInstance = new VpnLinkManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * VpnLinkManager
     */
    public VpnLinkManager() {
        // 监听VPN状态
        VpnAgent.getInstance(mContext).setVpnListener(new VpnListener() {

            // Passes the agent's intent to every listener without touching the link state.
            @Override
            public void onAuth(Intent intent) {
                BLog.d("vpnLink", "onAuth");
                final Object[] listeners = collectVpnListeners();
                if (listeners != null) {
                    for (Object listener : listeners) {
                        ((ILinkStateNotify) listener).onAuth(intent);
                    }
                }
            }

            @Override
            public void onConnecting(ServerItem serverItem) {
                BLog.d("vpnLink", "onConnecting");
                mLinkState = STATE_CONNECTING;
                final Object[] listeners = collectVpnListeners();
                if (listeners != null) {
                    for (Object listener : listeners) {
                        ((ILinkStateNotify) listener).onConnecting(serverItem);
                    }
                }
            }

            // Returns the largest delay any listener asks for; with answers of 500 and 1200 the
            // agent gets 1200, and with no listeners it gets 0.
            @Override
            public long onPreConnected(ServerItem serverItem) {
                BLog.d("vpnLink", "onPreConnected");
                mLinkState = STATE_CONNECT_PRE_CONNECTED;
                long delay = 0;
                final Object[] listeners = collectVpnListeners();
                if (listeners != null) {
                    for (Object listener : listeners) {
                        long rawDelay = ((ILinkStateNotify) listener).onPreConnected(serverItem);
                        if (rawDelay > delay) {
                            delay = rawDelay;
                        }
                    }
                }
                return delay;
            }

            // Cancels the watchdog and clears the start time, so any later reconnect request
            // counts as timed out.
            @Override
            public void onConnected(final ServerItem serverItem) {
                BLog.d("vpnLink", "onConnected");
                mHandler.removeCallbacks(timeoutRunnable);
                lastStartConnectTime = -1;
                notifyUIConnected(serverItem);
            }

            // onReallyConnected sends the success stats and always returns 0.
            @Override
            public long onConnectedStat(final ServerItem serverItem) {
                return onReallyConnected(serverItem);
            }

            @Override
            public void onDisconnected(final ServerItem serverItem) {
                BLog.d("vpnLink", "onDisconnected");
                lastStartConnectTime = -1;
                mLinkState = STATE_CONNECT_DISCONNECTED;
                final Object[] listeners = collectVpnListeners();
                if (listeners != null) {
                    for (Object listener : listeners) {
                        ((ILinkStateNotify) listener).onDisconnected(serverItem);
                    }
                }
            }

            // The watchdog stays posted here, so it still fires later and finds the state
            // disconnected.
            @Override
            public void onError(int errorCode, String errMsg) {
                BLog.d("vpnLink", "onError");
                lastStartConnectTime = -1;
                mLinkState = STATE_CONNECT_DISCONNECTED;
                final Object[] listeners = collectVpnListeners();
                if (listeners != null) {
                    for (Object listener : listeners) {
                        ((ILinkStateNotify) listener).onError(errorCode, errMsg);
                    }
                }
            }

            // Both always answer false; moving to another server happens through onReconnect and
            // delayReconnectRunnable instead.
            @Override
            public boolean tryNextServer(final ServerItem serverItem) {
                return false;
            }

            @Override
            public boolean tryNextPort(int port, final String protocol) {
                return false;
            }

            // Reports a failure for the selected server, timed from the last connectImpl call (0
            // if there was none, never negative), then returns whether reConnect scheduled a
            // retry.
            @Override
            public boolean onReconnect() {
                BLog.d("vpnLink", "onReconnect begin");
                boolean res = false;
                if (selectedServer != null) {
                    long connectEndTime = System.currentTimeMillis();
                    long connectTime = 0l;
                    if (lastConnectImplTime != -1l) {
                        connectTime = connectEndTime - lastConnectImplTime;
                        if(connectTime < 0) {
                            connectTime = 0l;
                        }
                    }
                    //统计连接失败
                    BaseHttp.statServerLinkStat(mContext, selectedServer.host, (int)connectTime, StatUtils.VPN_STATUS_FAIL, selectedServer.delay);
                }
                res = reConnect();
                return res;
            }
        });
    }

    /**
     * 添加监听
     *
     * @param listener 监听器
     */
    public void addVpnListener(ILinkStateNotify listener) {
        // null and duplicate listeners are ignored.
        if (listener != null) {
            synchronized (mListeners) {
                if (!mListeners.contains(listener)) {
                    mListeners.add(listener);
                }
            }
        }
    }

    /**
     * 移除监听
     *
     * @param listener 监听器
     */
    public void removeVpnListener(ILinkStateNotify listener) {
        if (listener == null) {
            return;
        }
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * 是否已连接
     */
    public boolean isConnected() {
        // Also becomes true when the watchdog finds the link stuck in the pre-connected state.
        return (mLinkState == STATE_CONNECT_CONNECTED);
    }

    /**
     * 加速中
     */
    public boolean isConnecting() {
        return (mLinkState == STATE_CONNECTING || mPendingConnect);
    }

    /**
     * 选择服务器
     */
    public void setServerInfo(ServerItem serverInfo) {
        // Does nothing for null or while no valid server exists; a server not in the valid list is
        // replaced by the first valid one.
        if(serverInfo != null && !mValidServers.isEmpty()) {
            if (isValidServer(serverInfo)) {
                selectedServer = serverInfo;
            } else {
                selectedServer = mValidServers.get(0);
            }
        }

    }

    /**
     * 是否是已存在的服务器
     */
    public boolean isValidServer(ServerItem serverInfo) {
        // Matches on host and port rather than identity, so an equal server from an older list
        // still counts.
        boolean res = false;
        if (mValidServers.isEmpty()) {
            return false;
        }
        for (ServerItem item : mValidServers) {
            if (TextUtils.equals(item.host, serverInfo.host) && item.port == serverInfo.port) {
                res = true;
            }
        }
        return res;
    }

    /**
     * getCurServerItem()
     */
    public ServerItem getCurServerItem() {
        // Falls back to the first valid server and keeps it as the selection.
        if (mValidServers.isEmpty()) {
            return null;
        }
        if (!isValidServer(selectedServer)) {
            this.selectedServer = mValidServers.get(0);
        }
        return this.selectedServer;
    }

    /**
     * getNextServer()
     */
    public ServerItem getNextServer(ServerItem cur) {

        // Returns null only when the valid list is empty.
        if (mValidServers == null || mValidServers.size() <= 0) {
            return null;
        }

        // start right after the current server, or from the beginning if it is not in the list
        int start = 0;
        if (cur != null) {
            for (int i = 0; i < mValidServers.size(); i++) {
                ServerItem item = mValidServers.get(i);
                if (TextUtils.equals(item.host, cur.host) && item.port == cur.port) {
                    start = i + 1;
                    break;
                }
            }
        }

        // Example with [A load_sort 0, B 5, C 0]: cur A gives start 1 and returns B. cur B gives
        // start 2; C is skipped, the loop ends with index still 2, and C is returned.
        int index = start;
        for (int i = start; i < mValidServers.size(); i++) {
            ServerItem item = mValidServers.get(i);
            if (item.load_sort != 0) {
                index = i;
                break;
            } else {
                BLog.d("vpnLink", "auto connect ignore server %s because load_sort == 0", item.host);
            }
        }

        // Happens only when cur was the last entry, so the search wraps to index 0 without
        // checking its load_sort.
        if (index >= mValidServers.size()) {
            index = 0;
        }
        return mValidServers.get(index);
    }

    /**
     * 获取服务器列表
     */
    public List<ServerItem> getServersList() {
        // Returns the live list; after a new ping the field points to another list, so callers
        // must call again.
        return mValidServers;
    }

    /**
     * 获取选中的服务器的索引
     */
    public int getSelServerIndex() {
        // Uses indexOf, which goes by equals rather than the host and port match in isValidServer.
        int index = -1;
        if(selectedServer != null && !mValidServers.isEmpty()) {
            index = mValidServers.indexOf(selectedServer);
        }
        return (index != -1) ? index : -1;
    }

    /**
     * 开启连接
     */
    public void startConnect(ServerItem serverInfo, boolean autoMode) {
        BLog.d("vpnLink", "startConnect");
        // Restarts the watchdog for every attempt and tells listeners the UI is connecting before
        // any server decision.
        mHandler.removeCallbacks(timeoutRunnable);
        mHandler.postDelayed(timeoutRunnable, connectTimeout);
        lastStartConnectTime = System.currentTimeMillis();

        final Object[] listeners = collectVpnListeners();
        if (listeners != null) {
            for (Object listener : listeners) {
                ((ILinkStateNotify) listener).onUIConnecting();
            }
        }

        // A valid explicit server connects at once and skips every cache check. An invalid one
        // falls through to the default path and leaves mAutoMode as it was.
        if (serverInfo != null) {
            // 连接自定义服务器
            if (isValidServer(serverInfo)) {
                selectedServer = serverInfo;
                this.mAutoMode = autoMode;
                BLog.d("vpnLink", "startConnect");
                connectImpl(false);
                return;
            } else {
                BLog.d("vpnLink", "isInValidServer");
            }
        } else {
            BLog.d("vpnLink", "mAutoMode == true");
            // 连接默认服务器
            mAutoMode = true;
        }

        // 连接默认服务器
        if (mServerState > 0 && mServerState < STATE_SERVER_PREPARED) {
            // A fetch or ping is running; its onPingSuccess will connect. Prepared and failed
            // states fall through and check the caches.
            mPendingConnect = true;  // 等待服务器Ping完成，再自动连接
            return;
        }

        BLog.d("vpnLink", "连接之前判断缓存是否超时");
        // Clearing the ping time makes any later check see the ping as stale too, even if the
        // fetch fails.
        if (isCacheServersTimeout(App.getContext()) || mAllServers.isEmpty()) {
            // 超时，再次获取服务器列表
            BLog.d("vpnLink", "服务器列表超时，重新获取");
            clearLastPingTime();
            mPendingConnect = true;
            mServerState = STATE_SERVER_GET;
            mServerListGet.getDataFromNet();
        } else {
            // Example: a ping 20 s ago with valid servers connects directly; one 31 s ago pings
            // again first.
            if (isPingTimeout() || mValidServers.isEmpty()) {
                BLog.d("vpnLink", "ping列表超时，重新获取");
                mPendingConnect = true;
                pingServers(mAllServers);
            } else {
                BLog.d("vpnLink", "缓存未超时，直接连接");
                connectImpl(false);
            }
        }
    }

    /**
     * 停止加速
     */
    public void disConnect() {
        // Cancels any waiting connect, the watchdog and a queued retry. If no link is active,
        // listeners get onDisconnected(null) directly and the agent is not called.
        BLog.d("vpnLink", "user disConnect()");
        mPendingConnect = false;
        lastStartConnectTime = -1;
        mHandler.removeCallbacks(timeoutRunnable);
        mHandler.removeCallbacks(delayReconnectRunnable);
        if (mLinkState == 0 || mLinkState == STATE_CONNECT_DISCONNECTED) {
            final Object[] listeners = collectVpnListeners();
            if (listeners != null) {
                for (Object listener : listeners) {
                    ((ILinkStateNotify) listener).onDisconnected(null);
                }
            }
        } else {
            VpnAgent.getInstance(mContext).disconnect();
        }
    }

    /**
     * 刷新服务器
     */
    public void refreshServerListByUser() {
        // The valid list is emptied at once, so getServersList returns nothing until the next ping
        // succeeds; no connect follows unless one was already waiting.
        mServerState = STATE_SERVER_GET;
        mValidServers.clear();
        if (isCacheServersTimeout(mContext) || mAllServers.isEmpty()) {
            mAllServers.clear();
            mServerListGet.getDataFromNet();
        } else {
            pingServers(mAllServers);
        }
    }

    /**
     * Runs 2 s after reConnect and moves the selection to the next server after the current one.
     */
    private Runnable delayReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            connectImpl(true);
        }
    };

    /**
     * Watchdog: a connected link is left alone, a link stuck in pre-connected is reported as
     * connected, and anything else is disconnected.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mLinkState == STATE_CONNECT_CONNECTED) {
                mHandler.removeCallbacks(timeoutRunnable);
            } else if (mLinkState == STATE_CONNECT_PRE_CONNECTED) {
                notifyUIConnected(selectedServer);
            } else {
                disConnect();
            }
            mHandler.removeCallbacks(timeoutRunnable);
        }
    };

    /**
     * Example: 10 s after startConnect a retry is posted for 2 s later; at 39.5 s, or with no
     * valid servers, it returns false.
     */
    private boolean reConnect() {
        boolean res = false;
        if (mValidServers.isEmpty() || isConnectTimeout()) {
            // 超时，断开连接
            BLog.d("vpnLink", "onReconnect false");
            res = false;
        } else {
            mHandler.removeCallbacks(delayReconnectRunnable);
            mHandler.postDelayed(delayReconnectRunnable, 2000);
            BLog.d("vpnLink", "onReconnect true");
            res = true;
        }
        return res;
    }

    /**
     * Clears the waiting flag first. With no valid servers it shows the toast and still goes on.
     */
    private void connectImpl(boolean continueConnect) {
        mPendingConnect = false;
        if (mValidServers.isEmpty()) {
            Toast.makeText(mContext, "no server found, please try again", Toast.LENGTH_LONG).show();
        }

        // A fresh attempt uses the selection, or the first eligible server without storing it; a
        // retry advances selectedServer.
        if (!continueConnect) {
            if (selectedServer != null) {
                VpnAgent.getInstance(mContext).setSelectedServer(selectedServer);
            } else {
                VpnAgent.getInstance(mContext).setSelectedServer(getNextServer(null));
            }
        } else {
            selectedServer = getNextServer(selectedServer);
            BLog.d("vpnLink", "reconnect next server %s", selectedServer.host);
            VpnAgent.getInstance(mContext).setSelectedServer(selectedServer);
        }
        lastConnectImplTime = System.currentTimeMillis();
        // The start stat is sent only when the agent accepts the connect request.
        if(VpnAgent.getInstance(mContext).connect(false)) {
            BaseHttp.statServerLinkStat(mContext, selectedServer.host, 0, StatUtils.VPN_STATUS_START, selectedServer.delay);
        }
    }

    private void notifyUIConnected(ServerItem serverItem) {
        mLinkState = STATE_CONNECT_CONNECTED;
        final Object[] listeners = collectVpnListeners();
        if (listeners != null) {
            for (Object listener : listeners) {
                ((ILinkStateNotify) listener).onConnected(serverItem);
            }
        }
    }

    /**
     * Example: connect requested at t and confirmed at t+3200 ms gives seg_times 3200. The server
     * stat goes out now, and the user stat and event go out 2 s later.
     */
    private long onReallyConnected(final ServerItem serverItem) {
        long seg_times = System.currentTimeMillis() - lastConnectImplTime;
        if(lastConnectImplTime == -1) {
            seg_times = 0l;
        }
        if(seg_times < 0) {
            seg_times = 0l;
        }
        final long segTimes = seg_times;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseHttp.statUserLinkStat(mContext, StatUtils.VPN_STATUS_SUC, 0);
                final Map<String, String> datas = new HashMap<>();
                datas.put("seg_times", "" + segTimes);
                DottingUtil.onEvent(mContext, "tvp_vpn_connect_success", datas);
            };
        }, 2000);

        BaseHttp.statServerLinkStat(mContext, serverItem.host, (int)seg_times, StatUtils.VPN_STATUS_SUC, serverItem.delay);
        return 0;
    }

    @Override
    public void onGetServerListSuccess(List<ServerItem> serverItems) {
        // Results are ignored unless a fetch is the current step.
        if (mServerState == STATE_SERVER_GET) {
            BLog.d("vpnLink", "getDataFromNet onGetServerListSuccess");
            lastServerlistTime = System.currentTimeMillis();
            mAllServers = serverItems;
            pingServers(mAllServers);
        }
    }

    @Override
    public void onGetServerListError() {
        // Every listener hears that the servers are prepared, and also onDisconnected(null) if a
        // connect was waiting. The flag is cleared only after the loop, so all listeners see the
        // same value.
        mServerState = STATE_SERVER_FAILED;
        BLog.d("vpnLink", "getDataFromNet onGetServerListError");
        final Object[] listeners = collectVpnListeners();
        if (listeners != null) {
            for (Object listener : listeners) {
                ((ILinkStateNotify) listener).onServerPrepared();
                if (mPendingConnect) {
                    ((ILinkStateNotify) listener).onDisconnected(null);
                }
            }
        }
        mPendingConnect = false;
    }

    @Override
    public void onPingSuccess(List<ServerItem> sortedServers) {
        setLastPingTime();
        BLog.d("vpnLink", "ping onPingSuccess");
        if (!sortedServers.isEmpty()) {
            // An empty ping result keeps the previous valid list. Listeners are still
            // told the servers are prepared, and a pending connect still goes ahead.
            mValidServers = sortedServers;
            // Auto mode, or no selection at all, picks the first eligible server again.
            if (mAutoMode || selectedServer == null) {
                selectedServer = getNextServer(null);
            }
        }
        mServerState = STATE_SERVER_PREPARED;
        final Object[] listeners = collectVpnListeners();
        if (listeners != null) {
            for (Object listener : listeners) {
                ((ILinkStateNotify) listener).onServerPrepared();
            }
        }
        if (mPendingConnect) {
            connectImpl(false);
        }
    }

    @Override
    public void onPingError() {
        BLog.d("vpnLink", "ping onPingError");
        // Leaves lastPingTime unchanged, so the next startConnect pings again. A waiting connect
        // is dropped, and listeners only get onServerPrepared.
        mServerState = STATE_SERVER_FAILED;
        mPendingConnect = false;
        final Object[] listeners = collectVpnListeners();
        if (listeners != null) {
            for (Object listener : listeners) {
                ((ILinkStateNotify) listener).onServerPrepared();
            }
        }
    }

    private void pingServers(final List<ServerItem> list) {
        // Set even when the early return below keeps the running task; that task's result is then
        // delivered and this list is not used.
        mServerState = STATE_SERVER_PING;

        if (mPingAsyncTask != null && mPingAsyncTask.isRunning) {
            return;
        }
        mPingAsyncTask = null;
        mPingAsyncTask = new PingAsyncTask(this);
        if (!mPingAsyncTask.isRunning) {
            // The list must be handed over before execute starts the ping.
            mPingAsyncTask.setServers(list);
            mPingAsyncTask.execute();
        }
    }

    private void setLastPingTime() {
        lastPingTime = System.currentTimeMillis();
    }

    private boolean isPingTimeout() {
        long curr = System.currentTimeMillis();
        // A ping result stays fresh for 30 s.
        return (curr - lastPingTime > 30000);
    }

    private void clearLastPingTime() {
        lastPingTime = 0l;
    }

    private boolean isCacheServersTimeout(final Context context) {
        long curr = System.currentTimeMillis();
        long k = curr - lastServerlistTime;
        // Over 10 minutes old, or a negative age from a clock set back, counts as stale.
        return k > 600000 || k < 0/*10min*/ ;
    }

    private boolean isConnectTimeout() {
        long curr = System.currentTimeMillis();
        if (lastStartConnectTime == -1) {
            return true;
        } else {
            long k = curr - lastStartConnectTime;
            // connectTimeout is in milliseconds, so with 40000 the limit is 39,000 ms, one second
            // before the watchdog fires. A negative difference (clock moved back) also counts as
            // timed out. No start time (-1) is always a timeout, so reConnect gives up once a
            // connect ended or was cancelled.
            return k > connectTimeout - 1000L || k < 0;
        }
    }

    private Object[] collectVpnListeners() {
        synchronized (mListeners) {
            final int size = mListeners.size();
            // Returns null instead of an empty array, which is why each dispatch checks for null.
            return (size > 0) ? mListeners.toArray() : null;
        }
    }

    public boolean isAutoMode() {
        return mAutoMode;
    }

}

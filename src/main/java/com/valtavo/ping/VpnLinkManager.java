/*
 * Drives the app's VPN link. It loads a server list through ServerListLoader, pings it with
 * PingAsyncTask, picks a server and asks GeoLocator to connect, then passes the engine's callbacks
 * on to registered VpnStateListeners. Results come back through
 * onServerListLoaded/onServerListError and onPingSuccess/onPingError. Meanwhile pendingConnect
 * carries a connect request across the fetch, so connectServer runs once pinging finishes. A
 * main-thread Handler holds three timers: a 40-second connect timeout, a 2-second retry on the
 * next server of the same VIP group, and a disconnect when VIP time runs out.
 */
package com.valtavo.ping;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.common.unit.AppStateChecker;
import com.common.unit.report.StatReport.ReportEvent.SegBean;
import com.download.corevpn.GeoLocator;
import com.download.corevpn.model.VpnInfo;
import com.download.corevpn.VpnListener;
import com.valtavo.ping.task.PingAsyncTask;
import com.valtavo.ping.task.ServerListLoader;

import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.calmeto.main.account.vip.VipInfoManager;
import zentetro.norvitix.calmeto.main.adconfigtomato.AdConfigManager;
import us.zaltemex.common.app.AppContextHolder;
import zentetro.norvitix.video.downloader.AnalyticsProxy;

import co.calmeto.lib.ad.showlimit.AdLog;

import java.util.ArrayList;
import java.util.List;

public class VpnLinkManager implements ServerListCallback, PingCallback {

    private static final String TAG = "vpnLink";

    /**
     * Values for connectState, where 0 means no engine callback has arrived yet. Only
     * STATE_CONNECTED counts for isConnected and scheduleVipExpire.
     */
    private static int STATE_CONNECTING = 1;
    private static int STATE_PRE_CONNECTED = 2;
    private static int STATE_CONNECTED = 3;
    private static int STATE_DISCONNECTED = 4;

    /**
     * Values for fetchState, where 0 means no fetch has run. startConnect treats 1 and 2 as a
     * fetch in progress and queues the connect instead of starting another fetch.
     */
    private static int FETCH_REQUESTING = 1;
    private static int FETCH_PINGING = 2;
    private static int FETCH_PING_DONE = 3;
    private static int FETCH_FAILED = 4;

    /**
     * Both timestamps start at 0, so the first check after launch always finds the list and the
     * ping results expired.
     */
    private static long lastServerListTimeMillis = 0; // 服务器列表在10min以内则不去获取
    private static long lastPingTimeMillis = 0; // 30S以内不ping

    // 开始连接服务器的时间
    private static long connectStartTimeMillis = -1;
    /**
     * Set by connectServer on each attempt; the success and retry stats measure elapsed time from
     * it. Its neighbour connectStartTimeMillis uses -1 for "no attempt timing", which
     * isConnectTimedOut treats as timed out.
     */
    private static long lastReconnectTimeMillis = -1;
    // 连接超时时间
    private static int connectTimeout = 40 * 1000;

    private Context mContext = AppStateChecker.getApplication();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    // 缓存的服务器列表,从网络获取
    private List<VpnInfo> cachedServers = new ArrayList<>();
    // 返回给外部UI的serverList
    private List<VpnInfo> serverList = new ArrayList<>();

    private VpnInfo currentServer = null; // 当前选择的服务器
    /**
     * When true, a finished ping pass replaces currentServer with pickNextServer's choice.
     * startConnect forces it on whenever it has to pick a server itself.
     */
    private boolean autoMode = true;

    /**
     * The loader reports back to this object through the ServerListCallback methods.
     */
    private ServerListLoader serverListFetcher = new ServerListLoader(this);
    /**
     * Replaced by startPing for each pass, unless the previous task still reports isRunning.
     */
    private PingAsyncTask pingTask = null;
    private int fetchState = 0; // 获取服务器列表进度
    private int connectState = 0;
    private long connectedTimeMillis = -1; // 连接成功的时间
    /**
     * Set in onPaused to the time since connectedTimeMillis, and zeroed when a new connection
     * succeeds.
     */
    private long connectedDurationMillis = 0; // 这次连接的时间长短
    private boolean skipNextConnect = false; // 为true时下次连接跳过一次VIP服务器校验
    /**
     * Set by the main screen while it switches servers: the disconnect it causes is followed by a
     * connect to the new server, and startConnect clears it.
     */
    private boolean switching = false;

    /**
     * Volatile so the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile VpnLinkManager instance;

    /**
     * Guarded by its own lock; callbacks iterate over a copy from getListenerSnapshot.
     */
    private final List<VpnStateListener> mListeners = new ArrayList<VpnStateListener>(); // 状态回调


    /**
     * The unlocked null check keeps later calls lock-free, and the second check inside the lock
     * stops two threads from each building an instance.
     */
    public static VpnLinkManager getInstance() {
        if (instance == null) {
            synchronized (VpnLinkManager.class) {
                if (instance == null) {
                    instance = new VpnLinkManager();
                }
            }
        }
        return instance;
    }

    /**
     * The engine listener below is the only place connectState becomes connecting, pre-connected
     * or disconnected; notifyConnected is what sets it to connected.
     */
    public VpnLinkManager() {
        // 连接服务器的回调
        GeoLocator.getInstance(mContext).setListener(new VpnListener() {
            @Override
            public void onError(int errcode, String msg) {
                AdLog.d(TAG, "onError");
                // Clearing the start time makes any later retry request fail isConnectTimedOut.
                connectStartTimeMillis = -1;
                connectState = STATE_DISCONNECTED;
                // Listeners are called from a copy, so a listener may add or remove listeners
                // during the callback.
                Object[] listeners = getListenerSnapshot();
                if (listeners != null) {
                    for (Object clob : listeners) {
                        VpnStateListener vl = (VpnStateListener) clob;
                        vl.onError(errcode, msg);
                    }
                }
            }

            @Override
            public void handleIntent(Intent intent) {
                AdLog.d(TAG, "onAuth");
                Object[] listeners = getListenerSnapshot();
                if (listeners != null) {
                    for (Object clob : listeners) {
                        VpnStateListener vl = (VpnStateListener) clob;
                        vl.onAuth(intent);
                    }
                }
            }

            @Override
            public void onStarted(VpnInfo server) {
                AdLog.d(TAG, "onConnecting");
                connectState = STATE_CONNECTING;
                Object[] listeners = getListenerSnapshot();
                if (listeners != null) {
                    for (Object clob : listeners) {
                        VpnStateListener vl = (VpnStateListener) clob;
                        vl.onConnecting(server);
                    }
                }
            }

            @Override
            public long getBytesIn(VpnInfo server) {
                // 预连接回调，返回监听者给出的最大值
                AdLog.d(TAG, "onPreConnected");
                // Example: listeners returning 0 and 1500 give 1500. With no listeners, or only
                // negative results, the engine gets 0.
                connectState = STATE_PRE_CONNECTED;
                Object[] listeners = getListenerSnapshot();
                long res = 0;
                if (listeners != null) {
                    for (Object clob : listeners) {
                        VpnStateListener vl = (VpnStateListener) clob;
                        long r = vl.onPreConnected(server);
                        if (r > res) {
                            res = r;
                        }
                    }
                }
                return res;
            }

            @Override
            public void onStopped(VpnInfo server) {
                // 连接成功
                AdLog.d(TAG, "onConnected");
                // This callback is where the link counts as established. Cancelling the timeout
                // stops it from disconnecting or re-notifying, and clearing the start time ends
                // the retry window.
                mHandler.removeCallbacks(connectTimeoutRunnable);
                connectStartTimeMillis = -1;
                connectedDurationMillis = 0;
                connectedTimeMillis = System.currentTimeMillis();
                notifyConnected(server);

                // Runs after notifyConnected because scheduleVipExpire does nothing until
                // isConnected is true.
                scheduleVipExpire();

                // When getVipExpire reports 0 and ads are enabled, the ad countdown is started.
                if (UserInfoUtils.getVipExpire() == 0 && AdConfigManager.getInstance().isAdEnabled()) {
                    AdConfigManager.getInstance().startCountdown(true);
                }

            }

            @Override
            public long getBytesOut(VpnInfo server) {
                // 计算距上次发起连接的时间差，并上报连接成功
                long duration = System.currentTimeMillis() - lastReconnectTimeMillis;
                // Example: connectServer ran 1800 ms earlier, so 1800 is reported. A -1 timestamp,
                // or a clock that moved backwards, reports 0.
                if (lastReconnectTimeMillis == -1 || duration < 0) {
                    duration = 0;
                }
                // 连接成功状态延迟两秒后上报
                final long reconnectDelay = duration;
                // The connect-success status and analytics event go out 2 seconds later with the
                // captured duration. The per-server stat with outcome 1 is posted at once, and the
                // engine always gets 0 back.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StatReporter.postConnectStatus(mContext, 1, 0L);
                        SegBean seg = new SegBean();
                        seg.setSegTimes(reconnectDelay);
                        AnalyticsProxy.fetchConfig("tvp_vpn_connect_success", seg);
                    }
                }, 2000);
                StatReporter.postServerLinkStat(mContext, server.host, (int) duration, 1, server.delay);
                return 0;
            }

            @Override
            public void onPaused(VpnInfo server) {
                AdLog.d(TAG, "onDisconnected");
                // 清空计时
                connectStartTimeMillis = -1;
                // Captured before the state is overwritten. It is true when the link drops before
                // ever reaching STATE_CONNECTED, for example while still connecting or
                // pre-connected.
                boolean notConnected = connectState != STATE_CONNECTED;
                connectState = STATE_DISCONNECTED;
                // connectedTimeMillis keeps the time of the last success and is -1 only before the
                // first one.
                if (connectedTimeMillis > 0) {
                    connectedDurationMillis = System.currentTimeMillis() - connectedTimeMillis;
                }
                Object[] listeners = getListenerSnapshot();
                if (listeners != null) {
                    for (Object clob : listeners) {
                        VpnStateListener vl = (VpnStateListener) clob;
                        vl.onDisconnected(server, notConnected);
                    }
                }
            }

            @Override
            public boolean isRunning() {
                // The engine asks here whether to retry. The elapsed time of the current attempt
                // is posted with outcome 2 before deciding.
                AdLog.d(TAG, "onReconnect begin");
                // 返回false则不再重连, 否则继续重连
                // 统计上次发起连接到现在的时长
                if (currentServer != null) {
                    long duration = System.currentTimeMillis() - lastReconnectTimeMillis;
                    if (lastReconnectTimeMillis == -1 || duration < 0) {
                        duration = 0;
                    }
                    StatReporter.postServerLinkStat(mContext, currentServer.host, (int) duration, 2, currentServer.delay);
                }

                return tryReconnect();
            }

        });
    }

    /**
     * Null and already-registered listeners are ignored, so each listener is called at most once
     * per event.
     */
    public void addListener(VpnStateListener callback) {
        if (callback != null) {
            synchronized (mListeners) {
                if (!mListeners.contains(callback)) {
                    mListeners.add(callback);
                }
            }
        }
    }

    public void removeListener(VpnStateListener callback) {
        if (callback == null) {
            return;
        }
        synchronized (mListeners) {
            mListeners.remove(callback);
        }
    }

    public boolean isConnected() {
        return connectState == STATE_CONNECTED;
    }

    public boolean isPreConnected() {
        return connectState == STATE_PRE_CONNECTED;
    }

    /**
     * A queued pendingConnect counts as connecting, so callers see a connect in progress while the
     * list is still being fetched or pinged.
     */
    public boolean isConnecting() {
        return connectState == STATE_CONNECTING || pendingConnect;
    }

    public void clearCurrentServer() {
        this.currentServer = null;
    }

    /**
     * Does nothing for a null server or an empty list. A server not found by host and port falls
     * back to the first entry.
     */
    public void selectServer(VpnInfo server) {
        if (server == null || serverList.isEmpty()) {
            return;
        }
        // 检查当前服务器是否合法
        if (containsServer(server)) {
            this.currentServer = server;
        } else {
            this.currentServer = serverList.get(0); // 选择列表中的第一个
        }
    }

    /**
     * Matches by host and port rather than identity, so an equal entry from an older list still
     * counts. A null server never matches.
     */
    public boolean containsServer(VpnInfo server) {
        if (serverList.isEmpty()) {
            return false;
        }
        boolean valid = false;
        for (VpnInfo info : serverList) {
            if (info != null && server != null) {
                if (TextUtils.equals(info.host, server.host) && info.port == server.port) {
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * Returns the first VIP entry, or else the first entry of any kind. An entry always matches
     * itself in containsServer.
     */
    public VpnInfo pickVipServer() {
        if (serverList.isEmpty()) {
            return null;
        }
        // 先筛选VIP服务器
        for (VpnInfo vipServer : serverList) {
            if (vipServer.isVip && containsServer(vipServer)) {
                return vipServer;
            }
        }
        // 非VIP服务器替补
        for (VpnInfo nonVipServer : serverList) {
            if (containsServer(nonVipServer)) {
                return nonVipServer;
            }
        }
        return null;
    }

    /**
     * Keeps currentServer while it is still listed; otherwise the first non-VIP entry becomes
     * current. With no non-VIP entry, the old value is returned, possibly null or unlisted.
     */
    public VpnInfo pickNonVipServer() {
        if (serverList.isEmpty()) {
            return null;
        }
        if (!containsServer(currentServer)) {
            // 遍历
            for (int i = 0; i < serverList.size(); i++) {
                VpnInfo server = serverList.get(i);
                if (!server.isVip) {
                    currentServer = server;
                    break;
                }
            }
        }
        return currentServer;
    }

    public VpnInfo pickNextServer(VpnInfo currentServer, boolean isVip) {
        // Builds the group matching isVip, then starts right after currentServer's host and port.
        // A null or unlisted currentServer starts at index 0, and an empty group returns null.
        List<VpnInfo> tempList = new ArrayList<>();
        for (int i = 0; i < serverList.size(); i++) {
            if (isVip) {
                if (serverList.get(i).isVip) { // 取VIP列表
                    tempList.add(serverList.get(i));
                }
            } else {
                if (!serverList.get(i).isVip) { // 取NON-VIP列表
                    tempList.add(serverList.get(i));
                }
            }
        }
        if (tempList.size() > 0) {
            // 选择离当前服务器下一个服务器, 从0开始
            int nextIndex = 0;
            if (currentServer != null) {
                for (int i = 0; i < tempList.size(); i++) {
                    VpnInfo server = tempList.get(i);
                    if (TextUtils.equals(server.host, currentServer.host) && server.port == currentServer.port) {
                        nextIndex = i + 1;
                        break;
                    }
                }
            }
            // Example with A(load_sort 5), B(0), C(3): after A, B is skipped and C is returned.
            // After C, nextIndex is 3, past the end, so A is returned. If every later entry scores
            // 0, nextIndex keeps the entry right after current, so a zero-score server can still
            // be chosen.
            for (int i = nextIndex; i < tempList.size(); i++) {
                VpnInfo server = tempList.get(i);
                // 忽略分值为0的选择
                if (server.load_sort != 0) {
                    nextIndex = i;
                    break;
                }
                AdLog.d(TAG, "auto connect ignore server %s because load_sort == 0", server.host);
            }
            VpnInfo server = tempList.get(nextIndex >= tempList.size() ? 0 : nextIndex);
            return server;
        }
        return null;
    }

    /**
     * 提供外部调用的获取连接列表，内部排序好的列表
     */
    public List<VpnInfo> getServerList() {
        // Returns the field itself, not a copy. A later ping pass replaces the reference, so a
        // caller holding the old list keeps the old contents.
        return serverList;
    }

    public void startConnect(VpnInfo server, boolean autoMode) {
        AdLog.d(TAG, "startConnect");
        // Any switch in progress ends here, since this is the connect that follows its disconnect.
        switching = false;
        // 超时未连接上由connectTimeoutRunnable处理
        mHandler.removeCallbacks(connectTimeoutRunnable);
        // Armed before any branch, so a direct connect, a connect after a fetch, and a connect
        // after a ping are all bounded by 40 seconds from this call.
        mHandler.postDelayed(connectTimeoutRunnable, connectTimeout);
        connectStartTimeMillis = System.currentTimeMillis();

        Object[] listeners = getListenerSnapshot();
        if (listeners != null) {
            for (Object obj : listeners) {
                VpnStateListener vl = (VpnStateListener) obj;
                // Listeners hear about the request before the server is validated or a fetch is
                // started.
                vl.onConnectStart();
            }
        }

        // 判断server是否合法
        boolean isInValidServer = false;
        // A VIP server is rejected when the user can't use VIP, and a VIP currentServer is cleared
        // so auto selection can't reuse it.
        if (skipNextConnect) {
            // 跳过一次VIP校验
            skipNextConnect = false;
        } else if (!VipInfoManager.Companion.getInstance().canUseVipVpn()) {
            // 不能使用VIP代理时，VIP代理不合法
            if (this.currentServer != null && this.currentServer.isVip) {
                this.currentServer = null;// 不合法就清空
            }
            if (server != null && server.isVip) {
                isInValidServer = true;
            }
        }
        // A valid, listed server connects at once with the caller's autoMode.
        if (server != null && !isInValidServer) {
            if (containsServer(server)) {
                this.currentServer = server;
                this.autoMode = autoMode;
                AdLog.d(TAG, "startConnect");
                connectServer(false);
                return;
            } else {
                AdLog.d(TAG, "isInValidServer");
            }
        } else {
            // Only a null or rejected server forces auto mode. A non-VIP server missing from the
            // list keeps the previous autoMode.
            AdLog.d(TAG, "mAutoMode == true");
            this.autoMode = true;
        }
        // 进行ping 后进行连接
        if (fetchState > 0 && fetchState < FETCH_PING_DONE) {
            // 正在进行服务器列表获取以及ping
            pendingConnect = true;
            // The running fetch or ping ends in onPingSuccess, which connects because
            // pendingConnect is now set.
            return;
        } else {
            AdLog.d(TAG, "连接之前判断缓存是否超时");
            boolean isServerListExpired = isServerListExpired(mContext);
            // Example: a list loaded 11 minutes ago is refetched. A list 5 minutes old whose ping
            // is 20 seconds old connects at once, and one whose ping is 40 seconds old is
            // re-pinged first.
            if (isServerListExpired || cachedServers.isEmpty()) {
                AdLog.d(TAG, "服务器列表超时，重新获取");
                resetPingTime();
                pendingConnect = true;
                // 网络请求
                fetchState = FETCH_REQUESTING;
                serverListFetcher.load();
            } else { // 缓存没有超时
                boolean isPingExpired = isPingExpired();
                if (isPingExpired || serverList.isEmpty()) {
                    AdLog.d(TAG, "ping列表超时，重新获取");
                    pendingConnect = true;
                    // 执行ping
                    startPing(cachedServers);
                } else { // 可以直接执行连接
                    AdLog.d(TAG, "缓存未超时，直接连接");
                    connectServer(false);
                }
            }


        }

    }

    /**
     * 用户手动断开连接
     */
    public void disconnect() {
        // Cancelling both timers and clearing the start time drops any queued retry and makes a
        // later engine retry request return false.
        AdLog.d(TAG, "user disConnect()");
        pendingConnect = false;
        connectStartTimeMillis = -1;
        mHandler.removeCallbacks(connectTimeoutRunnable);
        mHandler.removeCallbacks(reconnectRunnable);
        GeoLocator.getInstance(mContext).disconnect();
    }

    /**
     * Queued by tryReconnect 2 seconds after the engine asks to retry; connectServer(true) moves
     * to the next server in the same VIP group.
     */
    private Runnable reconnectRunnable = new Runnable() {

        @Override
        public void run() {
            // 重连下一个服务器
            connectServer(true);
        }
    };

    /**
     * Fires 40 seconds after startConnect unless onStopped cancels it. A pre-connected link is
     * reported as connected, and any other unfinished state is disconnected.
     */
    private Runnable connectTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            if (connectState == STATE_CONNECTED) {
                mHandler.removeCallbacks(connectTimeoutRunnable);
            } else if (connectState == STATE_PRE_CONNECTED) { // 预连接同样回调成功状态
                // 告知外部连接成功，但可能实际网络还没链接成功
                notifyConnected(currentServer);
            } else { // 断开
                // 执行断开动作
                disconnect();
            }
            mHandler.removeCallbacks(connectTimeoutRunnable);
        }

    };

    /**
     * Example: a connect started 39.5 seconds ago is outside the 39-second window, so no retry is
     * scheduled. Removing the queued runnable first keeps at most one retry pending.
     */
    private boolean tryReconnect() {
        // 列表为空或连接已超时则不再重连
        if (serverList.isEmpty() ||  isConnectTimedOut()) {
            AdLog.d(TAG, "onReconnect false");
            return false;
        }

        mHandler.removeCallbacks(reconnectRunnable);
        mHandler.postDelayed(reconnectRunnable, 2000);
        AdLog.d(TAG, "onReconnect true");
        return true;
    }

    /**
     * Copies under the lock and returns null when empty, so callers skip the loop.
     */
    private Object[] getListenerSnapshot() {
        synchronized (mListeners) {
            return mListeners.size() > 0 ? mListeners.toArray() : null;
        }
    }

    private void notifyConnected(VpnInfo server) {
        // The state is set before notifying, so a listener that calls isConnected sees true.
        connectState = STATE_CONNECTED;
        Object[] listeners = getListenerSnapshot();
        if (listeners != null) {
            for (Object clob : listeners) {
                VpnStateListener vl = (VpnStateListener) clob;
                vl.onConnected(server);
            }
        }
    }

    // 列表获取和ping完成后是否需要发起连接
    private boolean pendingConnect = false;

    /**
     * 清空服务器列表并重新获取
     */
    public void resetServerList() {
        // Marks a fetch as requested, which onServerListLoaded requires before it pings. With a
        // fresh cache it re-pings the cache instead, and startPing moves the state to pinging.
        fetchState = FETCH_REQUESTING;
        serverList.clear();

        if (isServerListExpired(mContext) || cachedServers.isEmpty()) {
            cachedServers.clear();
            serverListFetcher.load();
        } else {
            startPing(cachedServers);
        }
    }

    /**
     * 选择服务器并开始连接，isReconnect为true时切换到下一个服务器
     */
    private void connectServer(boolean isReconnect) {
        // Cleared first because this is the connect a fetch or ping may have been waiting for.
        pendingConnect = false;
        // An empty list only shows a toast; the selection and connect below still run.
        if (serverList.isEmpty()) {
            // 服务器列表为空
            Toast.makeText(mContext, "no server found, please try again", Toast.LENGTH_LONG).show();
        }
        // 开始连接，选择要连接的服务器，重连和第一次连接
        if (!isReconnect) { // 第一次连接，如果当前服务器为null,自动选择
            // A first connect keeps the chosen server, or otherwise takes the first usable non-VIP
            // entry.
            if (this.currentServer != null) {
                GeoLocator.getInstance(mContext).setSelectedServer(this.currentServer);
            } else {
                this.currentServer = pickNextServer(null, false);
                GeoLocator.getInstance(mContext).setSelectedServer(this.currentServer);
            }
        } else { // 重连，选择下一个服务器,重连保持VIP身份一致
            // A null currentServer picks from the non-VIP group. A null result means the group is
            // empty, and no attempt is made.
            this.currentServer = pickNextServer(this.currentServer, this.currentServer != null && this.currentServer.isVip);
            if (this.currentServer == null) {
                return;
            }
            AdLog.d(TAG, "reconnect next server %s  vip:%s", currentServer.host, currentServer.isVip ? "true" : "false");
            GeoLocator.getInstance(mContext).setSelectedServer(this.currentServer);
        }

        // Taken before connect, so the success and retry stats time this attempt. Outcome 3 is
        // posted only when connect returns true.
        lastReconnectTimeMillis = System.currentTimeMillis(); // 记录发起连接的时间
        if (GeoLocator.getInstance(mContext).connect(false)) {
            StatReporter.postServerLinkStat(mContext, currentServer.host, 0, 3, currentServer.delay);
        }
    }


    // 服务器列表回调
    @Override
    public void onServerListLoaded(List<VpnInfo> serverList) {
        // A list that arrives when no fetch was requested, for example once pinging has begun, is
        // ignored. Otherwise it becomes the cache, its age resets, and it is pinged.
        if (fetchState == FETCH_REQUESTING) { // 只允许获取时进行ping
            AdLog.d(TAG, "getDataFromNet onGetServerListSuccess");
            lastServerListTimeMillis = System.currentTimeMillis();
            this.cachedServers = serverList;
            startPing(serverList);
        }
    }

    @Override
    public void onServerListError() {
        fetchState = FETCH_FAILED;
        AdLog.d(TAG, "getDataFromNet onGetServerListError");
        // Captured before clearing, so listeners hear onDisconnected only when a connect was
        // waiting on this fetch.
        boolean wasPending = pendingConnect;
        pendingConnect = false;
        // 通知监听者列表已更新
        Object[] listeners = getListenerSnapshot();
        if (listeners != null) {
            for (Object clob : listeners) {
                VpnStateListener vl = (VpnStateListener) clob;
                vl.onServerListUpdated();
                if (wasPending) {
                    vl.onDisconnected(null, false);
                }
            }
        }
    }

    @Override
    public void onPingSuccess(List<VpnInfo> newServerList) {
        recordPingTime();
        AdLog.d(TAG, "ping onPingSuccess");
        // An empty result keeps the previous serverList and currentServer. Listeners are still
        // notified, and a waiting connect still runs.
        if (!newServerList.isEmpty()) {
            serverList = newServerList;
            // 如果当前服务器已连接但不在新列表中，则加入列表
            if (currentServer != null && !TextUtils.isEmpty(currentServer.host) && isConnected()) {
                boolean needAdd = true;
                for (int i = 0; i < newServerList.size(); i++) {
                    String newHost = newServerList.get(i).host;
                    if (currentServer.host.equals(newHost)) {
                        needAdd = false;
                        break;
                    }
                }
                if (needAdd) {
                    AdLog.d(TAG, "add cur server");
                    serverList.add(currentServer);
                } else {
                    AdLog.d(TAG, "no need add cur server");
                }
            }

            // In auto mode, or with nothing selected, the selection restarts at the first usable
            // non-VIP entry of the new list.
            if (autoMode || currentServer == null) {
                currentServer = pickNextServer(null, false);
            }
        }
        fetchState = FETCH_PING_DONE;
        Object[] listeners = getListenerSnapshot();
        if (listeners != null) {
            for (Object clob : listeners) {
                VpnStateListener vl = (VpnStateListener) clob;
                vl.onServerListUpdated();
            }
        }
        // Completes the connect that startConnect queued while the list was being fetched or
        // pinged.
        if (pendingConnect) {
            connectServer(false);
        }
    }

    @Override
    public void onPingError() {
        AdLog.d(TAG, "ping onPingError");
        fetchState = FETCH_FAILED;
        // Unlike a list error, a waiting connect is dropped here without an onDisconnected call.
        pendingConnect = false;
        // 通知监听者列表已更新
        Object[] listeners = getListenerSnapshot();
        if (listeners != null) {
            for (Object clob : listeners) {
                VpnStateListener vl = (VpnStateListener) clob;
                vl.onServerListUpdated();
            }
        }
    }

    private void startPing(List<VpnInfo> servers) {
        // The state becomes pinging even when a running task makes this call return early; that
        // task's result then arrives through onPingSuccess or onPingError.
        fetchState = FETCH_PINGING;
        // 已经在进行Ping
        if (pingTask != null && pingTask.isRunning) {
            return;
        }
        pingTask = null;
        pingTask = new PingAsyncTask(this);
        if (pingTask.isRunning) {
            return;
        }
        pingTask.copyServers(servers);
        pingTask.execute();
    }

    private void recordPingTime() {
        lastPingTimeMillis = System.currentTimeMillis();
    }

    /**
     * Example: a ping pass 31 seconds ago is expired and one 20 seconds ago is not. resetPingTime
     * forces expiry.
     */
    private boolean isPingExpired() {
        long duration = System.currentTimeMillis() - lastPingTimeMillis;
        return (duration > 30 * 1000);
    }

    private void resetPingTime() {
        lastPingTimeMillis = 0;
    }

    private boolean isServerListExpired(Context context) {
        long duration = System.currentTimeMillis() - lastServerListTimeMillis;
        // The limit is 10 minutes, or 600,000 ms. A negative duration from a clock set backwards
        // also counts as expired.
        if (duration > (10 * 60 * 1000) || duration < 0) {
            return true;
        }
        return false;
    }

    private boolean isConnectTimedOut() {
        // -1 means no attempt is being timed, so retries are refused.
        if (connectStartTimeMillis == -1) {
            return true;
        }

        long duration = System.currentTimeMillis() - connectStartTimeMillis;
        // connectTimeout is in ms: the window closes one second before the timeout fires.
        if (duration > connectTimeout - 1000L || duration < 0) {
            return true;
        }
        return false;
    }

    public boolean isAutoMode() {
        return autoMode;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    public boolean isPendingConnect() {
        return pendingConnect;
    }

    public void setPendingConnect(boolean pendingConnect) {
        this.pendingConnect = pendingConnect;
    }

    public long getConnectedDuration() {
        return connectedDurationMillis;
    }

    public long getConnectedTime() {
        return connectedTimeMillis;
    }

    public boolean isSwitching() {
        return switching;
    }

    public void setSwitching(boolean switching) {
        this.switching = switching;
    }

    /**
     * Read by the next startConnect, which skips the VIP check once and then clears the flag.
     */
    public void setSkipNextConnect(boolean skipNextConnect) {
        this.skipNextConnect = skipNextConnect;
    }

    /**
     * Disconnects through the singleton when VIP time runs out, and reports status 5.
     */
    private final Runnable vipExpireRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("VpnLinkManager", "disConnect vpn");
            VpnLinkManager.getInstance().disconnect();
            StatReporter.postConnectStatus(AppContextHolder.getContext(), 5, 0L);
        }
    };

    public void scheduleVipExpire() {
        // Example: an expiry of 3600 schedules the disconnect 3,600,000 ms ahead and replaces an
        // earlier timer. A value of 0 or less leaves any earlier timer in place.
        if (!isConnected()) return;
        long vipExpSec = UserInfoUtils.getVipExpire();
        if (vipExpSec > 0) {
            mHandler.removeCallbacks(vipExpireRunnable);
            mHandler.postDelayed(vipExpireRunnable, vipExpSec * 1000L);
        }
    }
}

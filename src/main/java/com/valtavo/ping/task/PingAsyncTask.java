/*
 * Pings server entries on a background thread in batches of 50 using QueueElement, keeps those
 * with a usable delay, sorts them and reports the result to a PingCallback from onPostExecute.
 * copyServers must be called before execute, since doInBackground reads only the servers list it
 * fills.
 */
package com.valtavo.ping.task;

import android.os.AsyncTask;

import com.download.corevpn.model.VpnInfo;
import com.valtavo.ping.PingCallback;
import com.valtavo.ping.PingWeightTable;
import com.valtavo.ping.QueueElement;

import co.calmeto.lib.ad.showlimit.AdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * TCP 方式的 Ping 测试任务
 */
public class PingAsyncTask extends AsyncTask<Void, Void, List<VpnInfo>> {

    List<VpnInfo> servers = new ArrayList<>();
    public boolean isRunning = false;
    PingWeightTable weigher = new PingWeightTable();
    PingCallback listener;

    /**
     * Ping测试结果回调
     *
     * @param callback
     */
    public PingAsyncTask(PingCallback callback) {
        this.listener = callback;
    }

    /**
     * Appends the result of copy() for each entry; a second call appends again.
     */
    public void copyServers(List<VpnInfo> target) {
        for (int i = 0; i < target.size(); i++) {
            VpnInfo vpnInfo = target.get(i).copy();
            servers.add(vpnInfo);
        }
    }

    @Override
    protected void onPreExecute() {
        isRunning = true;
        super.onPreExecute();
    }

    @Override
    protected List<VpnInfo> doInBackground(Void... serverLists) {
        List<VpnInfo> validServers = new ArrayList<>();
        new ArrayList<>();
        if (servers != null && !servers.isEmpty()) {
            int start = 0, end;
            while (start < servers.size()) {
                // Batches of at most 50 run one after another, each for up to about 5 seconds; for
                // 120 servers the ranges are 0-50, 50-100 and 100-120. subList shares the VpnInfo
                // objects with servers, so the delays QueueElement sets are seen by the loop
                // below.
                end = start + 50;
                if (end > servers.size()) {
                    end = servers.size();
                }
                QueueElement operation = new QueueElement(weigher);
                operation.setServers(servers.subList(start, end));
                operation.runAndNotify();
                start = end;
            }

            for (VpnInfo vi : servers) {
                if (vi.delay > 0) {
                    validServers.add(vi);
                } else if (vi.load > 0) {   //延迟=-1 但load>0 也算合法节点
                    vi.delay = 500;
                    validServers.add(vi);
                }
            }
            // Ordering comes from VpnInfo's own natural ordering.
            Collections.sort(validServers);
        }
        return validServers;
    }

    @Override
    protected void onPostExecute(List<VpnInfo> validServers) {
        // An empty result, including the case of no servers at all, goes to onPingError.
        isRunning = false;
        AdLog.d("vpnLink", "210529p-PingAsyncTask-onPostExecute-validServers.isEmpty()->" + validServers.isEmpty());
        if (validServers.isEmpty()) {
            listener.onPingError();
        } else {
            listener.onPingSuccess(validServers);
        }
    }


}

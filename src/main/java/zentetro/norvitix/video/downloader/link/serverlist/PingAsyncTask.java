/*
 * Pings a list of VPN servers on a background thread and reports the reachable ones, sorted, to an
 * IPingServerListRes on the UI thread. A caller gives the list through setServers before executing
 * the task. doInBackground first fills the shared UrlGenerator.sProxyList from a DNS lookup when
 * that list is empty. It then runs a TestTcpPing over the servers in slices of at most 50 and
 * keeps the servers whose delay ended up positive. onPreExecute sets isRunning and onPostExecute
 * clears it, then picks the success or error callback.
 */
package zentetro.norvitix.video.downloader.link.serverlist;

import android.os.AsyncTask;
import android.util.Log;

import com.norvitix.corevpn.UrlGenerator;
import com.norvitix.corevpn.model.ServerItem;

import zentetro.norvitix.lib.util.BLog;
import zentetro.norvitix.video.downloader.http.HttpUtils;
import zentetro.norvitix.video.downloader.link.IPingServerListRes;
import zentetro.norvitix.video.downloader.link.PingAgent;
import zentetro.norvitix.video.downloader.link.TestTcpPing;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PingAsyncTask extends AsyncTask<Void, Void, List<ServerItem>> {
    IPingServerListRes callback;
    List<ServerItem> servers;
    public boolean isRunning = false;
    PingAgent pingAgent;

    public PingAsyncTask(IPingServerListRes callback) {
        pingAgent = new PingAgent();
        this.callback = callback;
    }

    public void setServers(List<ServerItem> servers) {
        this.servers = servers;
    }

    @Override
    protected void onPreExecute() {
        isRunning = true;
        super.onPreExecute();
    }

    @Override
    protected List<ServerItem> doInBackground(Void... params) {
        // The proxy list is static and filled only while empty, so later tasks reuse the addresses
        // from the first successful lookup. A failed lookup is only printed, which leaves the list
        // empty, and pinging still goes ahead.
        if (UrlGenerator.sProxyList.isEmpty()) {
            try {
                BLog.d("dnsParse", "dns1 = " + System.currentTimeMillis());
                List<InetAddress> dns = HttpUtils.getInstance().dns().lookup("lookup.serverhost.example");
                for(int i =0;i < dns.size();i++){
                    Log.d("dnsParse","dns = "+dns.get(i).getHostAddress());
                    UrlGenerator.sProxyList.add(dns.get(i).getHostAddress());
                }
                BLog.d("dnsParse", "dns2 = " + System.currentTimeMillis());
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        List<ServerItem> validServers = new ArrayList<>();
        List<ServerItem> validServers2 = new ArrayList<>();
        // With no servers set, an empty list is returned, and onPostExecute turns that into
        // onPingError.
        if(servers == null || servers.isEmpty()){
            return validServers;
        }
        // ping the servers in batches of 50
        int begin = 0;
        int end;
        // Example: 120 servers give the slices [0,50), [50,100) and [100,120), with the last end
        // clamped to the size. Each subList is a view over servers, so the items tested are the
        // same objects that the loop below reads.
        while(begin < servers.size()){
            end = begin + 50;
            if(end > servers.size()){
                end = servers.size();
            }
            TestTcpPing testTcpPing = new TestTcpPing(pingAgent);
            testTcpPing.setServer(servers.subList(begin, end));
            testTcpPing.startTest();
            begin = end;
        }
        for (ServerItem server : servers) {
            // Only a positive delay counts as reachable, so a zero or negative delay leaves the
            // server out of the result.
            if(server.delay > 0){
                validServers.add(server);
            }else if(server.load > 0){
                validServers2.add(server);
            }
        }

        // Sorting uses ServerItem's own natural ordering.
        Collections.sort(validServers);
        return validServers;
    }

    @Override
    protected void onPostExecute(List<ServerItem> validServers) {
        isRunning = false;
        // An empty result, including the no-servers case, reports an error rather than an empty
        // success.
        if (validServers.isEmpty()) {
            callback.onPingError();
        } else {
            callback.onPingSuccess(validServers);
        }
    }
}

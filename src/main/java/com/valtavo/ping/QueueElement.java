/*
 * Measures TCP connect time to a batch of servers with one non-blocking selector and writes the
 * result into each server's delay field. setServers wraps each server in a PingTarget.
 * runAndNotify then runs runTest: openChannels starts every connect, and a loop polls every
 * channel through checkConnected for up to 5000 ms. Afterwards all channels and the selector are
 * closed, and applyDelays turns each target's start and end times into a weighted delay or -1. The
 * PingTarget objects are the state shared across these steps, so targets must be set before
 * runAndNotify.
 */
package com.valtavo.ping;

import android.util.Log;

import com.download.corevpn.ACVpnService;
import com.download.corevpn.model.VpnInfo;

import java.io.Closeable;
import java.net.InetSocketAddress;
import java.nio.channels.Channel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ping测试的异步队列
 */
public class QueueElement {

    /**
     * One entry per server passed to setServers; each call appends, so a second call adds to the
     * earlier targets.
     */
    private List<PingTarget>    targets;
    private List<VpnInfo>       servers;
    private PingWeightTable     weigher;

    /**
     * Per-server state: done marks that the attempt ended, whether it connected, failed or
     * errored. endTime stays 0 unless the connect completed, which is how applyDelays tells
     * success from error.
     */
    private class PingTarget{
        private VpnInfo server;
        private boolean done;
        private long    startTime;
        private long    endTime;

        PingTarget(VpnInfo s){
            done = false;
            endTime = 0;
            server = s;
        }
    }

    public QueueElement(PingWeightTable s){
        this.targets = new ArrayList<PingTarget>();
        this.weigher = s;
    }

    public void setServers(List<VpnInfo> s){
        servers = s;
        for(VpnInfo item : s){
            targets.add(new PingTarget(item));
        }
    }

    /**
     * ACVpnService.removeOwner is called after runTest with the same owner object that
     * openChannels passes to ACVpnService.addSocket for every socket.
     */
    public void runAndNotify(){
        runTest();
        ACVpnService.removeOwner(this);
    }

    /**
     * A server gets -1 when its attempt never finished or finished without an endTime. Otherwise
     * endTime minus startTime, e.g. 1080 - 1000 = 80 ms, is passed through the weight table and
     * cast to int.
     */
    private void applyDelays(){
        long original, weighted;
        for(PingTarget target : targets){
            if(!target.done){
                target .server.delay = -1;
            }
            else{
                if(target.endTime == 0){//error
                    target.server.delay = -1;
                }
                else{
                    original = target.endTime - target.startTime;
                    Log.d("ping-tcp-nginx", "original " + target.server.host + "/" + target.server
                            .country + "  delay = " + original);

                    weighted = this.weigher.getWeightedPing(original);
                    Log.d("ping-tcp-nginx", "weighted " + target.server.host + "/" + target.server
                            .country + "  delay = " + weighted);
                    target.server.delay = (int)weighted;
                }
            }
        }
    }

    /**
     * True only when every target is done; an empty target list counts as done.
     */
    private boolean isDone(){
        for(PingTarget target : targets){
            if(!target.done){
                return false;
            }
        }
        return true;
    }

    /**
     * startTime is taken just before addSocket and connect so the measured time covers the
     * connect. A target whose channel fails to open or connect is closed and left out of the map,
     * so it is never marked done. isDone then stays false, the loop in runTest runs to its 5000 ms
     * limit, and applyDelays gives that target -1.
     */
    private void openChannels(Map<Channel, PingTarget> channelInfoMap, Selector selector){
        SocketChannel channel;
        PingTarget target;
        for(PingTarget pt : targets){
            channel = null;
            target = pt;
            InetSocketAddress address = new InetSocketAddress(target.server.host, target.server.port);
            try {
                channel = SocketChannel.open();
                channel.configureBlocking(false);
                target.startTime = System.currentTimeMillis();
                ACVpnService.addSocket(this, channel.socket());
                channel.connect(address);
                channel.register(selector,SelectionKey.OP_CONNECT);
                channelInfoMap.put(channel,target);
            } catch (Throwable e) {
                closeQuietly(channel);
            }
        }
    }

    /**
     * Returns false only when an exception occurred, which tells runTest to cancel the key. A
     * pending connect that has not finished yet returns true and leaves done false, so the next
     * poll tries again. A channel neither connected nor pending is marked done without an endTime,
     * which applyDelays reports as -1.
     */
    private boolean checkConnected(SocketChannel channel, PingTarget target){
        try {
            // Already finished targets are skipped so their endTime is not overwritten on later
            // polls.
            if(target.done){//timeout
                return true;
            }
            if (!channel.isConnected()) {
                if (channel.isConnectionPending()) {
                    if(channel.finishConnect()){
                        target.done = true;
                        target.endTime = System.currentTimeMillis();
                        return true;
                    }
                } else {//error
                    target.done = true;
                }
            } else {
                target.done = true;
                target.endTime = System.currentTimeMillis();
            }
            return true;
        } catch (Throwable e) {
            target.done = true;
            closeQuietly(channel);
            return false;
        }
    }

    private static void closeQuietly(Closeable closable) {
        try {
            if (closable != null) {
                closable.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void closeSelector(Selector s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Every channel in the map is polled on each pass rather than only the selected keys, so
     * select mainly acts as a wait of at most 150 ms between passes.
     */
    private void runTest(){
        Map<Channel, PingTarget> addrChannelInfoMap = new HashMap<Channel, PingTarget>();
        Selector selector = null;
        try {
            selector = Selector.open();
            openChannels(addrChannelInfoMap, selector);
            long endTime = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < endTime) {
                selector.select( 150);
                // The selected set is cleared on every pass because its contents are not used and
                // it would otherwise keep growing.
                selector.selectedKeys().clear();

                for (Map.Entry<Channel, PingTarget> entry : addrChannelInfoMap.entrySet()) {
                    if (entry.getKey() instanceof SocketChannel) {
                        boolean isContinue = checkConnected((SocketChannel) entry.getKey(), entry.getValue());
                        // Failing channels have their key cancelled. Finished channels that are
                        // still open keep their key but with no interest set, so they stop waking
                        // select.
                        if (!isContinue) {
                            ((SocketChannel) entry.getKey()).keyFor(selector).cancel();
                        } else if (entry.getValue().done && entry.getKey().isOpen()) {
                            ((SocketChannel) entry.getKey()).keyFor(selector).interestOps(0);
                        }
                    }
                }
                if (isDone()) {
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs even after an exception, so every channel that made it into the map is
            // closed before delays are computed.
            closeSelector(selector);
            for (Map.Entry<Channel, PingTarget> entry : addrChannelInfoMap.entrySet()) {
                closeQuietly(entry.getKey());
            }
        }
        // Delays are applied after closing, using times recorded during polling; targets left
        // unfinished by an exception in the loop still get -1.
        applyDelays();
    }
}

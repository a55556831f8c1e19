package com.download.corevpn.model;

import java.util.Vector;

/**
 * 流量统计类
 */
public class TrafficStats {

    private static Vector<TrafficListener> listeners = new Vector<TrafficListener>();
    /**
     * Holds total in, total out, and the deltas from the last update. The deltas are rates only if
     * updates arrive at a fixed interval.
     */
    private static long counters[] = new long[]{
            0, // in
            0, // out
            0, // in rate
            0, // out rate
    };

    /**
     * A new listener receives the current values at once, before it is added.
     */
    public static synchronized void addListener(TrafficListener l) {
        if (!listeners.contains(l)) {
            l.onTrafficUpdate(counters[0], counters[1], counters[2], counters[3]);
            listeners.add(l);
        }
    }

    public static synchronized void removeListener(TrafficListener l) {
        listeners.remove(l);
    }

    /**
     * 更新数据流量, 内建将会计算速度
     *
     * @param byteIn  总共流入的数据量
     * @param byteOut 总共流出的数据量
     */
    public static synchronized void updateByteCount(long byteIn, long byteOut) {
        final long LIn = counters[0];
        final long LOut = counters[1];

        // Totals are cumulative. A drop gives a rate of 0, not a negative one: 1500 after 1000
        // gives 500.
        counters[2] = Math.max(0, byteIn - LIn); // rate in
        counters[3] = Math.max(0, byteOut - LOut); // rate out
        counters = new long[]{
                byteIn,
                byteOut,
                counters[2],
                counters[3],
        };
        for (TrafficListener l : listeners) {
            l.onTrafficUpdate(byteIn, byteOut, counters[2], counters[3]);
        }
    }

    /**
     * 监听流量统计的回调
     */
    public interface TrafficListener {

        /**
         * 更新数据回调
         *
         * @param byteIn   总共流入的数据量
         * @param byteOut  总共流出的数据量
         * @param byteRateIn  计算出的流入速度
         * @param byteRateOut 计算出的流出速度
         */
        void onTrafficUpdate(long byteIn, long byteOut, long byteRateIn, long byteRateOut);
    }
}

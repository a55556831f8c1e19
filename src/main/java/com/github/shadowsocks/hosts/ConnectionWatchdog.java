/*
 * Watches a running connection through a main-looper Handler. start stores the VPN service and the
 * stats source, then posts the first check one second later. Each check message either reports a
 * status to the VPN service or posts the next check. The tick counter is shared between start and
 * the callback, and stop drops every pending message so no further check runs.
 */
package com.github.shadowsocks.hosts;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.download.corevpn.ACVpnService;
import com.github.shadowsocks.bg.stats.ServiceStats;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionWatchdog {
   private int failCount;
   private final int checkMessage = 11;
   private ServiceStats service;
   private ACVpnService vpnService;
   private int tickCount;
   private final Handler handler;

   public ConnectionWatchdog() {
      // Checks once a second: status 12 once the count passes 20, status 13 after more than five checks without it.
      this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
         @Override
         public final boolean handleMessage(Message message) {
            if(message.what == ConnectionWatchdog.this.checkMessage) {
               ++ConnectionWatchdog.this.tickCount;
               ServiceStats stats = ConnectionWatchdog.this.service;
               Long count;
               if(stats != null) {
                  count = stats.getCount();
               } else {
                  count = null;
               }

               // A null stats source makes this throw, so start needs a non-null ServiceStats.
               Intrinsics.checkNotNull(count);
               if(count > 20L) {
                  ACVpnService vpn = ConnectionWatchdog.this.vpnService;
                  if(vpn != null) {
                     vpn.onStatus("protocol_ssr", 12);
                  }
               } else if(ConnectionWatchdog.this.tickCount <= 5) {
                  // Ticks 1 through 5 post the next check; if the count is still at or under 20,
                  // tick 6 falls to the branch below, about six seconds after start.
                  ConnectionWatchdog.this.postCheck(ConnectionWatchdog.this.checkMessage, 1000L);
               } else {
                  ACVpnService vpn = ConnectionWatchdog.this.vpnService;
                  if(vpn != null) {
                     vpn.onStatus("protocol_ssr", 13);
                  }

                  // Neither reporting branch posts another check, so checking ends here until
                  // start is called again.
                  ConnectionWatchdog.this.tickCount = 0;
               }
            }

            return false;
         }
      });
   }

   private final void postCheck(int what, long delayMillis) {
      this.handler.sendEmptyMessageDelayed(what, delayMillis);
   }

   public final void start(ACVpnService vpnService, ServiceStats service) {
      this.vpnService = vpnService;
      this.failCount = 0;
      this.service = service;
      this.postCheck(this.checkMessage, 1000L);
      this.tickCount = 0;
   }

   public final void stop() {
      this.handler.removeCallbacksAndMessages(null);
   }
}

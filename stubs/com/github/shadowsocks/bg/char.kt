// Stand-in for the ShadowsocksR engine that ACVpnService loads by name: no tunnel or cipher, it opens a TCP session to the node and reports through the service's own callbacks.
package com.github.shadowsocks.bg

import android.app.Application
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.download.corevpn.ACVpnService
import com.download.corevpn.model.SsrNodeInfo
import com.download.corevpn.model.TrafficStats
import com.download.corevpn.ssr.VpnServiceDelegate
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

class char : VpnServiceDelegate {
    private val main = Handler(Looper.getMainLooper())
    private var service: ACVpnService? = null
    @Volatile private var socket: Socket? = null

    /** Reports the session's traffic once a second while it is up; nothing passes through this stand-in, so the totals stay 0. */
    private val ticker = object : Runnable {
        override fun run() {
            TrafficStats.updateByteCount(0, 0)
            main.postDelayed(this, 1000)
        }
    }

    override fun attach(app: Application, service: ACVpnService) {
        this.service = service
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int, node: SsrNodeInfo): Int {
        endSession(false)
        val session = Socket()
        socket = session
        report(2)
        Thread({
            try {
                service?.protect(session)
                session.connect(InetSocketAddress(node.serverIp, node.port), 5000)
                if (socket === session) {
                    report(12)
                    main.post(ticker)
                }
            } catch (e: IOException) {
                if (socket === session) {
                    socket = null
                    report(13)
                }
            }
        }, "ssr-session").start()
        return Service.START_STICKY
    }

    /** ACVpnService calls this to stop the engine. */
    override fun onCreate() {
        endSession(true)
    }

    override fun onDestroy() {
        endSession(false)
    }

    private fun endSession(report: Boolean) {
        val session = socket ?: return
        socket = null
        main.removeCallbacks(ticker)
        try {
            session.close()
        } catch (ignored: IOException) {
        }
        if (report) {
            report(0)
        }
    }

    private fun report(status: Int) {
        main.post { service?.onStatus("protocol_ssr", status) }
    }
}

/*
 * setServer wraps each ServerItem in a TestPort, and startTest then runs the whole probe
 * synchronously on the calling thread. runTest has setupChannels start one non-blocking connect
 * per server, then polls every channel through processTcp about every 150 ms until all are done or
 * five seconds pass. finishTest then writes each server's delay field: the PingAgent-weighted
 * connect time, or -1 when no connection completed. setServer must be called before startTest,
 * since the TestPort list starts empty.
 */
package zentetro.norvitix.video.downloader.link;

import android.util.Log;

import com.norvitix.corevpn.ACVpnService;
import com.norvitix.corevpn.model.ServerItem;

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

// Measures TCP connect latency to each server using non-blocking channels and a selector with a time out.
public class TestTcpPing {
	private static final boolean DEBUG = false;
	/**
	 * Overall probe limit in seconds, converted to milliseconds for the deadline in runTest.
	 */
	private static final int TEST_TIME = 5;
	private static final String TAG = "ping-tcp-nginx";

	/**
	 * Per-server probe state; an endTimeStamp of 0 means no connection completed.
	 */
	private class TestPort {
		private ServerItem server;
		private boolean testDone = false;
		private long startTimeStamp;
		private long endTimeStamp = 0;

		TestPort(ServerItem server) {
			this.server = server;
		}
	}

	private List<TestPort> tcps = new ArrayList<>();

	private List<ServerItem> serverList;

	private PingAgent pingAgent;

	public TestTcpPing(PingAgent pingAgent) {
		this.pingAgent = pingAgent;
	}

	public void setServer(List<ServerItem> serverList) {
		this.serverList = serverList;
		for (ServerItem s : serverList) {
			tcps.add(new TestPort(s));
		}
	}

	public void startTest() {
		runTest();
		// Runs after runTest returns, so socket protection is released only once every channel has
		// been closed.
		ACVpnService.removeProtectingSockets(this);
	}

	private void finishTest() {
		for (TestPort tcp : tcps) {
			if (tcp.testDone) {
				// Done without an end time means the connect failed or the channel was neither
				// connected nor pending.
				if (tcp.endTimeStamp != 0) {
					long delay = tcp.endTimeStamp - tcp.startTimeStamp;
					Log.d(TAG, "original " + tcp.server.host + "/" + tcp.server.country + "  delay = " + delay);
					//process latency with weighted algorithm.
					long weightedDelay = pingAgent.processIpsecPing(delay);
					Log.d(TAG, "weighted " + tcp.server.host + "/" + tcp.server.country + "  delay = " + weightedDelay);
					// The cast is safe in practice because the raw delay is bounded by the roughly
					// five-second deadline.
					tcp.server.delay = (int) weightedDelay;
				} else {
					tcp.server.delay = -1;
				}
			} else {
				// The server never finished within the deadline.
				tcp.server.delay = -1;
			}
		}
	}

	private boolean isDone() {
		for (TestPort p : tcps) {
			if (!p.testDone) {
				return false;
			}
		}
		return true;
	}

	private void setupChannels(Map<Channel, TestPort> map, Selector selector) {
		for (TestPort tpl : tcps) {
			SocketChannel tcp = null;
			// The InetSocketAddress constructor resolves the host name, so a slow lookup delays
			// the start of the timed section for later servers.
			InetSocketAddress socketAddress = new InetSocketAddress(tpl.server.host, tpl.server.port);
			try {
				tcp = SocketChannel.open();
				tcp.configureBlocking(false);
				// The start is stamped before protection and connect, so the measured delay
				// includes both calls.
				tpl.startTimeStamp = System.currentTimeMillis();
				//let's protect the socket or we get a loop
				ACVpnService.addSocketToProtect(this, tcp.socket());
				tcp.connect(socketAddress);
				tcp.register(selector, SelectionKey.OP_CONNECT);
				map.put(tcp, tpl);
			} catch (Throwable e) {
				close(tcp);
			}
		}
	}

	/**
	 * Checks the connection state of the channel and records the end time once it is connected.
	 *
	 * @param channel the connection
	 * @param p the test port to test
	 * @return false if the connection failed and the channel was closed
	 */
	private boolean processTcp(SocketChannel channel, TestPort p) {
		if (p.testDone) {
			return true;
		}
		try {
			if (!channel.isConnected()) {
				if (channel.isConnectionPending()) {
					// finishConnect returning false means the connect is still in progress; the
					// port stays undone and is checked again on the next pass.
					if (channel.finishConnect()) {
						p.testDone = true;
						p.endTimeStamp = System.currentTimeMillis();
						return true;
					}
				} else {
					p.testDone = true;
				}
			} else {
				p.testDone = true;
				//mark time
				p.endTimeStamp = System.currentTimeMillis();
			}
			return true;
		} catch (Throwable e) {
			// A refused or failed connect ends here, so the port is done with no end time.
			p.testDone = true;
			close(channel);
			return false;
		}
	}

	private void runTest() {
		Map<Channel, TestPort> channels = new HashMap<>();
		Selector selector = null;
		try {
			selector = Selector.open();
			setupChannels(channels, selector);
			long deadline = System.currentTimeMillis() + TEST_TIME * 1000L;
			do {
				// The deadline is checked before each select, so the loop can overrun it by up to
				// one 150 ms wait plus one polling pass.
				if (System.currentTimeMillis() >= deadline) {
					break;
				}
				selector.select(150L);
				// Readiness keys are discarded because every channel is polled on each pass
				// regardless.
				selector.selectedKeys().clear();

				//check all our channels
				for (Map.Entry<Channel, TestPort> entry : channels.entrySet()) {
					if (entry.getKey() instanceof SocketChannel) {
						// Finished but still open channels get no interest ops, so select stops
						// waking early for them.
						if (!processTcp((SocketChannel) entry.getKey(), entry.getValue())) {
							((SocketChannel) entry.getKey()).keyFor(selector).cancel();
						} else if (entry.getValue().testDone && entry.getKey().isOpen()) {
							((SocketChannel) entry.getKey()).keyFor(selector).interestOps(0);
						}
					}
				}
			} while (!isDone());
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (selector != null) {
				close(selector);
			}
			for (Map.Entry<Channel, TestPort> e : channels.entrySet()) {
				close(e.getKey());
			}
			finishTest();
		}
	}

	private static void close(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private static void close(Selector s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}

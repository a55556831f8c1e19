/*
 * Runs one background thread that reads packets from a tunnel file descriptor and throws them
 * away. start2 takes the descriptor and starts the thread. stop, or a later start2, interrupts and
 * joins that thread before closing the descriptor. On Android N and later, reads go through an
 * interruptible FileChannel; older versions use a polling loop with a 250 ms sleep.
 */
package com.download.corevpn;

import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 读取tun数据
 *
 * 目前的实现方式是我们完全抛弃tun数据，所以随便找一个办法让读线程不永久阻塞就算了
 */
public class TunReader implements Runnable {
    /**
     * Serializes closeTun so that two concurrent closes do not both interrupt, join and close the
     * same descriptor.
     */
    private static final Object sLock = new Object();
    private static TunReader instance = null;

    private int mtu;
    private volatile boolean running = false;
    private volatile ParcelFileDescriptor tunFd = null;
    private Thread thread;

    private TunReader() {
    }

    public static TunReader getInstance() {
        if (instance == null) {
            synchronized (TunReader.class) {
                if (instance == null) {
                    instance = new TunReader();
                }
            }
        }

        return instance;
    }

    /**
     * Any descriptor still held is closed first, with running left true, so the old thread has
     * finished before the new one starts reading.
     */
    public void start2(ParcelFileDescriptor tunFd, int mtu) {
        if (this.tunFd != null) {
            closeTun(false);
        }

        this.running = true;
        this.tunFd = tunFd;
        this.mtu = mtu;
        this.thread = new Thread(this);
        this.thread.start();
    }

    public void stop() {
        closeTun(true);
    }

    /**
     * Interrupting and then joining makes sure the reader thread has left run before the
     * descriptor is closed. The reference is cleared even if one of these steps throws.
     */
    private void closeTun(boolean patify) {
        if (this.tunFd != null) {
            synchronized (sLock) {
                try {
                    this.thread.interrupt();
                    this.thread.join();
                    this.tunFd.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                this.tunFd = null;
            }
        }

        if (patify) {
            this.running = false;
        }
    }

    @Override
    public synchronized void run() {
        try {
            if (this.tunFd == null) {
                return;
            }

            FileInputStream stream = new FileInputStream(tunFd.getFileDescriptor());
            // Allocates one packet-sized buffer, falling back to 1500 bytes when mtu is zero or
            // negative.
            ByteBuffer buffer = ByteBuffer.allocate(this.mtu > 0 ? this.mtu : 1500);

            while (true) {
                boolean idle = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileChannel chan = stream.getChannel();
                    // Each read fills the buffer and clear resets it, so the data is discarded.
                    // The loop ends at end of stream (-1), or when an interrupt closes the channel
                    // and the catch below swallows the resulting exception.
                    int ret = chan.read(buffer);
                    ((Buffer) buffer).clear();

                    if (ret >= 0) {
                        continue;
                    }

                    break;
                } else {
                    // Polls instead of blocking: it reads only when bytes are available and
                    // otherwise sleeps 250 ms. An interrupt during the sleep throws, and the catch
                    // then ends the thread.
                    if (stream.available() > 0) {
                        idle = false;
                        int ret = stream.read(buffer.array());
                        ((Buffer) buffer).clear();

                        if (ret < 0 || Thread.interrupted()) {
                            break;
                        }
                    }

                    if (idle) {
                        Thread.sleep(250L);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }
}

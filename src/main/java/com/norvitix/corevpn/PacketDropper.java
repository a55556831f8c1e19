/*
 * Runs one background thread that reads everything arriving on a given file descriptor and
 * discards it. start hands the descriptor to a new thread running run, and stop interrupts that
 * thread, waits for it, then closes the descriptor. isBlocking stays true across a restart and is
 * cleared only by the public stop.
 */
package com.norvitix.corevpn;

import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.nio.ByteBuffer;

public class PacketDropper implements Runnable {
    public static final int BLOCK_MTU = 1500;
    private static final Object sLock = new Object();
    private static PacketDropper sPacketDropper = null;
    private Thread mThread;
    private volatile ParcelFileDescriptor mFd;
    private volatile boolean isBlocking = false;
    private int mtu;

    private PacketDropper() {
    }

    public static PacketDropper getInstance() {
        if (sPacketDropper == null) {
            synchronized (PacketDropper.class) {
                if (sPacketDropper == null) {
                    sPacketDropper = new PacketDropper();
                }
            }
        }
        return sPacketDropper;
    }

    public boolean isBlocking() {
        return isBlocking;
    }

    /**
     * Stops any earlier reader without clearing isBlocking, so a restart with a new descriptor
     * keeps reporting true throughout. An mtu of 0 or less makes run use BLOCK_MTU.
     */
    public void start(ParcelFileDescriptor fd, int mtu) {
        if (mFd != null) {
            stop(false);
        }
        isBlocking = true;
        mFd = fd;
        this.mtu = mtu;
        mThread = new Thread(this);
        mThread.start();
    }

    public void stop() {
        stop(true);
    }

    /**
     * Interrupts and joins the reader before closing the descriptor, so the thread has left its
     * loop first; errors are printed and the descriptor is dropped regardless.
     */
    private void stop(boolean resetIsBlockingFlag) {
        if (mFd != null) {
            synchronized (sLock) {
                try {
                    mThread.interrupt();
                    mThread.join();
                    mFd.close();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                mFd = null;
            }
        }

        if (resetIsBlockingFlag) {
            isBlocking = false;
        }
    }

    @Override
    public synchronized void run() {
        try {
            if (mFd == null) {
                return;
            }
            FileInputStream in = new FileInputStream(mFd.getFileDescriptor());
            // Holds one packet; an mtu of 0 or below falls back to 1500 bytes.
            ByteBuffer packet = ByteBuffer.allocate(mtu > 0 ? mtu : BLOCK_MTU);
            while (true) {
                // On N and later the channel read blocks, and an interrupt from stop ends it with
                // an exception that exits the loop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (in.getChannel().read(packet) < 0) {
                        break;
                    }
                    // Clearing resets the position after each read; without it the buffer would
                    // fill and read would keep returning 0 in a tight spin.
                    packet.clear();
                } else {
                    // Older versions poll available() and sleep 250 ms when nothing is waiting; an
                    // interrupt during the sleep throws and ends the loop, and one that arrives
                    // after a read is caught by Thread.interrupted.
                    boolean idle = true;
                    if (in.available() > 0) {
                        int length = in.read(packet.array());
                        packet.clear();
                        if (length < 0 || Thread.interrupted()) {
                            break;
                        }
                        idle = false;
                    }
                    if (idle) {
                        Thread.sleep(250);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }
}

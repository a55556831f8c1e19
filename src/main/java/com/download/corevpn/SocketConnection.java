/*
 * Runs one TCP connection with callbacks on the main thread. connect() starts a ConnectThread that
 * opens the socket and its streams, writes the initial data and posts message 2 to mHandler.
 * mHandler then marks the connection as connected and starts a ReadThread, which posts each chunk
 * it reads back as message 5 for listener.onData. A 3-second timer posted on mainHandler ends the
 * attempt with onError unless a data message, a connect failure or closeConnection clears
 * mainHandler first. The state, socket and stream fields are shared without locks by the caller,
 * connect, read, write and main threads.
 */
package com.download.corevpn;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import us.zaltemex.common.log.Logger;

public class SocketConnection {
    private final int STATE_DISCONNECTED = 1;
    private final int STATE_CONNECTING = 2;
    private final int STATE_CONNECTED = 3;
    /**
     * Only connect() moves the state to CONNECTING and only mHandler case 2 moves it to CONNECTED.
     * Case 3, case 4 and closeConnection reset it.
     */
    private int state = STATE_DISCONNECTED;
    /**
     * The constructor connects this socket at once. If that fails it stays null, and ConnectThread
     * then opens a new one to the host and port given to connect().
     */
    public Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private SocketListener listener;
    /**
     * Set only when data arrives (case 5). A remote close before any data is reported as an error,
     * but one after data is not.
     */
    private boolean connected = false;
    private HandlerThread handlerThread;
    /**
     * Runs on handlerThread and writes the byte[] of each message with what 6, one at a time in
     * queue order.
     */
    private Handler writeHandler; // 写入数据线程
    private ConnectThread connectThread;

    private String host;
    private int port;
    private byte[] initData;
    private boolean timedOut = false;
    private ReadThread readThread;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public SocketConnection(String mHost, int mPort) {
        try {
            // Connects on the calling thread; any failure is only printed.
            socket = new Socket(mHost, mPort);
            socket.setTcpNoDelay(true); // 禁用 Nagle 算法，强制小包快速发送
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(SocketListener listener) {
        this.listener = listener;
    }

    /**
     * Only a call made in STATE_DISCONNECTED starts a connection. The write thread is started once;
     * the host, port and data fields are still set on every call.
     */
    public void connect(String host, int port, byte[] data) {
        // Runs before the state check, so even a rejected call leaves the write thread running.
        startHandlerThread();

        this.host = host;
        this.port = port;
        this.initData = data;

        Logger.debug("tcpDns", "tcp connect startConnect 1");

        // A repeat call has already replaced host, port and initData. ConnectThread reads those
        // fields only after it starts, so a repeat call during CONNECTING may change the data it
        // sends.
        if (state != STATE_DISCONNECTED) {
            return;
        }

        Logger.debug("tcpDns", "tcp connect startConnect 2");

        // Cleared so the new ReadThread is not stopped by a flag left over from an earlier
        // timed-out attempt.
        timedOut = false;
        state = STATE_CONNECTING;

        connectThread = new ConnectThread();
        connectThread.start();

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timedOut = true;
                closeConnection();
                // Drops any connected or data message queued before the timeout, so none is
                // delivered after onError.
                mHandler.removeCallbacksAndMessages(null);
                if (listener != null) {
                    listener.onError();
                }
                mainHandler.removeCallbacksAndMessages(null);
            }
        }, 3000);
    }

    /**
     * Every listener callback runs here on the main thread, in the order the worker threads posted
     * them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    // If closeConnection ran before this message arrived, the state is no longer
                    // CONNECTING, so the new socket is closed instead of read.
                    if (state != STATE_CONNECTING) {
                        closeConnection();
                        break;
                    }
                    state = STATE_CONNECTED;
                    readThread = new ReadThread();
                    readThread.start();
                    break;
                }
                case 3: {// 服务器连接断开
                    if (!connected) {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                    state = STATE_DISCONNECTED;
                    closeConnection();
                    break;
                }
                case 4: {
                    // Sets the state without calling closeConnection. Clearing mainHandler cancels
                    // the timeout, so onError is reported only once.
                    state = STATE_DISCONNECTED;
                    if (listener != null) {
                        listener.onError();
                    }
                    mainHandler.removeCallbacksAndMessages(null);
                    break;
                }
                case 5: {// 读取数据
                    connected = true;
                    if (listener != null) {
                        listener.onData((byte[]) msg.obj);
                    }
                    // The first chunk cancels the timeout, which makes any reply within 3 seconds
                    // count as success.
                    mainHandler.removeCallbacksAndMessages(null);
                    break;
                }
            }
        }
    };

    /**
     * 建立连接, 连接建立后发送初始数据
     */
    class ConnectThread extends Thread {
        public void run() {
            try {
                // socket建立连接
                if (socket == null) {
                    // Reached only when the constructor's connect failed. This one runs off the
                    // main thread.
                    socket = new Socket(host, port);
                }

                if (socket != null) {
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    Log.d("inno_ssr", "create inoutstream");
                } else {
                    Logger.debug("tcpDns", "tcp connect mSocket == null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 连接出错
                mHandler.sendEmptyMessage(4);
                return; // 终止后面的代码
            }
            // socket连接成功
            mHandler.sendEmptyMessage(2);
            // 发送初始数据
            if ((initData != null) && (initData.length > 0)) {
                // Written on this thread right after message 2 is posted, possibly before mHandler
                // has started the ReadThread. The socket buffers any reply until it is read.
                sendBytes(initData);
            }
        }
    }

    class ReadThread extends Thread {
        private boolean stopped = false;

        public ReadThread() {
        }

        public void run() {
            // Reused for every read, so each chunk is copied into an array of exactly count bytes
            // before it is posted.
            byte[] data = new byte[1024];
            int count = 0;
            // Counts every read attempt and is never reset. An IOException on reads 1 to 3 sleeps
            // 50 ms and retries; on read 5, retryCount is 5 (more than 3), so message 3 is sent
            // and the loop ends.
            int retryCount = 0;
            Log.d("inno_ssr", "tcp connected");
            while (!stopped) {
                // 在这里等待数据
                try {
                    // closeConnection nulls inputStream and sets stopped. A read already blocked
                    // ends with an IOException once the socket is closed.
                    if (inputStream == null || stopped) {
                        break;// 提前结束循环同时会终止线程
                    }
                    retryCount++;
                    Log.d("inno_ssr", "read");
                    count = inputStream.read(data); // 在这里等待数据，有数据了，才会接着运行下面的代码
                    // After a timeout or stop, the bytes just read are discarded.
                    if (timedOut || stopped) {
                        break;
                    }

                    Log.d("inno_ssr", "count = " + (count));

                    // A blocking read into a non-empty buffer returns at least 1 byte, or -1 at
                    // end of stream.
                    if (count != -1) {
                        Log.d("inno_ssr", "count > 0 ");
                        byte[] receData = new byte[count];
                        System.arraycopy(data, 0, receData, 0, count);

                        Message msg = new Message();
                        msg.what = 5;
                        msg.obj = receData;
                        mHandler.sendMessage(msg);
                    } else {
                        // socket closed
                        Log.d("inno_ssr", "count == -1 && closed");
                        mHandler.sendEmptyMessage(3);// 服务器连接断开
                        break;
                    }
                } catch (IOException e) {
                    Log.d("inno_ssr", "exception");
                    e.printStackTrace();
                    try {
                        sleep(50);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    if (retryCount > 3) {
                        mHandler.sendEmptyMessage(3);// 服务器连接断开
                        break; // 终止死循环，这样线程也同时终止了;
                    }
                }
            }
            Log.d("inno_ssr", "break");
        }

        void stopReading() {
            stopped = true;
        }
    }

    //初始化 writeThread
    private void startHandlerThread() {
        // Only one write thread is made per instance, however often connect() is called.
        if (handlerThread != null) {
            return;
        }
        handlerThread = new HandlerThread("handler_thread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        writeHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 6) {
                    sendBytes((byte[]) msg.obj);
                }
            }
        };
    }

    /**
     * Called from ConnectThread and the write thread. It does nothing when there is no stream, and
     * write errors are printed without any listener callback.
     */
    private void sendBytes(byte[] msg) {
        if (outputStream == null) {
            return;
        }
        try {
            Log.d("inno_ssr", "send socket");
            outputStream.write(msg);
            outputStream.flush();
        } catch (Exception e) {
            Log.d("inno_ssr", "wirtemsg excption");
            e.printStackTrace();
        }
    }

    /**
     * Callable from any thread. The null checks let a second call skip what is already closed.
     */
    public void closeConnection() {
        Log.d("inno_ssr", "closeConnection");
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Stopping only sets a flag; the socket close above is what ends a blocked read.
        if (readThread != null) {
            readThread.stopReading();
            readThread = null;
        }
        // Clearing mainHandler also cancels the pending timeout, so closing before it fires means
        // no timeout onError.
        state = STATE_DISCONNECTED;
        //自己移除 mainHandler
        mainHandler.removeCallbacksAndMessages(null);
    }
}

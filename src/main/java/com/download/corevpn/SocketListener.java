/*
 * Receives each chunk SocketConnection reads and its connect, timeout or early-close errors.
 */
package com.download.corevpn;

public interface SocketListener {
    void onData(byte[] buffer);
    void onError();
}

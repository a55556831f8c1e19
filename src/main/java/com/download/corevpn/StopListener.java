/*
 * Declares one callback, onRevoke, which takes no arguments and returns nothing.
 */
package com.download.corevpn;

public interface StopListener {
    public void onRevoke();
}

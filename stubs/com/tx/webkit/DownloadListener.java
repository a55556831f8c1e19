// Stand-in for the web kernel SDK's DownloadListener (the kernel itself is missing; see README).
package com.tx.webkit;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}

/*
 * Parses Instagram edge data from a URL into BrowserView's beans: the first URL always fills them,
 * and later URLs replace them only when they lack additionalDataPrefix.
 */
package zentetro.norvitix.video.downloader.home

import com.syravel.down.webdata.bean.instagram.InstagramParser

internal class InsertUrlRunnable(private val events: WebChromeEvents, private val url: String) : Runnable {
    override fun run() {
        if (events.browserView.getInstagramBeans() == null) {
            events.browserView.setInstagramBeans(InstagramParser.parseEdges(url))
        } else {
            if (!url.contains(InstagramParser.additionalDataPrefix))
                events.browserView.setInstagramBeans(InstagramParser.parseEdges(url))
        }
    }
}

package zentetro.norvitix.video.downloader.home

import com.syravel.down.webdata.bean.util.UrlInsUtil

internal class InsertUrlRunnable(private val events: WebChromeEvents, private val url: String) : Runnable {
    override fun run() {
        if (events.browserView.getInstagramBeans() == null) {
            events.browserView.setInstagramBeans(UrlInsUtil.parseInsBeans(url))
        } else {
            if (!url.contains(UrlInsUtil.insLastDataKey))
                events.browserView.setInstagramBeans(UrlInsUtil.parseInsBeans(url))
        }
    }
}

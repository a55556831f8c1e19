/*
 * Shows YouTube mobile search results in the base fragment's WebView and turns taps on them into
 * the app's own video details screen. The same script runs when the page starts and again when it
 * finishes. It hides YouTube's header and menus, and on each result card it takes the video id
 * from the card's watch link, stores it, removes the link and adds a click handler that logs a
 * "cloud_youtube" message. handleJsMessage parses that message into ListBean objects and posts
 * OpenVideoRunnable to the main thread, which opens VideoDetailsActivity at the tapped position.
 * The keyWord and keyFrom values used in event reports come from the base class.
 */
package zentetro.norvitix.video.downloader.home.searchresult

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import us.zaltemex.common.utils.ThreadUtils
import zentetro.norvitix.calmeto.main.details.VideoDetailsActivity
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.bean.DiscoverVideos.DataBean.ListBean
import zentetro.norvitix.video.downloader.home.contentflow.adapter.PageMode
import zentetro.norvitix.video.downloader.inject.VideoEventTracker
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager
import org.json.JSONObject
import java.util.concurrent.ThreadLocalRandom

class SearchResultYtbFragment : SearchResultItemBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_item_search_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The search URL is set before bindViews and initWebView, so both run with the YouTube
        // base URL already in place.
        setupSearchUrl(SearchEngineManager.SearchEngine.YouTubeType.INSTANCE.engine.baseUrl)

        bindViews(view)
        initWebView()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back to the fragment reports another result show.
        VideoEventTracker.INSTANCE.reportJuheResultShow("youtube", keyWord, keyFrom)
    }

    // The injected script hides the page chrome and reports taps on result items through console.log
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Cards that already have a vid attribute are skipped, so repeated passes never add a
        // second click listener to a card. The script runs again on every scroll and whenever the
        // .spinner element changes visibility, which tags cards loaded later. The index sent on a
        // tap is the card's position in the NodeList of ytm-compact-video-renderer elements, the
        // same order as the result array.
        view?.evaluateJavascript(
            "javascript:(()=>{let e=document.createElement(\"div\");" +
                    "function t(){document.querySelectorAll(\"ytm-compact-video-renderer\").forEach(((e,t,r)=>{e.getAttribute(\"vid\")||(e.querySelectorAll(\"a\").forEach(((t,r,n)=>{if(t){let r=t.getAttribute(\"href\");r&&-1!==r.indexOf(\"/watch?v=\")&&(t.removeAttribute(\"href\"),e.setAttribute(\"vid\",r.split(\"/watch?v=\")[1].split(\"&\")[0]))}})),e.addEventListener(\"click\",(function(){!function(e){let t=document.querySelectorAll(\"ytm-compact-video-renderer\"),r=[];for(let e=0;e<t.length;e++)r.push({vid:t[e].getAttribute(\"vid\"),img:t[e].querySelector(\"img.video-thumbnail-img\").src,title:t[e].querySelector(\"h4\").textContent});console.log(\"cloud_youtube\"+JSON.stringify({index:e,result:r}))}(t)})))}))}" +
                    "e.innerHTML=\"<style>.pivot-bar-slide-in,#header-bar,ytm-pivot-bar-renderer,ytm-compact-channel-renderer,.compact-media-item-menu {display:none!important;}ytm-app.sticky-player{padding-top:0px!important}</style>\",document.getElementsByTagName(\"head\")[0].appendChild(e.firstElementChild),t()," +
                    "window.addEventListener(\"scroll\",(function(){t()})),new IntersectionObserver((function(){t()})).observe(document.querySelector(\".spinner\"))})();",
            null
        )
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Each run of the script adds another style element and another scroll listener to the
        // page.
        view?.evaluateJavascript(
            "javascript:(()=>{let e=document.createElement(\"div\");" +
                    "function t(){document.querySelectorAll(\"ytm-compact-video-renderer\").forEach(((e,t,r)=>{e.getAttribute(\"vid\")||(e.querySelectorAll(\"a\").forEach(((t,r,n)=>{if(t){let r=t.getAttribute(\"href\");r&&-1!==r.indexOf(\"/watch?v=\")&&(t.removeAttribute(\"href\"),e.setAttribute(\"vid\",r.split(\"/watch?v=\")[1].split(\"&\")[0]))}})),e.addEventListener(\"click\",(function(){!function(e){let t=document.querySelectorAll(\"ytm-compact-video-renderer\"),r=[];for(let e=0;e<t.length;e++)r.push({vid:t[e].getAttribute(\"vid\"),img:t[e].querySelector(\"img.video-thumbnail-img\").src,title:t[e].querySelector(\"h4\").textContent});console.log(\"cloud_youtube\"+JSON.stringify({index:e,result:r}))}(t)})))}))}" +
                    "e.innerHTML=\"<style>.pivot-bar-slide-in,#header-bar,ytm-pivot-bar-renderer,ytm-compact-channel-renderer,.compact-media-item-menu {display:none!important;}ytm-app.sticky-player{padding-top:0px!important}</style>\",document.getElementsByTagName(\"head\")[0].appendChild(e.firstElementChild),t()," +
                    "window.addEventListener(\"scroll\",(function(){t()})),new IntersectionObserver((function(){t()})).observe(document.querySelector(\".spinner\"))})();",
            null
        )
        super.onPageFinished(view, url)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
    }

    override fun handleJsMessage(
            msg: String?,
            lineNumber: Int,
            sourceID: String?
    ): Boolean {
        // A tapped result arrives as "cloud_youtube" followed by JSON with the index and the listed videos
        if (msg?.contains("cloud_youtube") == true) {
            // Removing the marker leaves only the JSON, for example
            // {"index":2,"result":[{"vid":..},..]}, which gives index 2 into the list built below.
            val content = msg.replace("cloud_youtube", "")
            val jsonObj = JSONObject(content)
            // optInt returns 0 when "index" is absent, which selects the first result.
            val index = jsonObj.optInt("index")
            val arr = jsonObj.optJSONArray("result")
            val list = arrayListOf<ListBean>()
            // When "result" is missing, the block is skipped and the list stays empty.
            arr?.apply {
                val len = length()
                for (i in 0 until len) {
                    val item = get(i) as JSONObject
                    list.add(buildVideoBean(item.optString("vid"), item.optString("img"), item.optString("title")))
                }
            }
            VideoEventTracker.INSTANCE.reportJuheResultClick("youtube", keyWord, keyFrom)
            // The activity start is posted through ThreadUtils.runOnMainThread and is not run on
            // the console-message callback.
            ThreadUtils.runOnMainThread(OpenVideoRunnable(list, index, this))
        }
        // The base handler is always called, and its result is returned whether or not the message
        // matched.
        return super.handleJsMessage(msg, lineNumber, sourceID)
    }

    /**
     * Holds the whole parsed list along with the index, so the details screen gets every result
     * and can swipe between them from the tapped one. run() sets from to "searchresult", replacing
     * the "juhe_result" value given by buildVideoBean.
     */
    private class OpenVideoRunnable(
            private val list: ArrayList<ListBean>,
            private val index: Int,
            private val fragment: SearchResultYtbFragment
    ) : Runnable {
        override fun run() {
            val bean = list[index]
            bean.from = "searchresult"
            VideoDetailsActivity.startVideoDetails(
                    fragment.context,
                    bean,
                    list,
                    index,
                    PageMode.SwipeFullscreen.value
            )
        }
    }

    /**
     * Null inputs become empty strings, and id and vid both hold the video id. Each of the four
     * counts is drawn on its own from ThreadLocalRandom in the range 1000 to 99999, because
     * nextLong's upper bound is exclusive. sourceUrl is the mobile watch URL with the vid
     * appended.
     */
    private fun buildVideoBean(
        vid: String?,
        img: String?,
        title: String?
    ): ListBean {
        val bean = ListBean()
        bean.id = vid ?: ""
        bean.vid = vid ?: ""
        bean.img = img ?: ""
        bean.title = title ?: ""
        bean.site = "Youtube"
        bean.d_allow = "0"
        bean.pub_id = ""
        bean.likeNum = ThreadLocalRandom.current().nextLong(1000, 100000).toString()
        bean.shareNum = ThreadLocalRandom.current().nextLong(1000, 100000).toString()
        bean.downloadNum = ThreadLocalRandom.current().nextLong(1000, 100000).toString()
        bean.playNum = ThreadLocalRandom.current().nextLong(1000, 100000).toString()
        bean.from = "juhe_result"
        bean.sourceUrl = String.format("%s%s", "https://m.youtube.com/watch?v=", vid)
        return bean
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the search word and source under "args_key_word" and "args_key_from" in the
         * fragment's arguments Bundle.
         */
        fun newInstance(
                word: String,
                from : String): SearchResultYtbFragment {
            val fragment = SearchResultYtbFragment()
            val args = Bundle()
            args.putString("args_key_word", word)
            args.putString("args_key_from", from)
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Displays search results for one query word as a paged, pull-to-refresh video list and reports
 * impressions as the user scrolls. newInstance stores the arguments, and onViewCreated reads them
 * back into searchWord, searchFrom and searchSource before initViews wires the list, the refresh
 * layout and the retry action and starts the first request. fetchSearchResults sends the word and
 * the paging token mNpt to SearchApi. SearchResponseCallback then parses the reply, converts each
 * item with buildListBean, updates mNpt and posts the list change through BusyManager. Empty
 * replies end in finishLoading and failed ones in onFailure; both stop the refresh or load-more
 * gesture and may show the default view.
 */
package zentetro.norvitix.video.downloader.home.searchresult

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.common.unit.net.DefaultRequestCallback
import com.sysatro.async.BusyManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import zentetro.norvitix.calmeto.main.language.ResourceStrings
import zentetro.norvitix.calmeto.main.search.api.SearchApi
import zentetro.norvitix.calmeto.main.search.bean.SugSearchBean
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.bean.DiscoverVideos
import zentetro.norvitix.video.downloader.home.contentflow.HomeContentBaseFragment
import zentetro.norvitix.video.downloader.home.searchresult.adapter.SearchResultAdapter
import zentetro.norvitix.video.downloader.inject.VideoEventTracker
import zentetro.norvitix.video.downloader.report.VideoEventReporter
import zentetro.norvitix.video.downloader.ui.CustomHeader
import java.util.Locale
import java.util.concurrent.ThreadLocalRandom
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SearchResultLocalFragment : HomeContentBaseFragment() {

    private lateinit var localRecyclerView: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Filled from the arguments in onViewCreated; while searchWord is empty, fetchSearchResults
     * sends no request.
     */
    private var searchWord = ""
    private var searchFrom = ""
    private var searchSource = ""

    /**
     * The same instance is handed to the adapter in initViews, so it is changed only inside
     * BusyManager.runOrPost blocks, and each change there is followed by a notify call.
     */
    private val searchLocalEntities = ArrayList<DiscoverVideos.DataBean.ListBean>()
    private lateinit var searchLocalAdapter: SearchResultAdapter
    private var progressLayout: View? = null
    /**
     * Paging token from the last reply. Null or empty makes load-more finish at once without a
     * request; a refresh resets it to null so the request starts from the first page.
     */
    private var mNpt: String? = null

    companion object {
        /**
         * Stores the three values under the keys onViewCreated reads back; source defaults to an
         * empty string.
         */
        fun newInstance(
            word: String,
            from: String,
            source: String? = ""
        ): SearchResultLocalFragment {
            val fragment = SearchResultLocalFragment()
            val argument = Bundle()
            argument.putString("args_key_word", word)
            argument.putString("args_key_from", from)
            argument.putString("args_key_source", source)
            fragment.arguments = argument
            return fragment
        }
    }

    override fun onPageShown() {

    }

    override fun onPageHidden() {
    }

    override fun refreshContent() {
    }

    /** Shows or hides the loading layout over the results. */
    private fun setLoadingVisibilityValue(visibility: Int) {
        progressLayout?.visibility = visibility
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_result_local, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val argument = arguments
        if (null != argument) {
            // getString returns a nullable String, and toString on a missing value gives the text
            // "null" rather than a Kotlin null.
            searchWord = argument.getString("args_key_word").toString()
            searchFrom = argument.getString("args_key_from").toString()
            searchSource = argument.getString("args_key_source").toString()
        }
        // Must run after the arguments are read, because initViews builds the adapter from
        // searchWord and searchFrom and fires the first request.
        initViews(view)
    }

    override fun onResume() {
        super.onResume()
        // Sends a show report each time the fragment resumes, not only on first display.
        VideoEventTracker.INSTANCE.reportJuheResultShow("hot", searchWord, searchFrom)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Starts at -1 so the first scroll reports; repeated onScrolled calls with the same first
     * fully visible item send nothing.
     */
    private var lastReportPos = -1

    /**
     * Reports one impression for the first fully visible item when it differs from the last one
     * reported. When no item is fully visible the position is -1, get(-1) throws, and the outer
     * catch absorbs the exception after lastReportPos has already been set.
     */
    private fun reportVisibleVideo() {
        try {
            val linearLayoutManager = localRecyclerView.layoutManager as LinearLayoutManager
            val pos: Int = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
            if (pos != lastReportPos) {
                lastReportPos = pos
                val videoDataBean = searchLocalEntities.get(pos)
                try {
                    // Each array holds exactly one entry, so the event describes a single video;
                    // the unused id fields carry empty strings.
                    val json = JSONObject()
                    json.put("key", "searchresult")
                    json.put("strategys", JSONArray().put(videoDataBean.strategy))
                    json.put("time_stamps", JSONArray().put(System.currentTimeMillis()))
                    json.put("tids", JSONArray().put(""))
                    json.put("type", 12)
                    json.put("vids", JSONArray().put(videoDataBean.id))
                    json.put("authorids", JSONArray().put(""))
                    json.put("playlistids", JSONArray().put(""))
                    VideoEventReporter.getInstance().reportEvent(json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun initViews(view: View) {
        progressLayout = view.findViewById(R.id.search_result_progress_layout)
        defaultContainer = view.findViewById(R.id.fl_default_container)
        // The non-null assertion fails at once if the inflated layout lacks this view.
        localRecyclerView = view.findViewById(R.id.rc_local_item)!!
        disableItemAnimator(localRecyclerView)

        localRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                reportVisibleVideo()
            }
        })

        // Pull-down refresh passes true, which resets the token and replaces the list when the
        // reply arrives.
        refreshLayout = view.findViewById(R.id.local_refresh_layout)!!
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                fetchSearchResults(true)
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // An empty token means the server reported no next page, so the gesture is closed
                // without calling the API.
                if (TextUtils.isEmpty(mNpt)) {
                    this@SearchResultLocalFragment.refreshLayout.finishLoadMore()
                } else {
                    fetchSearchResults(false)
                }
            }
        })
        searchLocalAdapter = SearchResultAdapter(searchWord, searchFrom)
        // The adapter reads this list directly; the callback later fills it and then notifies the
        // adapter.
        searchLocalAdapter.data = searchLocalEntities
        localRecyclerView.layoutManager = LinearLayoutManager(context)
        localRecyclerView.setAdapter(searchLocalAdapter)
        setLoadingVisibilityValue(View.VISIBLE)
        // The first load passes false, so the reply is appended with notifyItemRangeInserted; mNpt
        // is still null here, so it requests the first page.
        fetchSearchResults(false)
        // Retry shows the loading layout again and reloads from the first page.
        setRetryListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setLoadingVisibilityValue(View.VISIBLE)
                fetchSearchResults(true)
            }
        })
    }

    private fun fetchSearchResults(refresh: Boolean) {
        // Returning here means no callback runs for this call.
        if (TextUtils.isEmpty(searchWord)) {
            return
        }
        if (refresh) {
            mNpt = null
        }
        // The callback captures the fragment and the refresh flag so the reply knows whether to
        // replace or append.
        SearchApi.getInstance().requestWithParams(searchWord, "video", mNpt, SearchResponseCallback(this@SearchResultLocalFragment, refresh))
    }

    /**
     * Handles replies that carry no items. On refresh the header reports 0 videos and the list is
     * cleared; on load-more the shown items stay. For example, with 20 items shown, an empty
     * load-more reply only finishes the gesture, keeps the 20 items and shows no default view.
     */
    private fun finishLoading(refresh: Boolean) {
        BusyManager.runOrPost {
            setLoadingVisibilityValue(View.GONE)
            if (refresh) {
                (refreshLayout.refreshHeader as CustomHeader).setRefreshMsg(String.format(Locale.ENGLISH, ResourceStrings.getResourceString(
                    R.string.ten_videos_updated), 0))
                refreshLayout.finishRefresh()
                searchLocalEntities.clear()
                searchLocalAdapter.notifyDataSetChanged()
            } else {
                refreshLayout.finishLoadMore()
            }
            // The default view appears only when nothing is left to show.
            if (searchLocalEntities.isEmpty()) {
                showDefaultView(-1)
                setEmptyState(2, "main_page", 0)
            }
        }
    }

    /**
     * Parsing runs wherever the request layer invokes it; every view and list change is moved into
     * BusyManager blocks.
     */
    private class SearchResponseCallback constructor(private val fragment: SearchResultLocalFragment, private val refresh: Boolean) : DefaultRequestCallback() {

        override fun onResponse(response: String) {
            try {
                val jsonObj = JSONObject(response)
                // Any code other than 0, a missing data object or list, or an empty list falls
                // through to finishLoading.
                if (jsonObj.getInt("code") == 0) {
                    val juHeJsonObj = jsonObj.optJSONObject("data")
                    if (juHeJsonObj != null && !juHeJsonObj.isNull("list")) {
                        val resultObj = juHeJsonObj.optJSONArray("list")
                        if (resultObj != null && resultObj.length() > 0) {
                            // Gson maps the array to SugV2 items; only the first element is used,
                            // and it holds both the next token and the nested video list.
                            val lst: List<SugSearchBean.SugV2?> =
                                Gson().fromJson(
                                    resultObj.toString(),
                                    object: TypeToken<List<SugSearchBean.SugV2?>?>() {}.type
                                )
                            // This local list shadows the fragment field, so conversion finishes
                            // before the UI block merges the results.
                            val searchLocalEntities = ArrayList<DiscoverVideos.DataBean.ListBean>()
                            var result: SugSearchBean.SugV2? = null
                            if (lst != null) {
                                result = lst.get(0)
                            }
                            if(result != null) {
                                // The token is updated here, before the UI block runs, so the next
                                // load-more uses it.
                                fragment.mNpt = result.npt
                                val videos: List<SugSearchBean.SugV2> = result.list
                                for (video in videos) {
                                    searchLocalEntities.add(fragment.buildListBean(video))
                                }
                                BusyManager.runOrPost {
                                    fragment.setLoadingVisibilityValue(View.GONE)
                                    // The empty catch ignores a header that is not a CustomHeader
                                    // and does not stop the list update that follows.
                                    try {
                                        (fragment.refreshLayout.refreshHeader as CustomHeader).setRefreshMsg(String.format(Locale.ENGLISH, ResourceStrings.getResourceString(
                                            R.string.ten_videos_updated), searchLocalEntities.size))
                                    } catch (e: Exception) {
                                    }
                                    if (refresh) {
                                        // Clearing before addAll makes a refresh replace the old
                                        // results instead of appending to them.
                                        fragment.searchLocalEntities.clear()
                                        fragment.refreshLayout.finishRefresh()
                                    } else {
                                        fragment.refreshLayout.finishLoadMore()
                                    }
                                    fragment.searchLocalEntities.addAll(searchLocalEntities)
                                    if (refresh) {
                                        fragment.searchLocalAdapter.notifyDataSetChanged()
                                    } else {
                                        // The inserted range starts at the old size. For example,
                                        // 20 shown plus 10 new gives size 30, so insertion starts
                                        // at 20 with a count of 10.
                                        fragment.searchLocalAdapter.notifyItemRangeInserted(fragment.searchLocalEntities.size - searchLocalEntities.size, searchLocalEntities.size)
                                    }
                                    fragment.hideDefaultViewDelayed(0)
                                }
                            }
                        } else {
                            fragment.finishLoading(refresh)
                        }
                    } else {
                        fragment.finishLoading(refresh)
                    }
                } else {
                    fragment.finishLoading(refresh)
                }
            } catch (e: Exception) {
                // A parse exception hides only the loading layout; the refresh or load-more
                // gesture is not finished here.
                BusyManager.runOrPostFunction {
                    fragment.setLoadingVisibilityValue(View.GONE)
                }
            }
        }

        override fun onFailure(errorCode: Int, msg: String) {
            // Ends whichever gesture started the request and shows the default view even if items
            // are already listed.
            BusyManager.runOrPostFunction {
                fragment.setLoadingVisibilityValue(View.GONE)
                if (refresh) {
                    fragment.refreshLayout.finishRefresh()
                } else {
                    fragment.refreshLayout.finishLoadMore()
                }
                fragment.showDefaultView(-1)
                fragment.setEmptyState(2, "main_page", 0)
            }
        }
    }

    /**
     * Copies one search item into the list model used by the adapter, turning null strings into
     * empty ones.
     */
    private fun buildListBean(v: SugSearchBean.SugV2): DiscoverVideos.DataBean.ListBean {
        val listBean = DiscoverVideos.DataBean.ListBean()
        listBean.id = v.id ?: ""
        listBean.vid = v.vid ?: ""
        listBean.img = v.img ?: ""
        listBean.title = v.name ?: ""
        listBean.site = v.site ?: ""
        listBean.dura = v.dura ?: ""
        listBean.ctime = v.ctime ?: ""
        // The site comparison ignores case, so any spelling of "youtube" gives "0" and every other
        // site, including null, gives "1".
        listBean.d_allow = if ("youtube".equals(v.site, true)) "0" else "1"
        // nextLong(1000, 100000) draws from 1000 to 99999, so like, share and download counts
        // always have four or five digits.
        listBean.likeNum = ThreadLocalRandom.current().nextLong(1000, 100000).toString()
        listBean.shareNum = ThreadLocalRandom.current().nextLong(1000, 100000).toString()
        listBean.downloadNum = ThreadLocalRandom.current().nextLong(1000, 100000).toString()
        // The server play count is used when present; a random number is drawn only when it is
        // null.
        listBean.playNum = v.play_num ?: ThreadLocalRandom.current().nextLong(1000, 100000).toString()
        listBean.from = "juhe_result"
        // The page address is built from vid; a null vid is formatted as the text "null".
        listBean.sourceUrl = String.format("%s%s", "https://m.youtube.com/watch?v=", v.vid)
        // When vs is null, resource keeps whatever default ListBean gives it.
        v.vs?.let {
            val resourceBeans = arrayListOf<DiscoverVideos.DataBean.ListBean.ResourceBean>()
            for (j in 0 until it.size) {
                val resourceBean = DiscoverVideos.DataBean.ListBean.ResourceBean()
                resourceBean.quality = it[j].quality
                resourceBean.url = it[j].url
                resourceBean.width = it[j].width
                resourceBeans.add(resourceBean)
            }
            listBean.resource = resourceBeans
        }

        listBean.pub_id = v.pub_id
        listBean.pub_icon = v.pub_icon
        listBean.pub_name = v.pub_name
        listBean.pub_time = v.pub_time

        return listBean
    }

    /**
     * Turning off change animations means notify calls rebind items in place without cross-fading
     * them; the cast is nullable because a RecyclerView may have no animator.
     */
    private fun disableItemAnimator(recyclerView: RecyclerView) {
        val animator = recyclerView.itemAnimator as SimpleItemAnimator?
        animator?.supportsChangeAnimations = false
    }
}

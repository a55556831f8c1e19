/*
 * Shows a search keyword in a gradient top bar and pages through categories of search results in a
 * ViewPager tied to a TabLayout. The keyword and source passed to newInstance are read in
 * onViewCreated before setupViews runs, because the title text, the pager adapter and both click
 * handlers use them. Both the title and the back icon pop the current screen through
 * MainActivity.onBackPressed and build the default search engine's URL from the keyword. Tab text
 * styling is applied once for the first tab and then kept in step by TabSelectionListener.
 */
package zentetro.norvitix.video.downloader.home.searchresult

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.common.unit.util.DensityUtils
import com.common.unit.util.EventBusUtils
import com.common.unit.util.DrawableUtils
import com.google.android.material.tabs.TabLayout
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents
import zentetro.norvitix.video.downloader.MainActivity
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.home.searchresult.adapter.SearchResultPagerAdapter
import zentetro.norvitix.video.downloader.locationbar.UrlBarLayout
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager
import zentetro.norvitix.video.downloader.tab.TabController
import java.net.URLEncoder

/**
 * 容纳搜索结果的container，主要有两个功能，显示搜索结果的关键字，显示不同类型的搜索结果
 */
class SearchResultContainerFragment : Fragment() {
    companion object {
        private const val KEY_WORD = "args_key_word"

        //数据来源
        private const val FROM = "args_key_from"
        /**
         * Both strings go into the arguments bundle, which Android restores when it recreates the
         * fragment, so a plain constructor would lose them.
         */
        fun newInstance(word: String, from: String): SearchResultContainerFragment {
            val container = SearchResultContainerFragment()
            val bundle = Bundle()
            bundle.let { it.putString(KEY_WORD, word) }
            bundle.let { it.putString(FROM, from) }
            container.arguments = bundle
            return container
        }
    }

    /**
     * Both start empty and are set only in loadArguments. If there are no arguments, they stay
     * empty.
     */
    private var keyword: String = ""
    private var from: String = ""

    private lateinit var rlBar: RelativeLayout
    private lateinit var titleContainer: ViewGroup
    private lateinit var ivBack: ImageView
    private lateinit var tvTitle: TextView

    private lateinit var vpSearchResult: ViewPager
    private lateinit var tlSearchResult: TabLayout
    private lateinit var searchPagerAdapter: SearchResultPagerAdapter
    private lateinit var tabColors: IntArray

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_result, container, false) as View?
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadArguments()
        setupViews(view)
    }

    private fun loadArguments() {
        arguments?.let {
            // When a key is missing, getString returns null and the nullable toString turns it
            // into the text "null", not an empty string.
            keyword = it.getString(Companion.KEY_WORD).toString()
            from = it.getString(Companion.FROM).toString()
        }
    }

    fun setupViews(view: View) {
        tabColors = resources.getIntArray(R.array.color_tab_search_result)
        rlBar = view.findViewById(R.id.sr_url_bar_content_layout)!!
        // The bar background is a left-to-right gradient between the two colors.
        rlBar!!.background = DrawableUtils.createGradientDrawable(context, 0f, "#ffcb00", "#ff5500", GradientDrawable.Orientation.LEFT_RIGHT)
        val statusHigt = DensityUtils.getStatusBarHeight(context)
        // The top padding equals the status bar height, so the bar's contents sit below the status
        // bar.
        rlBar!!.setPadding(0, statusHigt, 0, 0)

        titleContainer = view.findViewById(R.id.ll_web_url_bar_title)!!
        // The handler pops back first and then decides. If the home screen is showing, or homeRoot
        // is null, it posts a SearchResultEvent. Otherwise it shows the browser and loads the
        // search URL directly, skipping the event.
        titleContainer!!.setOnClickListener({
            (context as MainActivity).onBackPressed()

            (context as? MainActivity)?.let {
                // A null homeRoot counts as showing the home screen, so control falls through to
                // posting the event.
                if (it.homeRoot?.isHomeShowing ?: true) {
                    return@let
                }

                (context as? MainActivity)?.let {
                    it.homeRoot?.showBrowser()
                    TabController.loadUrl(
                        String.format(SearchEngineManager.INSTANCE.defaultType.engine.baseUrl, URLEncoder.encode(keyword)),
                        false
                    )
                }
                return@setOnClickListener
            }

            // The URL is the engine's baseUrl format with the encoded keyword inserted. For
            // example, the keyword "cat videos" is encoded as "cat+videos".
            EventBusUtils.post(
                EventbusEvents.SearchResultEvent(
                    "address",
                    String.format(SearchEngineManager.INSTANCE.defaultType.engine.baseUrl, URLEncoder.encode(keyword)),
                    keyword
                )
            )
        })
        ivBack = view.findViewById(zentetro.norvitix.video.downloader.R.id.backIcon)!!
        // Unlike the title, the back icon always posts the event first and only then pops back.
        ivBack.setOnClickListener(View.OnClickListener {
            EventBusUtils.post(
                EventbusEvents.SearchResultEvent(
                    "address",
                    String.format(SearchEngineManager.INSTANCE.defaultType.engine.baseUrl, URLEncoder.encode(keyword)),
                    keyword
                )
            )

            (context as MainActivity).onBackPressed()
        })
        tvTitle = view.findViewById(zentetro.norvitix.video.downloader.R.id.web_url_bar_text)!!
        tvTitle.setText(keyword)
        searchPagerAdapter =
            SearchResultPagerAdapter(context, childFragmentManager, keyword, from)
        vpSearchResult = view.findViewById<ViewPager>(R.id.vp_search_result)!!
        tlSearchResult = view.findViewById<TabLayout>(R.id.tl_search_result)!!
        vpSearchResult!!.adapter = searchPagerAdapter
        vpSearchResult!!.addOnPageChangeListener(PageChangeListener())
        // Setting the limit to the page count keeps every result page alive, so switching tabs
        // never recreates them. For example, with 3 pages the limit is 3.
        vpSearchResult!!.offscreenPageLimit = searchPagerAdapter.count
        tlSearchResult!!.setupWithViewPager(vpSearchResult)
        // Custom views are set after setupWithViewPager, which builds the tabs from the adapter.
        // The loop gives the first tab, which starts selected, the selected style and every other
        // tab the unselected style.
        for (i in 0 until searchPagerAdapter!!.count) {
            val tab: TabLayout.Tab? = tlSearchResult.getTabAt(i)
            tab?.setCustomView(R.layout.item_search_result_tab)
            tab?.customView?.findViewById<TextView?>(R.id.search_result_tab_text).let {
                it?.text = searchPagerAdapter.getPageTitleText(i)
                if (i == 0) {
                    // These are ARGB color ints written as Long literals, because 0xDE000000 does
                    // not fit in a signed Int literal. Selected tabs use black at alpha 0xDE and
                    // 16sp, unselected tabs use alpha 0x99 and 14sp.
                    it?.setTextColor(0xDE000000L.toInt())
                    it?.setTextSize(16f)
                } else {
                    it?.setTextColor(0x99000000L.toInt())
                    it?.setTextSize(14f)
                }
            }
        }
        // The listener is added after the initial styling, and its two styles must match the ones
        // set in the loop above.
        tlSearchResult!!.addOnTabSelectedListener(TabSelectionListener())
    }

    private class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(arg0: Int) {}
        override fun onPageScrolled(
            arg0: Int,
            arg1: Float,
            arg2: Int
        ) {
        }

        override fun onPageSelected(arg0: Int) {}
    }

    /**
     * This is a plain nested class, not an inner one, so it reaches no fragment state. It only
     * restyles the text view of each tab.
     */
    private class TabSelectionListener : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        /**
         * The tab that loses selection goes back to the dimmer, smaller unselected style.
         */
        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.customView?.findViewById<TextView?>(R.id.search_result_tab_text).let {
                it?.setTextColor(0x99000000L.toInt())
                it?.setTextSize(14f)
            }
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.position
            tab?.customView?.findViewById<TextView?>(R.id.search_result_tab_text).let {
                it?.setTextColor(0xDE000000L.toInt())
                it?.setTextSize(16f)
            }
        }
    }

}

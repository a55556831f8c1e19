package zentetro.norvitix.calmeto.main.myfile

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayoutMediator
import com.sysatro.image.ImageLoader
import zentetro.norvitix.calmeto.main.account.activity.SignInActivity
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils
import zentetro.norvitix.calmeto.main.language.ResourceStrings
import zentetro.norvitix.calmeto.main.myfile.download.DownloadFragment
import zentetro.norvitix.calmeto.main.myfile.privacy.PrivacyPassActivity
import zentetro.norvitix.calmeto.main.search.api.HotkeyCache
import zentetro.norvitix.calmeto.main.start.binding.MainBinding
import zentetro.norvitix.calmeto.main.view.NewTaskDialog
import zentetro.norvitix.download.ytb.view.bannertext.adapter.TextBannerAdapter
import zentetro.norvitix.video.downloader.BrowserHelper
import zentetro.norvitix.video.downloader.MainActivity
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.UrlUtils
import zentetro.norvitix.video.downloader.activity.WebViewActivity
import zentetro.norvitix.video.downloader.home.HomeEvent
import zentetro.norvitix.video.downloader.tab.TabController

/**
 * The my-files page: the downloading and the downloaded lists in two tabs (MyFileTabAdapter), and
 * an edit mode, entered by a long press on a row, that selects rows and deletes them, under its header
 * (search banner, coin, website and more buttons). MyFileActivity
 * shows it with a back button, the home shell's downloads page (DownloadPager) without one.
 */
class MyFileFragmentV2 : Fragment() {

    /**
     * Null from onDestroyView until the next onCreateView, so every use after creation checks it.
     */
    private var binding: MainBinding? = null
    /**
     * Kept over view recreation and applied again in onCreateView.
     */
    private var editMode = false

    companion object {
        private const val ARG_SHOW_BACK = "show_back"
        private const val ARG_FROM = "from"

        /**
         * from may be null; it is handed to the tabs as given.
         */
        fun newInstance(showBack: Boolean, from: String?): MyFileFragmentV2 {
            val fragment = MyFileFragmentV2()
            fragment.arguments = Bundle().apply {
                putBoolean(ARG_SHOW_BACK, showBack)
                putString(ARG_FROM, from)
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b: MainBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_my_file_v2, container, false)
        binding = b
        val tabAdapter = MyFileTabAdapter(this, arguments?.getString(ARG_FROM))
        b.pager.adapter = tabAdapter
        // The pager's adapter must be set before attach, which throws when the pager has none.
        TabLayoutMediator(b.tabLayout, b.pager) { tab, position ->
            tab.text = tabAdapter.getPageTitle(position)
        }.attach()
        // Only a host that asks for it (MyFileActivity) gets the back arrow.
        if (arguments?.getBoolean(ARG_SHOW_BACK) == true) {
            b.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            b.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        }
        // Before the shown page exists currentPage() is null and the tap does nothing.
        b.root.findViewById<View>(R.id.menu_select_all)!!.setOnClickListener { currentPage()?.selectAll() }
        b.root.findViewById<View>(R.id.menu_delete)!!.setOnClickListener {
            // Deleted before the edit mode ends, because leaving it clears each page's selection.
            currentPage()?.deleteSelected()
            setEditMode(false)
        }
        bindHeader(b)
        // Applies the mode kept from before the view was recreated.
        setEditMode(editMode)
        return b.root
    }

    /**
     * The header: the search banner over the hot words and the coin button, as the home header
     * drives them; the website button back to the browser's page; the add button's pasted link
     * (NewTaskDialog); the more menu with the private folder behind its PIN (PrivacyPassActivity).
     */
    private fun bindHeader(b: MainBinding) {
        b.banner.setScroll(true)
        val adapter = TextBannerAdapter(requireContext(), R.layout.item_banner_text, HotkeyCache.getInstance().suggestKeyTitles)
        b.banner.setAdapter(adapter)
        // With no banner text yet the search opens empty.
        b.banner.setOnClickListener { openSearch(adapter.currentText ?: "") }
        b.root.findViewById<View>(R.id.fmf_searchBar)!!.setOnClickListener { openSearch(adapter.currentText ?: "") }
        b.root.findViewById<View>(R.id.menu_coin)!!.setOnClickListener { v ->
            // An empty access token sends the user to sign-in instead of the task center.
            if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) {
                SignInActivity.start(v.context, "download")
            } else {
                WebViewActivity.startTaskCenter(v.context, "download")
            }
        }
        b.root.findViewById<View>(R.id.menu_website)!!.setOnClickListener { openWebsite() }
        b.root.findViewById<View>(R.id.menu_add)!!.setOnClickListener { NewTaskDialog().show(childFragmentManager, "NewTaskDialog") }
        b.root.findViewById<View>(R.id.menu_more)!!.setOnClickListener { v ->
            val popup = PopupMenu(v.context, v)
            popup.menu.add(R.string.privacy_file_title)
            // The menu holds one item, so every pick opens the private folder.
            popup.setOnMenuItemClickListener {
                startActivity(PrivacyPassActivity.createIntent(requireContext(), false, false))
                true
            }
            popup.show()
        }
    }

    override fun onResume() {
        super.onResume()
        val b = binding ?: return
        // Auto-scroll runs only while resumed; onPause hides the banner's views.
        b.banner.startAutoScroll()
        // The website button shows the icon of the browser's page, or the default one without a page.
        val url = websiteUrl()
        b.root.findViewById<View>(R.id.menu_websiteDefault)!!.visibility = if (url == null) View.VISIBLE else View.GONE
        b.root.findViewById<View>(R.id.menu_websiteBg)!!.visibility = if (url == null) View.GONE else View.VISIBLE
        val icon = b.root.findViewById<ImageView>(R.id.menu_websiteIcon)!!
        icon.visibility = if (url == null) View.GONE else View.VISIBLE
        if (url != null) {
            ImageLoader.load(UrlUtils.getFaviconUrl(url)).placeholder(R.drawable.abc_default_web_d).loadInto(icon)
        }
    }

    override fun onPause() {
        super.onPause()
        binding?.banner?.hideViews()
    }

    /** The page that the browser's tab shows, or null when it shows none. */
    private fun websiteUrl(): String? {
        val url = TabController.getCurrentTab()?.url
        // A new-tab page counts as no page, so the default icon shows.
        return if (url.isNullOrEmpty() || BrowserHelper.isNewTabUrl(url)) null else url
    }

    private fun openWebsite() {
        val host = activity
        // In the main screen the home tab is picked, and the browser opens only when there is a
        // page; elsewhere the page, or the home page, opens in the browser.
        if (host is MainActivity) {
            host.selectHomeTab(HomeEvent.BottomTab.MainHome, false)
            if (websiteUrl() != null) {
                host.homeRoot?.showBrowser()
            }
        } else if (host != null) {
            BrowserHelper.openUrl(host, websiteUrl() ?: BrowserHelper.getHomeUrl())
        }
    }

    /** A search from this page: the my-files screen hands it to the main screen, whose downloads tab searches in its search page. */
    fun openSearch(title: String) {
        val host = activity
        // MyFileActivity hands the search to the main screen; in the main screen its own search
        // page shows it.
        if (host is MyFileActivity) {
            host.openDownloadSearch(title)
        } else {
            (host as? MainActivity)?.homeRoot?.showSearchPager(title)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the views so that nothing holds them after they are destroyed.
        binding = null
    }

    /** The page of the tab shown now (ViewPager2's adapter tags its pages "f" + item id). */
    private fun currentPage(): DownloadFragment? {
        val pager = binding?.pager ?: return null
        // This finds the page only while the tab adapter's item ids are the positions.
        return childFragmentManager.findFragmentByTag("f" + pager.currentItem) as? DownloadFragment
    }

    fun isEditMode(): Boolean = editMode

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        // The mode is kept even with no view and applied in the next onCreateView.
        val b = binding ?: return
        b.root.findViewById<View>(R.id.normal_menu)!!.visibility = if (editMode) View.GONE else View.VISIBLE
        b.root.findViewById<View>(R.id.edit_menu)!!.visibility = if (editMode) View.VISIBLE else View.GONE
        // Swiping between tabs is off in the edit mode, so the selection stays on one page.
        b.pager.isUserInputEnabled = !editMode
        // Only pages already added get the mode.
        for (page in childFragmentManager.fragments) {
            (page as? DownloadFragment)?.setEditMode(editMode)
        }
        if (editMode) {
            // The count starts at 0; a long press then checks its row and the title reads 1.
            onSelectionChanged(0)
        } else {
            b.toolbar.title = ResourceStrings.getResourceString(R.string.my_file_title)
        }
    }

    /** The edit mode's title counts the selected rows. */
    fun onSelectionChanged(count: Int) {
        // The count fills the title's format argument.
        binding?.toolbar?.title = String.format(ResourceStrings.getResourceString(R.string.my_file_fragment_title_edit), count)
    }
}

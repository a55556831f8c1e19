package zentetro.norvitix.calmeto.main.myfile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayoutMediator
import zentetro.norvitix.calmeto.main.language.ResourceStrings
import zentetro.norvitix.calmeto.main.myfile.download.DownloadFragment
import zentetro.norvitix.calmeto.main.myfile.privacy.PrivacyPassActivity
import zentetro.norvitix.calmeto.main.start.binding.MainBinding
import zentetro.norvitix.video.downloader.R

/**
 * The my-files page: the downloading and the downloaded lists in two tabs (MyFileTabAdapter), and
 * an edit mode, entered by a long press on a row, that selects rows and deletes them, and the way into
 * the private folder behind its PIN (PrivacyPassActivity). MyFileActivity
 * shows it with a back button, the home shell's downloads page (DownloadPager) without one.
 */
class MyFileFragmentV2 : Fragment() {

    private var binding: MainBinding? = null
    private var editMode = false

    companion object {
        private const val ARG_SHOW_BACK = "show_back"
        private const val ARG_FROM = "from"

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
        TabLayoutMediator(b.tabLayout, b.pager) { tab, position ->
            tab.text = tabAdapter.getPageTitle(position)
        }.attach()
        if (arguments?.getBoolean(ARG_SHOW_BACK) == true) {
            b.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            b.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        }
        b.root.findViewById<View>(R.id.menu_select_all)!!.setOnClickListener { currentPage()?.selectAll() }
        b.root.findViewById<View>(R.id.menu_delete)!!.setOnClickListener {
            currentPage()?.deleteSelected()
            setEditMode(false)
        }
        b.root.findViewById<View>(R.id.menu_private)!!.setOnClickListener {
            startActivity(PrivacyPassActivity.createIntent(requireContext(), false, false))
        }
        setEditMode(editMode)
        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /** The page of the tab shown now (ViewPager2's adapter tags its pages "f" + item id). */
    private fun currentPage(): DownloadFragment? {
        val pager = binding?.pager ?: return null
        return childFragmentManager.findFragmentByTag("f" + pager.currentItem) as? DownloadFragment
    }

    fun isEditMode(): Boolean = editMode

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        val b = binding ?: return
        b.root.findViewById<View>(R.id.normal_menu)!!.visibility = if (editMode) View.GONE else View.VISIBLE
        b.root.findViewById<View>(R.id.edit_menu)!!.visibility = if (editMode) View.VISIBLE else View.GONE
        b.pager.isUserInputEnabled = !editMode
        for (page in childFragmentManager.fragments) {
            (page as? DownloadFragment)?.setEditMode(editMode)
        }
        if (editMode) {
            onSelectionChanged(0)
        } else {
            b.toolbar.title = ResourceStrings.getResourceString(R.string.my_file_title)
        }
    }

    /** The edit mode's title counts the selected rows. */
    fun onSelectionChanged(count: Int) {
        binding?.toolbar?.title = String.format(ResourceStrings.getResourceString(R.string.my_file_fragment_title_edit), count)
    }
}

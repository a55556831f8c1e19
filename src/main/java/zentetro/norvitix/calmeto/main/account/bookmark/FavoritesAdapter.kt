/*
 * Backs a list of saved bookmarks and folders, binding each Bookmark to a recycled row and keeping
 * a set of checked entries for an edit mode. getView picks one of three row layouts from the
 * entry's flags, counts a folder's children through the DAO session, and loads a site icon for
 * plain entries from one of two sources. Check state lives in two places kept in step: each
 * Bookmark's selected flag and the checkedItem set. The row toggle listener, setData and
 * clearCheckStates all update both. session must be assigned before any folder row is shown.
 */
package zentetro.norvitix.calmeto.main.account.bookmark

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import com.sysatro.image.ImageLoader
import zentetro.norvitix.video.dao.gen.Bookmark
import zentetro.norvitix.video.dao.gen.BookmarkDao
import zentetro.norvitix.video.dao.gen.BrowserDaoSession
import zentetro.norvitix.video.dao.gen.Kind
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.UrlUtils
import zentetro.norvitix.video.downloader.history.HistoryRepository

class FavoritesAdapter : BaseAdapter() {
    val data = ArrayList<Bookmark>()
    /**
     * Entries the user has ticked. The has...Checked and getChecked... queries read it, while the
     * toggle listener in getView, setData and clearCheckStates change it.
     */
    internal var checkedItem = HashSet<Bookmark>()
    var session: BrowserDaoSession? = null
    /**
     * When true, rows show the move handle and the toggle can take focus. getView reads it on each
     * bind, so a change reaches a row only when that row is bound again.
     */
    var isEditableState: Boolean = false

    /**
     * Returns a copy, so callers can change the list without touching the adapter's set.
     */
    fun getCheckedRecord(): ArrayList<Bookmark> {
        return ArrayList(this.checkedItem)
    }

    /**
     * Keeps only folders that are both in the set and still flagged selected.
     */
    fun getCheckedFolder(): ArrayList<Bookmark> {
        val arrayList = java.util.ArrayList<Bookmark>()
        for (item in this.checkedItem) {
            if (item.isFolder && item.selected) {
                arrayList.add(item)
            }
        }
        return arrayList
    }

    override fun getCount(): Int {
        return this.data.size
    }

    override fun getItem(i: Int): Bookmark {
        return this.data[i]
    }

    /**
     * The position doubles as the id. The more button reports position plus ITEM_POP instead, so
     * click handlers can tell the two apart.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, view: View?, parent: ViewGroup): View {
        val listItem = getItem(i)
        var viewInfo: ViewHolder
        // A view with no tag was not made here, so a new row is inflated and its holder stored in
        // the root's tag for later reuse.
        if (view == null || view.tag == null) {
            viewInfo = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.favorite_record_item, null as ViewGroup?))
            viewInfo.getRoot().tag = viewInfo
        } else {
            viewInfo = view.tag as ViewHolder
        }
        // Recording the bound entry lets loadIcon's async callbacks detect that the row was
        // recycled for another entry.
        viewInfo.data = listItem
        val isSelect = listItem.selected
        // There are three row kinds: isLoaded rows show only the add button, folders show the
        // folder icon and a child count, and anything else shows a site icon and its host. In each
        // kind the leading icon is hidden while the entry is selected.
        if (listItem.isLoaded) {
            viewInfo.getAddBtn().visibility = if (isSelect) View.GONE else View.VISIBLE
            viewInfo.getFolder().visibility = View.GONE
            viewInfo.getImage().visibility = View.GONE
            viewInfo.getUrl().visibility = View.GONE
        } else if (listItem.isFolder) {
            viewInfo.getAddBtn().visibility = View.GONE
            viewInfo.getFolder().visibility = if (isSelect) View.GONE else View.VISIBLE
            viewInfo.getImage().visibility = View.GONE
            viewInfo.getUrl().visibility = View.VISIBLE
            // Counts the live (not PRIMARY, i.e. not deleted) rows whose parent is this folder's
            // randomId; session must be set before any folder row is bound or this throws.
            val count: Long = this.session!!.bookmarkDao.queryBuilder().where(BookmarkDao.QueryProperties.INSTANCE.parentId.eq(listItem.randomId), BookmarkDao.QueryProperties.INSTANCE.operation.notEq(Kind.Primary.PRIMARY.id)).count()
            // For example, a count of 3 reads "3 collection" and 0 reads "No collection".
            viewInfo.getUrl().text = if (count == 0L) "No collection" else "$count collection"
        } else {
            loadIcon(listItem, viewInfo)
            viewInfo.getAddBtn().visibility = View.GONE
            viewInfo.getImage().visibility = if (isSelect) View.GONE else View.VISIBLE
            viewInfo.getFolder().visibility = View.GONE
            viewInfo.getUrl().visibility = View.VISIBLE
            viewInfo.getUrl().text = UrlUtils.getHost(listItem.url)
        }
        viewInfo.getMove().visibility = if (this.isEditableState) View.VISIBLE else View.GONE
        val more = viewInfo.getMore()
        val movePen = this.isEditableState
        more.visibility = View.GONE
        // The tag holds the row's position. The toggle takes focus only in edit mode.
        viewInfo.getCheckBox().tag = i
        viewInfo.getCheckBox().isFocusable = movePen
        val recordItemTitle = viewInfo.getTitle()
        val charSequence = listItem.title
        // 手动去除标题首尾空白字符
        var start = 0
        var end = charSequence.length - 1
        var startFound = false
        while (start <= end) {
            val index = if (!startFound) start else end
            var isBlank = charSequence[index].compareTo(' ') <= 0
            if (!startFound) {
                if (!isBlank) {
                    startFound = true
                } else {
                    start++
                }
            } else if (!isBlank) {
                break
            } else {
                end--
            }
        }
        recordItemTitle.text = if (charSequence.subSequence(start, end + 1).toString().length > 0) listItem.title else listItem.url
        // Forwards taps on the more button to the list's item click listener with id i + ITEM_POP,
        // so row 2 reports id 6.
        viewInfo.getMore().setOnClickListener(OnItemViewClickListener(parent as AdapterView<*>, viewInfo.getRoot(), i, i + ITEM_POP))
        // The listener is set before the checked state below, so a recycled row's old listener,
        // still tied to its previous entry, is replaced first. Any change fired by that assignment
        // then reaches this entry, the set and the background, not the old entry.
        viewInfo.getCheckBox().setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
                listItem.selected = isChecked
                if (isChecked) {
                    this@FavoritesAdapter.checkedItem.add(listItem)
                } else {
                    this@FavoritesAdapter.checkedItem.remove(listItem)
                }
                viewInfo.getImageContent().setBackgroundResource(if (isChecked) R.drawable.abc_edit_list_checked_d else R.drawable.history_circle_background)
            }
        })
        viewInfo.getCheckBox().isChecked = listItem.selected
        return viewInfo.getRoot()
    }

    /**
     * Loads the icon for a plain bookmark into the row's image, with the default web drawable as
     * placeholder. sortIndex picks the first source: a nonzero value tries the favicon URL from
     * UrlUtils first, and 0 tries the stored logo first.
     */
    private fun loadIcon(bookmark: Bookmark, viewInfo: ViewHolder) {
        // Bare hosts are given an https scheme before the logo lookup.
        // A null bitmap (no stored logo) makes the request fail, as with the history rows.
        @Suppress("UNCHECKED_CAST")
        val loader = { queryUrl: String ->
            HistoryRepository.instance.findLogo(if (!queryUrl.startsWith("http")) "https://$queryUrl" else queryUrl, false)
        } as (String) -> Bitmap
        // 两种图标来源：失败时换另一种，成功后记下所用的来源
        if (bookmark.sortIndex != 0) {
            val url = if (bookmark.url.startsWith("http")) bookmark.url else "https://${bookmark.url}"
            ImageLoader.load(UrlUtils.getFaviconUrl(url)).placeholder(R.drawable.abc_default_web_d).disableMemoryCache().setCallback { _, success, _ ->
                if (!success && viewInfo.data == bookmark) {
                    ImageLoader.loadWithLoader(bookmark.url, loader).placeholder(R.drawable.abc_default_web_d).disableMemoryCache().setCallback { _, loaded, _ ->
                        if (loaded) {
                            // Only the fallback's success rewrites sortIndex, so the next bind
                            // starts with the source that worked. A success on the first try
                            // leaves it unchanged.
                            bookmark.sortIndex = 0
                        }
                    }.loadInto(viewInfo.getImage())
                }
            }.loadInto(viewInfo.getImage())
        } else {
            ImageLoader.loadWithLoader(bookmark.url, loader).placeholder(R.drawable.abc_default_web_d).disableMemoryCache().setCallback { _, success, _ ->
                if (!success && viewInfo.data == bookmark) {
                    val url = if (bookmark.url.startsWith("http")) bookmark.url else "https://${bookmark.url}"
                    ImageLoader.load(UrlUtils.getFaviconUrl(url)).placeholder(R.drawable.abc_default_web_d).disableMemoryCache().setCallback { _, loaded, _ ->
                        if (loaded) {
                            bookmark.sortIndex = 1
                        }
                    }.loadInto(viewInfo.getImage())
                }
            }.loadInto(viewInfo.getImage())
        }
    }

    /**
     * Replaces the rows and trims the check set to entries still present, matched by the set's
     * equals and hashCode. For example, checked {A, B} with new list [A, C] keeps {A} and clears
     * selected on C and on the dropped B. A null list empties the rows but leaves the check set as
     * is.
     */
    fun setData(list: List<Bookmark>?) {
        if (null == list) {
            this.data.clear()
            return
        }
        this.data.clear()
        this.data.addAll(list)
        val hashSet = HashSet<Bookmark>()
        for (bookmark in list) {
            if (this.checkedItem.contains(bookmark)) {
                this.checkedItem.remove(bookmark)
                hashSet.add(bookmark)
            } else {
                bookmark.selected = false
            }
        }
        // Whatever is still in the old set was not in the new list, so its selected flag is
        // cleared before the set is replaced.
        val dropped = this.checkedItem.iterator()
        while (dropped.hasNext()) {
            val bookmark = dropped.next()
            bookmark.selected = false
        }
        this.checkedItem.clear()
        this.checkedItem = hashSet
    }

    /**
     * Unticks every row entry and empties the set. An entry that is in the set but not in data
     * keeps its selected flag. Views change only after the list is redrawn.
     */
    fun clearCheckStates() {
        val size = this.data.size
        for (i in 0 until size) {
            this.data.get(i).selected = false
        }
        this.checkedItem.clear()
    }

    /**
     * Returns true on the first checked folder; hasBookmarkItemChecked below runs the same test
     * for non-folders. Both tests require the selected flag as well as set membership.
     */
    fun hasFolderItemChecked(): Boolean {
        for (item in this.checkedItem) {
            if (item.isFolder && item.selected) {
                return true
            }
        }
        return false
    }

    fun hasBookmarkItemChecked(): Boolean {
        for (item in this.checkedItem) {
            if (!item.isFolder && item.selected) {
                return true
            }
        }
        return false
    }

    /**
     * Holds the row's child views, found once at creation and reused on every bind through the
     * root's tag.
     */
    inner class ViewHolder(private val root: View) {
        private val checkBox: ToggleButton
        private val image: ImageView
        private val folder: ImageView
        private val addBtn: ImageView
        private val imageContent: FrameLayout
        private val url: TextView
        private val title: TextView
        private val more: ImageView
        private val move: ImageView
        /**
         * The entry last bound to this row. loadIcon's callbacks compare against it, so it must be
         * set before the icon load starts.
         */
        var data: Bookmark? = null

        init {
            this.checkBox = root.findViewById<View>(R.id.record_item_checkbox) as ToggleButton
            this.image = root.findViewById<View>(R.id.record_item_image) as ImageView
            this.folder = root.findViewById<View>(R.id.record_item_folder) as ImageView
            this.addBtn = root.findViewById<View>(R.id.record_add_btn) as ImageView
            this.imageContent = root.findViewById<View>(R.id.imageContent) as FrameLayout
            this.url = root.findViewById<View>(R.id.record_item_url) as TextView
            this.title = root.findViewById<View>(R.id.record_item_title) as TextView
            this.more = root.findViewById<View>(R.id.record_item_more) as ImageView
            this.move = root.findViewById<View>(R.id.record_item_move) as ImageView
        }

        fun getRoot(): View {
            return this.root
        }

        fun getCheckBox(): ToggleButton {
            return this.checkBox
        }

        fun getImage(): ImageView {
            return this.image
        }

        fun getFolder(): ImageView {
            return this.folder
        }

        fun getAddBtn(): ImageView {
            return this.addBtn
        }

        fun getImageContent(): FrameLayout {
            return this.imageContent
        }

        fun getUrl(): TextView {
            return this.url
        }

        fun getTitle(): TextView {
            return this.title
        }

        fun getMore(): ImageView {
            return this.more
        }

        fun getMove(): ImageView {
            return this.move
        }
    }

    /**
     * Relays a click on a row's inner button as an item click on the list, passing the stored
     * position and id. Nothing happens if the list has no item click listener.
     */
    private inner class OnItemViewClickListener
    /**
     * 构造函数
     *
     * @param mAdapterView 适配器视图控件
     * @param mParent      列表项的根视图
     * @param mPosition    列表项的位置
     * @param mId          传给点击回调的 id
     */
    (private val mAdapterView: AdapterView<*>, private val mParent: View, private val mPosition: Int, private val mId: Int) : View.OnClickListener {

        override fun onClick(view: View) {
            val listener = this.mAdapterView.onItemClickListener
            listener?.onItemClick(this.mAdapterView, this.mParent, this.mPosition, this.mId.toLong())
        }
    }

    companion object {
        /**
         * Offset added to a position to form the id for more-button clicks.
         */
        val ITEM_POP = 4
    }
}

/*
 * Shows the browsing history as a newest-first list, with a date header drawn for each row, a
 * search mode, and a multi-select edit mode for deleting entries or opening them in new tabs. A
 * HistoryDao observer feeds the list and widens its query limit on each result until the whole
 * table is loaded. While searching, a separate SearchListener observes a LIKE query and takes
 * over. Both listeners pass their results to applyPartialUpdate for small changes or to
 * refreshList for a full rebuild. The shared items and selectedItems collections back the adapter.
 * Edit mode is entered or left from the selection after each change.
 */
package zentetro.norvitix.video.downloader.history

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.unit.AppLogger
import com.sysatro.chain.TaskChain
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.request.bindLifecycle

import zentetro.norvitix.video.downloader.R.id as ViewIds
import zentetro.norvitix.video.dao.DaoManager
import zentetro.norvitix.video.dao.gen.History
import zentetro.norvitix.video.dao.gen.HistoryDao
import zentetro.norvitix.video.logging.CertUtils
import zentetro.norvitix.video.logging.KeyboardUtils
import zentetro.norvitix.video.storage.util.ScreenUtils
import com.common.unit.util.DateUtils
import zentetro.norvitix.video.downloader.BrowserHelper
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.TxActivity
import zentetro.norvitix.video.downloader.activity.SpnClearTraceActivity
import zentetro.norvitix.video.downloader.locationbar.customedittext.CustomEditText
import zentetro.norvitix.video.downloader.tab.TabController
import zentetro.norvitix.video.downloader.ui.ActionPopupMenu
import zentetro.norvitix.video.downloader.ui.PopupItemListener

import java.util.HashSet
import java.util.Locale

class HistoryActivity : TxActivity() {

    /**
     * Action id registered on the only popup item; the popup callback's position argument is
     * compared against it.
     */
    private val ACTION_NEW_TAB = 1

    /**
     * True while the multi-select top bar is shown; quitEditMode returns early when it is false,
     * so calling it repeatedly is harmless.
     */
    private var editMode = false
    /**
     * Set by every refreshList call; while true, the main listener leaves the list alone so that
     * its updates do not overwrite search results.
     */
    private var showingSearchResult = false
    private var historyList: RecyclerView? = null
    private var sourceFrom: String? = null
    private var searchListener: HistoryDao.HistoryDataListener? = null
    /**
     * Row limit for the main query: 20 at first, then raised by dataListener after each result; -1
     * means unlimited and stops further re-querying.
     */
    private var queryLimit = 20

    /**
     * Tracks whether the search bar is shown; it is separate from showingSearchResult, because an
     * empty search text shows the full list while still in search mode.
     */
    private var searchMode = false

    /**
     * Selected entries, kept across list rebuilds only if they are still present in the new data
     * (see refreshList).
     */
    private val selectedItems = HashSet<History>()
    /**
     * Rows backing the adapter; index 0 may hold a placeholder History titled
     * "spn_clear_data_action_item", which is drawn as the clear-trace row.
     */
    private val items = mutableListOf<History>()

    private val adapter = HistoryAdapter()

    /**
     * Main observer of the history table: each result refreshes the list unless search results are
     * showing, then the query may be widened and re-registered.
     */
    private val dataListener = object : HistoryDao.HistoryDataListener() {
        override fun changed(added: List<History>, updated: List<History>, removed: List<History>) {
            val allData = this.getAllData()
            if (!showingSearchResult) {
                // A full refresh here passes refreshClearHistory = false, so the clear-trace
                // placeholder is not added on this path.
                if (!applyPartialUpdate(allData, added, updated, removed)) {
                    this@HistoryActivity.refreshList(allData, false, false)
                }
            }
            // Widens the window in steps. With 150 rows: limit 20 returns 20 rows, and 20 is not
            // more than 20, so the limit becomes 200. Then 150 rows return, 200 > 150, so the
            // limit becomes -1. With 500 rows the steps are 20, 200, -1.
            if (queryLimit > 0) {
                // Unregisters before changing the query and registers again after it, so that the
                // listener runs the new initQuery.
                DaoManager.INSTANCE.session.historyDao.unregisterObserver(this)
                if (queryLimit > allData.size) {
                    queryLimit = -1
                } else if (queryLimit < 200) {
                    queryLimit = 200
                } else {
                    queryLimit = -1
                }
                setQuery(this.initQuery())
                DaoManager.INSTANCE.session.historyDao.registerObserver(this)
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun initQuery(): TaskChain<Any?, List<History>> {
            // Every row has updateDate below Long.MAX_VALUE, and rows are sorted newest first; the
            // limit is applied only while queryLimit is positive.
            val builder = DaoManager.INSTANCE.session.historyDao.queryBuilder()
                .where(HistoryDao.Properties2.instance.updateDateProperty.lessThan(Long.MAX_VALUE))
                .orderDesc(HistoryDao.Properties2.instance.updateDateProperty)
            if (queryLimit > 0)
                builder.limit(queryLimit)
            return builder.listFlow() as TaskChain<Any?, List<History>>
        }
    }

    /**
     * Sets up the listener's delivery and lifecycle binding when the activity is built;
     * registration with the DAO happens later, at the end of initViews.
     */
    init {
        dataListener.onMain()
        dataListener.bindLifecycle(Lifecycle().bindActivity(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        // Must run before the list can be clicked, because openUrl branches on sourceFrom.
        loadSourceFrom()
        initViews()
    }

    private fun loadSourceFrom() {
        sourceFrom = intent.getStringExtra("extra_key_history_from")
    }

    private fun initViews() {
        val backImage = findViewById<TextView>(ViewIds.title_bar)!!
        backImage.text = resources.getText(R.string.history)
        historyList = findViewById(R.id.history_listView)
        historyList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (recyclerView.getChildAt(0) != null) {
                    // The shadow under the title bar is hidden only when the list is at the very
                    // top, meaning the first adapter position is visible and its top edge is not
                    // scrolled above the list.
                    if ((historyList?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0 <= 0
                        && recyclerView.getChildAt(0).top >= 0) {
                        findViewById<View>(ViewIds.title_bar_bottom_shadow)!!.setVisibility(View.INVISIBLE)
                    } else {
                        findViewById<View>(ViewIds.title_bar_bottom_shadow)!!.setVisibility(View.VISIBLE)
                    }
                }
            }
        })
        historyList?.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
        historyList?.addItemDecoration(HistoryTouchListener(this).apply {
            // The decoration's header text is the row's date from getUrlAt, not its URL.
            setHeaderTextProvider { position ->
                getUrlAt(position)
            }
        })
        historyList?.setAdapter(adapter)
        findViewById<ImageView>(ViewIds.top_move)!!.setVisibility(View.GONE)
        findViewById<ImageView>(ViewIds.top_edit)!!.setVisibility(View.GONE)
        val deleteBtn = findViewById<ImageView>(ViewIds.top_delete)!!
        val deleteLayoutParams = deleteBtn.layoutParams as LinearLayout.LayoutParams
        deleteLayoutParams.rightMargin = ScreenUtils.dpToPx(this, 4f)
        // One shared listener dispatches on the view id for delete, more, search, search back,
        // search clear and the clear-history text button.
        findViewById<ImageView>(ViewIds.top_delete)!!.setOnClickListener(onChildClickListener)
        findViewById<ImageView>(ViewIds.top_more)!!.setOnClickListener(onChildClickListener)
        findViewById<ImageView>(ViewIds.top_back)!!.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                quitEditMode()
            }
        })
        findViewById<ImageView>(ViewIds.search)!!.setOnClickListener(onChildClickListener)
        findViewById<ImageView>(ViewIds.search_back)!!.setOnClickListener(onChildClickListener)
        findViewById<ImageView>(ViewIds.search_clear)!!.setOnClickListener(onChildClickListener)

        findViewById<TextView>(ViewIds.tv_right)!!.text = getString(R.string.clear_history).toUpperCase(Locale.getDefault())
        findViewById<TextView>(ViewIds.tv_right)!!.setTextColor(resources.getColor(R.color.privacy_dialog_color))
        findViewById<TextView>(ViewIds.tv_right)!!.visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.tv_right)!!.setOnClickListener(onChildClickListener)

        findViewById<ImageView>(ViewIds.close)!!.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                finish()
            }
        })
        findViewById<CustomEditText>(ViewIds.search_text)!!.setHint(resources.getText(R.string.history_search_hint))
        // Every edit, including the setText("") calls in toggleSearchMode and search_clear, runs
        // textChangedUpdate and shows or hides the clear button.
        findViewById<CustomEditText>(ViewIds.search_text)!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                findViewById<ImageView>(ViewIds.search_clear)!!.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
                textChangedUpdate(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
        // Registered last, after the adapter is attached, so that the first result can update the
        // views.
        DaoManager.INSTANCE.session.historyDao.registerObserver(dataListener)
    }

    private val onChildClickListener = object : android.view.View.OnClickListener {
        override fun onClick(v: android.view.View?) {
            if (v!!.id == R.id.top_delete) {
                // Deletes a snapshot of the selection, taken when the button is clicked, in a DAO
                // transaction off the main thread. The chain then clears the selection and leaves
                // edit mode; the table change also reaches the observers.
                TaskChain.createChain<List<History>, Unit> { _, list ->
                    DaoManager.INSTANCE.session.historyDao.deleteInTx(list)
                }.onAsync()
                    .map {
                        this@HistoryActivity.selectedItems.clear()
                        this@HistoryActivity.quitEditMode()
                    }
                    .onMain().param(selectedItems.toList())
            } else if (v!!.id == R.id.top_more) {
                val popup = ActionPopupMenu(this@HistoryActivity).apply {
                    addPopItem(R.string.contextmenu_open_in_new_tab, ACTION_NEW_TAB)
                    setOnItemSelectListener(object : PopupItemListener {
                        override fun onPopItemSelected(position: Int, item: Any?) {
                            if (position == ACTION_NEW_TAB) {
                                // Opens the selected URLs in new tabs in set iteration order; it
                                // stops at the first URL that TabController.loadUrl rejects, and
                                // the activity finishes either way.
                                for (history in selectedItems.toList()) {
                                    if (!TabController.loadUrl(history.url, true)) {
                                        break
                                    }
                                }
                                this@HistoryActivity.finish()
                            }
                        }
                    })
                }
                popup.showAsDropDown(findViewById(ViewIds.top_more))
            } else if (v!!.id == R.id.search) {
                // The two guards stop a repeated tap from flipping the mode back.
                if (!searchMode) {
                    toggleSearchMode()
                }
            } else if (v!!.id == R.id.search_back) {
                if (searchMode) {
                    toggleSearchMode()
                }
            } else if (v!!.id == R.id.search_clear) {
                findViewById<CustomEditText>(ViewIds.search_text)!!.setText("")
            } else if (v!!.id == R.id.tv_right) {
                startActivity(Intent(this@HistoryActivity,SpnClearTraceActivity::class.java))
            }
        }
    }

    override fun onBackPressed() {
        // Back leaves edit mode first, then search mode, and only then closes the activity.
        if (editMode)
            quitEditMode()
        else if (searchMode)
            toggleSearchMode()
        else
            super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen drops the selection and the edit bar.
        quitEditMode()
    }

    override fun onPause() {
        super.onPause()
        KeyboardUtils.hideKeyboard(this, findViewById<CustomEditText>(ViewIds.search_text))
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Gives the date of the row, formatted as yyyy-MM-dd, for the section header. It returns null
     * for an out-of-range position or a zero updateDate, and then no date is shown for that row.
     */
    private fun getUrlAt(position: Int): String? {
        val itemsCount = items.size
        if (position >= 0 && itemsCount > position && items[position].updateDate != 0L) {
            return DateUtils.formatDate(items[position].updateDate, "yyyy-MM-dd")
        }
        return null
    }

    /**
     * Tries to apply a change in place and returns false when the caller must rebuild the list.
     * realItemCount leaves out the clear-trace placeholder. Only two cases are handled: a change
     * with updates alone, where the row count must already match the new data, and a change with
     * removals alone, where the old count must equal the new count plus the removed count.
     */
    private fun applyPartialUpdate(startSet: List<History>, added: List<History>, updated: List<History>, removed: List<History>): Boolean {
        var applied = false
        if (items.isNotEmpty()) {
            val realItemCount = if (items[0].title == "spn_clear_data_action_item") items.size - 1 else items.size
            if (added.isEmpty() && removed.isEmpty()) {// 增量更新模式
                // When updated is empty, applied stays false, so the caller still rebuilds the
                // list.
                if (realItemCount != 0 && realItemCount == startSet.size) {
                    for (item in updated) {
                        val i = items.indexOf(item)
                        if (i >= 0) {
                            adapter.notifyItemChanged(i)
                            applied = true
                        } else {
                            // If one updated row is missing from items, the earlier notifications
                            // stand, but false makes the caller rebuild the whole list.
                            applied = false
                            break
                        }
                    }
                }
            } else if (added.isEmpty() && updated.isEmpty() && realItemCount > 1 && realItemCount == startSet.size + removed.size) {
                for (item in removed) {
                    val i = items.indexOf(item)
                    if (i >= 0) {
                        // A removed row also leaves the selection, and the edit bar then follows
                        // the remaining selection.
                        selectedItems.remove(items.removeAt(i))
                        adapter.notifyItemRemoved(i)
                        applied = true
                    } else {
                        applied = false
                        break
                    }
                }
                if (selectedItems.isEmpty()) {
                    quitEditMode()
                }
                else
                    enterEditMode()
            }
        }
        return applied
    }

    /**
     * Detaches the current search observer so that its late results no longer call refreshList.
     */
    private fun cancelSearch() {
        if (searchListener != null) {
            DaoManager.INSTANCE.session.historyDao.unregisterObserver(searchListener!!)
        }
        searchListener = null
    }

    /**
     * Only one search observer is active at a time; the previous one is cancelled before the new
     * one is registered and bound to this activity's lifecycle.
     */
    private fun startSearch(keyWord: String): SearchListener {
        cancelSearch()
        val listener = SearchListener(keyWord)
        searchListener = listener
        listener.onMain()
        listener.bindLifecycle(Lifecycle().bindActivity(this@HistoryActivity))
        DaoManager.INSTANCE.session.historyDao.registerObserver(listener)
        return listener
    }

    /**
     * Rebuilds items from historyData, placing the clear-trace placeholder first when asked. An
     * empty result shows the empty view and hides the search button. In both cases the selection
     * is cut down to entries still present, edit mode follows it, and the whole adapter is
     * redrawn.
     */
    private fun refreshList(historyData: List<History>, refreshClearHistory: Boolean, isSearchResult: Boolean) {
        showingSearchResult = isSearchResult

        if (historyData.isEmpty()) {
            items.clear()
            findViewById<View>(ViewIds.history_empty_view_container)?.visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.history_listView)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.search)!!.visibility = View.GONE
            selectedItems.clear()
        } else {
            findViewById<View>(ViewIds.history_empty_view_container)?.visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.history_listView)?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.search)!!.visibility = View.VISIBLE
            items.clear()
            if (refreshClearHistory) {
                val clearAction = History()
                clearAction.title = "spn_clear_data_action_item"
                items.add(clearAction)
            }
            val curSelectItems = HashSet<History>()
            for (item in historyData) {
                if (selectedItems.contains(item)) {
                    curSelectItems.add(item)
                }
                items.add(item)
            }
            selectedItems.clear()
            selectedItems.addAll(curSelectItems)
        }
        if (selectedItems.isEmpty()) {
            quitEditMode()
        } else {
            enterEditMode()
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Empty text ends the search and shows the full list again, without the placeholder. Other
     * text starts a new search observer.
     */
    private fun textChangedUpdate(msg: String) {
        if (msg.isEmpty()) {
            cancelSearch()
            refreshList(dataListener.getAllData(), false, false)
        } else {
            var fixMsg = msg
            var indexCN = fixMsg.indexOf("。")
            val indexEN = fixMsg.indexOf("，")
            // Fullwidth punctuation is turned into dots only if the text after the later of "。" or
            // "，" is 1 to 3 characters that CertUtils.isNumeric accepts. For example, "192。168"
            // has "。" at index 3, the tail is "168", and the search term becomes "192.168".
            if (Math.max(indexCN, indexEN) > 0) {
                indexCN = indexCN.coerceAtLeast(indexEN) + 1
                if (indexCN < fixMsg.length) {
                    val subMsg = fixMsg.substring(indexCN)
                    if (!TextUtils.isEmpty(subMsg)) {
                        if (subMsg.length <= 3 && CertUtils.isNumeric(subMsg)) {//会输入比较少的数字就进行转化
                            fixMsg = fixMsg.replace("。".toRegex(), ".")
                            fixMsg = fixMsg.replace("，".toRegex(), ".")
                            // 进入后属于特殊情况2个点合并成一个
                        }
                    }
                }
            }
            // If the raw text contains "..", the search uses the raw text with each ".." collapsed
            // to ".", and the punctuation conversion above is not used.
            startSearch(if (msg.contains("..")) msg.replace("..", ".") else fixMsg)
        }
    }

    /**
     * Flips between the title bar and the search bar. Entering search clears the text and shows
     * the full list. Leaving cancels the search and rebuilds with the clear-trace placeholder
     * first.
     */
    private fun toggleSearchMode() {
        searchMode = !searchMode
        if (searchMode) {
            findViewById<RelativeLayout>(ViewIds.common_title_content)!!.setVisibility(View.GONE)
            findViewById<LinearLayout>(ViewIds.search_bar_root)!!.setVisibility(View.VISIBLE)
            findViewById<CustomEditText>(ViewIds.search_text)!!.setFocusable(true)
            findViewById<CustomEditText>(ViewIds.search_text)!!.setFocusableInTouchMode(true)
            findViewById<CustomEditText>(ViewIds.search_text)!!.requestFocus()
            KeyboardUtils.showKeyboard(this, findViewById<CustomEditText>(ViewIds.search_text))
            findViewById<CustomEditText>(ViewIds.search_text)!!.setText("")
            refreshList(dataListener.getAllData(), false, false)
        } else {
            cancelSearch()
            findViewById<RelativeLayout>(ViewIds.common_title_content)!!.setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(ViewIds.search_bar_root)!!.setVisibility(View.GONE)
            KeyboardUtils.hideKeyboard(this, findViewById<CustomEditText>(ViewIds.search_text))
            refreshList(dataListener.getAllData(), true, false)
        }
    }

    /**
     * Hides the edit bar, turns the status bar white and clears the selection. The search bar is
     * shown again when search mode is active, because enterEditMode hides it.
     */
    private fun quitEditMode() {
        if (!editMode)
            return
        editMode = false
        findViewById<RelativeLayout>(ViewIds.top_root_layout)!!.visibility = View.GONE
        val white = resources.getColor(R.color.white)
        setStatusBarColor(white)
        try {
            AppLogger.i("201211c-HistoryActivity-quitEditMode-statusColor-white->")
        } catch (e: Exception) {
        }
        selectedItems.clear()
        if (searchMode) {
            findViewById<RelativeLayout>(ViewIds.common_title_content)!!.visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.search_bar_root)!!.visibility = View.VISIBLE
        }
        adapter.notifyDataSetChanged()
    }

    private fun setStatusBarColor(statusColor: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            // 设置颜色
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // The purple edit-mode color is recognized by comparing it with the resource value, so
            // any other color gets the light-status-bar flags.
            if (statusColor == resources.getColor(R.color.md_purple_900)) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                // 使文字、图标呈亮色
            } else {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // 使文字、图标呈暗色
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = statusColor
        }
    }

    /**
     * Also called while already in edit mode, to update the selected-count title after each
     * toggle.
     */
    private fun enterEditMode() {
        editMode = true
        findViewById<TextView>(ViewIds.top_title)?.text = resources.getString(R.string.bookmark_select_multi, selectedItems.size)
        findViewById<LinearLayout>(ViewIds.search_bar_root)!!.setVisibility(View.GONE)
        findViewById<RelativeLayout>(ViewIds.top_root_layout)!!.setVisibility(View.VISIBLE)
        val purple = resources.getColor(R.color.md_purple_900)
        setStatusBarColor(purple)
    }

    /**
     * When the history screen was opened from the home page, the URL goes to BrowserHelper and
     * this screen stays open. Otherwise the URL loads through TabController.loadUrl with false,
     * and the screen closes.
     */
    private fun openUrl(url: String?) {
        if (url == null) {
            return
        }
        if ("extra_value_history_from_home" == sourceFrom) {
            BrowserHelper.openUrl(this, url)
        } else {
            TabController.loadUrl(url, false)
            finish()
        }
    }

    private inner class HistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View type 1 is used only for the clear-trace placeholder at position 0; every other
            // row gets an item holder whose check state is read from selectedItems.
            return if (viewType != 0) {
                ClearTraceHolder.Companion.create(this@HistoryActivity)
            } else {
                val itemHolder = HistoryItemHolder.Companion.create(this@HistoryActivity)
                itemHolder.setCheckPredicate { m -> selectedItems.contains(m) }
                itemHolder.rootView.setOnClickListener(object : android.view.View.OnClickListener {
                    override fun onClick(v: android.view.View?) {
                        val item = itemHolder.currentItem
                        item?.let {
                            // In edit mode a tap toggles the row's selection instead of opening
                            // it; when the last selected row is deselected, edit mode ends.
                            if (editMode) {
                                if (item in selectedItems) {
                                    selectedItems.remove(item)
                                } else {
                                    selectedItems.add(item)
                                }
                                val p = itemHolder.adapterPosition
                                val itemCount = itemCount
                                // adapterPosition can be out of range, for example during a
                                // pending layout change, so the row is redrawn only for a valid
                                // position.
                                if (p >= 0 && itemCount > p) {
                                    this@HistoryAdapter.notifyItemChanged(p)
                                }
                                if (selectedItems.isNotEmpty()) {
                                    enterEditMode()
                                } else {
                                    quitEditMode()
                                }
                            } else {
                                openUrl(item.url)
                            }
                        }
                    }
                })
                itemHolder.rootView.setOnLongClickListener(object : android.view.View.OnLongClickListener {
                    override fun onLongClick(v: android.view.View?): Boolean {
                        val item = itemHolder.currentItem
                        item?.let {
                            // A long press toggles selection even outside edit mode, so it is the
                            // way into multi-select; it consumes the event only when the holder
                            // has a bound item.
                            if (item in selectedItems) {
                                selectedItems.remove(item)
                            } else {
                                selectedItems.add(item)
                            }
                            val p = itemHolder.adapterPosition
                            val itemCount = itemCount
                            if (p >= 0 && itemCount > p) {
                                this@HistoryAdapter.notifyItemChanged(p)
                            }
                            if (selectedItems.isNotEmpty()) {
                                enterEditMode()
                            } else {
                                quitEditMode()
                            }
                            return true
                        }
                        return false
                    }
                })
                itemHolder
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0 && !items.isEmpty() && items[0].title == "spn_clear_data_action_item") 1 else 0
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HistoryItemHolder) {
                // The clear-trace holder needs no binding; only history rows receive their entry.
                holder.bind(items[position])
            } else if (holder is ClearTraceHolder) {

            }
        }
    }

    /**
     * Observes the rows whose title or URL contains the query through a SQL LIKE pattern, newest
     * first and with no row limit. Its results are ignored once search mode is off.
     */
    private inner class SearchListener(private val query: String) : HistoryDao.HistoryDataListener() {
        private var resultsApplied = false

        override fun changed(added: List<History>, updated: List<History>, removed: List<History>) {
            val allData = getAllData()
            if (searchMode) {
                // The first result always rebuilds the list and marks it as search results; later
                // results try an in-place update first.
                if (!resultsApplied || !applyPartialUpdate(allData, added, updated, removed)) {
                    refreshList(allData, false, true)
                    resultsApplied = true
                }
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun initQuery(): TaskChain<Any?, List<History>> = DaoManager.INSTANCE.session.historyDao.queryBuilder()
                .whereOr(HistoryDao.Properties2.instance.titleProperty.like("%" + this.query + "%"), HistoryDao.Properties2.instance.urlProperty.like("%" + this.query +
                        "%"))
                .orderDesc(HistoryDao.Properties2.instance.updateDateProperty)
                .listFlow() as TaskChain<Any?, List<History>>
    }

    companion object

}

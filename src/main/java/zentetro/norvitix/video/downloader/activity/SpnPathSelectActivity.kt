/*
 * Lets the user browse storage volumes and folders and pick a directory, or a single file when
 * selectFile is set, and hands the choice back through the activity result. onCreate reads the
 * launch extras and the storage volumes. Navigation then goes through setCurrentPath, which fills
 * the shared pathState and rebuilds the breadcrumb held in pathNames and pathValues, or through
 * resetToRoot, which lists the volumes themselves and sets the path to defaultDir to mark that
 * state. On secondary storage, dialogs steer folders into the app's own
 * Android/data/<package>/files folder. The header row opens SpnEditActivity, and its result under
 * request code 64 creates a folder and enters it.
 */
package zentetro.norvitix.video.downloader.activity

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import zentetro.norvitix.video.downloader.R.id as ViewIds
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.TxActivity
import zentetro.norvitix.video.downloader.filebrowser.FileItem
import zentetro.norvitix.video.downloader.filebrowser.FileListAdapter
import zentetro.norvitix.video.downloader.filebrowser.FileBrowseState
import zentetro.norvitix.video.downloader.download.DownloadUtils
import zentetro.norvitix.video.downloader.download.ui.DownloadParam
import zentetro.norvitix.video.downloader.download.ui.PathHorizontalAdapter
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import zentetro.norvitix.video.downloader.ui.CustomDialog
import zentetro.norvitix.video.downloader.ui.HorizontalListView
import zentetro.norvitix.video.downloader.ui.TitleLayout
import zentetro.norvitix.video.downloader.ui.ToastUtils
import zentetro.norvitix.video.storage.util.FileUtils
import zentetro.norvitix.video.storage.util.ScreenUtils
import java.io.File

/**
 * 选择存储路径页面
 */
class SpnPathSelectActivity : TxActivity(), View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * RESULT_NONE is 0, which is the same value as Activity.RESULT_CANCELED, so a caller cannot
     * tell "default left unchanged" apart from a plain cancel by the code alone.
     */
    companion object {
        /*
         * 当操作不改变默认目录的时候,resultCode 为RESULT_NONE
         */
        val RESULT_NONE = 0
        private val TAG = "DownloadPathSelectorAct"
        /**
         * Key of an extra that, in pathSelect mode, is copied unchanged from the launch intent
         * into the result.
         */
        private val FILES_KEY = "files"
        /**
         * Stands for the volume list rather than a real folder: resetToRoot stores it as the
         * current path, and onResume and handleBack compare against it to know the root listing is
         * showing.
         */
        private var defaultDir: String = "/sdcard/"

        /** The request code under which the settings and the edit screen open this picker. */
        @JvmStatic
        fun pathSelectRequestCode(): Int = 4
    }

    /**
     * Mode flags and passthrough values, all read once from the launch intent in onCreate; later
     * code only reads them.
     */
    private var showFile = false
    private var changeDir = false
    private var downloadParam: DownloadParam? = null
    private var pathSelect = false
    private var listFile = false
    private var defaultDirSetting = false
    /**
     * -1 means no index was passed in, and then imageIndex is left out of every result intent.
     */
    private var imageIndex = -1
    private var imageName: String? = null
    private var imageDownloadDir: String? = null
    /**
     * Only picks which tip and title texts the two storage dialogs show.
     */
    private var move = false
    private var selectFile = false
    private var pageTitle: String? = null

    /**
     * Created on the first breadcrumb build and bound to the pathNames list itself, so later
     * rebuilds only mutate that list and call notifyDataSetChanged.
     */
    private var pathAdapter: PathHorizontalAdapter? = null
    /**
     * Both dialogs are built once and cached, then reconfigured each time they are shown.
     */
    private var alertDialog: CustomDialog? = null
    private var fixPathDialog: CustomDialog? = null
    private var headerView: RelativeLayout? = null
    private var fileAdapter: FileListAdapter? = null
    private var pathState: FileBrowseState? = null
    /**
     * True only when there is more than one volume and at least one of them is secondary storage;
     * it is passed to FileUtils.loadFileList.
     */
    private var multipleRoots = false
    private var storageInfos: ArrayList<DownloadUtils.DownloadInfo>? = null
    /**
     * Volume paths with their last character dropped, in the same order as storageInfos;
     * resetToRoot reads them by the same index as storageInfos.
     */
    private val rootPaths: ArrayList<String> = ArrayList()

    /**
     * path names,用来记录当前导航列表
     */
    private var pathNames: MutableList<String>? = ArrayList()

    /**
     * path values 用来记录导航列表中各项对应的路径
     */
    private var pathValues: MutableList<String>? = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.download_file_path_selector)
        // The saved default download folder is the start path unless the intent carries a
        // non-empty "path" extra.
        var path = BrowserSettings.instance.getDefaultDownloadDir()
        val intent = intent
        if (intent != null) {
            showFile = intent.getBooleanExtra("showFile", false)
            changeDir = intent.getBooleanExtra("changeDir", false)
            downloadParam = intent.getParcelableExtra("downloadParam")

            pathSelect = intent.getBooleanExtra("pathSelect", false)
            listFile = intent.getBooleanExtra("listFile", false)
            defaultDirSetting = intent.getBooleanExtra("defaultDirSetting", false)

            imageIndex = intent.getIntExtra("imageIndex", -1)
            imageName = intent.getStringExtra("imageName")
            imageDownloadDir = intent.getStringExtra("imageDownloadDir")

            val targetPath = intent.getStringExtra("path")
            move = intent.getBooleanExtra("move", false)
            selectFile = intent.getBooleanExtra("selectFile", false)
            pageTitle = intent.getStringExtra("title")

            if (!targetPath.isNullOrEmpty()) {
                path = targetPath
            }
        }

        // The start folder is created if needed, so the first listing in onResume can pass
        // setCurrentPath's existence check.
        FileUtils.ensureDirExists(path)

        storageInfos = DownloadUtils.getStorageVolumes()
        if (null != storageInfos) {
            for (info in storageInfos!!) {
                info.path?.let {
                    // Each volume path is expected to end with a separator, which this drops:
                    // "/storage/emulated/0/" becomes "/storage/emulated/0".
                    rootPaths.add(it.substring(0, it.length - 1))
                }
            }
            if (storageInfos!!.any { DownloadUtils.isSecondaryStorage(it.path) } && storageInfos!!.size > 1) {
                multipleRoots = true
            }
        }

        // The list starts empty; nothing is loaded here because onResume runs next and fills it.
        pathState = FileBrowseState(
                ArrayList(), null, path
        )

        findViewById<TitleLayout>(ViewIds.path_selector_title_bar)!!.setTitleConfirm(R.drawable.abc_fav_save_d)
        findViewById<TitleLayout>(ViewIds.path_selector_title_bar)!!.setBackClickListener()
        {
            finish()
        }
        findViewById<TitleLayout>(ViewIds.path_selector_title_bar)!!.setConfirmClickListener {
            confirmSelection()
        }
        // The adapter reads pathState's files list directly, so setCurrentPath and resetToRoot
        // refill that list and then only notify.
        fileAdapter = FileListAdapter(this, pathState, 1)
        val downloadList = findViewById<ListView>(ViewIds.download_list)!!
        downloadList.setItemsCanFocus(true)
        // The header is list position 0, which shifts every file row by one; onItemClick undoes
        // that shift.
        headerView = LayoutInflater.from(this).inflate(R.layout.setting_download_file_item_header, findViewById(ViewIds.download_list), false) as RelativeLayout
        val headerIcon = headerView?.findViewById<View>(R.id.header_item_file_icon) as ImageView
        headerIcon.setImageDrawable(fileAdapter?.makeIcon(resources.getColor(R.color.setting_ee), resources.getDrawable(R.drawable.abc_doc_add_d)))
        headerView?.setOnClickListener(this)
        findViewById<ListView>(ViewIds.download_list)!!.addHeaderView(headerView)
        findViewById<ListView>(ViewIds.download_list)!!.adapter = fileAdapter
        fileAdapter?.setListView(findViewById(ViewIds.download_list))
        findViewById<ListView>(ViewIds.download_list)!!.setHeaderDividersEnabled(true)
        findViewById<ListView>(ViewIds.download_list)!!.onItemClickListener = this
        findViewById<ListView>(ViewIds.download_list)!!.selector = ColorDrawable(0)
        findViewById<ListView>(ViewIds.download_list)!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // A header top of 0 means the list is scrolled fully up, so the shadow is hidden;
                // any scroll shows it.
                if (Math.abs(headerView?.top ?: 0) == 0) {
                    findViewById<View>(ViewIds.download_top_shadow_view)!!.visibility = View.INVISIBLE
                } else {
                    findViewById<View>(ViewIds.download_top_shadow_view)!!.visibility = View.VISIBLE
                }
            }
        })

        // pathState is already set above, and with local false this only stores it again without a
        // refresh.
        pathState?.let {
            setPathState(it, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning to the root listing rebuilds it from the volumes, since defaultDir is not a
        // folder that setCurrentPath should load.
        if (pathState?.path == defaultDir) {
            resetToRoot()
        } else {
            setCurrentPath(pathState?.path)
        }
    }

    /**
     * Returns true for every key, not just back, so the superclass never handles a key press.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // press the back key
            handleBack()
        }
        return true
    }

    /**
     * Walks up one folder per back press and leaves the screen only at a volume root. "In storage"
     * means a volume path contains the current path as a substring. With the one volume
     * "/storage/emulated/0/", the current path "/storage/emulated/0" matches and the screen
     * finishes, while "/storage/emulated/0/Download" goes to its parent. With several volumes, a
     * volume root goes back to the volume list, and only that list finishes.
     */
    private fun handleBack() {
        var isInStorage = false

        val infos = storageInfos
        if (infos != null) {
            if (infos.size == 1) {
                isInStorage = infos[0].path.contains(pathState?.path ?: "")
            } else {
                if (pathState?.path != defaultDir) {
                    for (info in infos) {
                        if (info.path.contains(pathState?.path ?: "")) {
                            resetToRoot()
                            return
                        }
                    }
                } else {
                    isInStorage = true
                }
            }
        }
        if (!isInStorage) {
            setCurrentPath(FileUtils.getParentPath(pathState?.path))
        } else {
            // Leaving without a choice returns RESULT_NONE and echoes back the passthrough extras
            // the caller sent, so it can resume its pending download or image work.
            val resultIntent = Intent()
            downloadParam?.let {
                resultIntent.putExtra("downloadParam", it)
            }
            if (imageIndex != -1) {
                resultIntent.putExtra("imageIndex", imageIndex)
            }
            imageName?.let {
                resultIntent.putExtra("imageName", it)
            }
            imageDownloadDir?.let {
                resultIntent.putExtra("imageDownloadDir", it)
            }
            setResult(RESULT_NONE, resultIntent)
            finish()
        }
    }

    /**
     * 切换到指定路径并刷新文件列表,路径不存在时不切换
     */
    fun setCurrentPath(path: String?) {
        // path must not be null. A folder that does not exist leaves the whole screen unchanged,
        // including the breadcrumb, list and title.
        if (!File(path!!).exists()) {
            return
        }
        // The breadcrumb is rebuilt only after the existence check, so the navigation always
        // matches the folder being listed.
        updatePathNavigation(path)
        val pathState = this.pathState ?: return
        pathState.path = path
        fileAdapter?.setPath(path)
        // The file items are refilled in place in pathState.files, which the adapter reads
        // directly, so notifyDataSetChanged is enough to show them.
        FileUtils.loadFileList(storageInfos, rootPaths, showFile, multipleRoots, path, pathState.files, path)
        findViewById<ListView>(ViewIds.download_list)!!.visibility = View.VISIBLE
        fileAdapter?.notifyDataSetChanged()
        findViewById<ListView>(ViewIds.download_list)!!.setSelection(0)
        // Title priority: pathSelect, then listFile (the folder's own name), then
        // defaultDirSetting, then selectFile; a "title" extra overrides them all.
        if (pathSelect) {
            findViewById<TitleLayout>(ViewIds.path_selector_title_bar)!!
                    .setTitle(R.string.please_select_storage_directory)
        } else if (listFile) {
            findViewById<TitleLayout>(ViewIds.path_selector_title_bar)!!.setTitle(
                    FileUtils.getNameOfPath(path)
            )
        } else if (defaultDirSetting) {
            findViewById<TitleLayout>(ViewIds.path_selector_title_bar)!!
                    .setTitle(resources.getString(R.string.setting_download))
        } else if (selectFile) {
            findViewById<TitleLayout>(ViewIds.path_selector_title_bar)!!
                    .setTitle(R.string.select_file)
        }
        pageTitle?.let {
            findViewById<TitleLayout>(ViewIds.path_selector_title_bar)!!.setTitle(it)
        }
    }

    /**
     * With local true the adapter is refreshed at once; onCreate passes false because the list is
     * still empty then.
     */
    private fun setPathState(pathState: FileBrowseState, local: Boolean) {
        this.pathState = pathState
        if (local) {
            fileAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 外置SD卡对话框
     */
    private fun showFixPathDialog(absolutePath: String) {
        // On the first call the content view is inflated; later calls find the cached content
        // through R.id.holder.
        var builder: CustomDialog? = fixPathDialog
        val dialogView: View? = if (null == builder) {
            builder = CustomDialog(this)
            fixPathDialog = builder
            val inflater = builder.layoutInflater
            val view = inflater?.inflate(R.layout.path_select_alert, null)
            builder.setContent(view!!)
            view
        } else {
            builder.findViewById<View>(R.id.holder)
        }
        builder.setContentPadding(top = ScreenUtils.dpToPx(this, 20.0f))
        val txtView = dialogView?.findViewById<View>(R.id.txt) as TextView
        if (move) {
            txtView.setText(R.string.path_select_move_file_tips)
            builder.setTitle(R.string.path_select_move_file_path)
        } else {
            txtView.setText(R.string.path_select_download_file_tips)
            builder.setTitle(R.string.path_select_download_file_path)
        }
        builder.setConfirmButton(R.string.know_it) { arg0 -> arg0.dismiss() }
        // absolutePath must end with a separator, since none is added here. The app's data folder
        // on that volume is created and shown before the dialog opens, so the dialog only explains
        // the redirect.
        FileUtils.ensureDirExists(absolutePath + "Android/data/" + packageName + "/files")
        setCurrentPath(absolutePath + "Android/data/" + packageName + "/files")
        // The confirm button only closes the dialog; the list has already moved.
        builder.showTagged("select_fix_path")
    }

    /**
     * 外置SD卡对话框
     */
    private fun showExtSdCardDialog(path: String) {
        // Unlike the fix-path dialog, this one does not navigate until OK is tapped. Cancel leaves
        // the current folder as it is.
        var builder: CustomDialog? = alertDialog
        val dialogView: View?
        if (null == builder) {
            builder = CustomDialog(this)
            alertDialog = builder
            val inflater = builder.layoutInflater
            val view = inflater?.inflate(R.layout.path_select_alert, null)
            builder.setContent(view!!)
            dialogView = view
        } else {
            dialogView = builder.findViewById(R.id.holder)
        }
        builder.setContentPadding(top = ScreenUtils.dpToPx(this, 20.0f))
        val dialogText = dialogView?.findViewById<View>(R.id.txt) as TextView
        if (move) {
            dialogText.setText(R.string.path_select_move_file_ok_tips)
            builder.setTitle(R.string.path_select_move_file_path)
        } else {
            dialogText.setText(R.string.path_select_download_file_path_ok_tips)
            builder.setTitle(R.string.path_select_download_file_path)
        }
        builder.setCancelButton(R.string.dialog_cancel) { arg0 -> arg0.dismiss() }
        // The OK listener is set again on each show, so it uses the path of the latest tapped item
        // and not the one that first built the dialog.
        builder.setConfirmButton(R.string.ok) { arg0 ->
            val validPath = path + "/Android/data/" + packageName + "/files"
            FileUtils.ensureDirExists(validPath)
            setCurrentPath(validPath)
            arg0.dismiss()
        }
        builder.showTagged("path_select_alert")
    }

    /**
     * Rebuilds the breadcrumb. pathNames always starts with a "phone storage" entry that has no
     * value, so name i maps to pathValues[i-1]. With more than one volume, an internal or external
     * storage entry for the volume that holds the path comes next. Path levels that a volume path
     * contains are hidden. Example with the one volume "/storage/emulated/0/": for
     * "/storage/emulated/0/Download" the levels "/storage", "/storage/emulated" and
     * "/storage/emulated/0" are hidden, which gives the names [phone storage, Download] and the
     * values ["/storage/emulated/0/Download"].
     */
    private fun updatePathNavigation(currentPath: String?) {
        var validPath = currentPath
        if (validPath == null || isFinishing) {
            return
        }
        pathNames?.clear()
        pathValues?.clear()
        pathNames?.add(getString(R.string.phone_storage))
        val segments = File(validPath).absolutePath.split("/").toTypedArray()
        val lastContentIndex: Int
        // A trailing "/" leaves an empty last segment, so the levels stop at the last non-empty
        // one. The first level is the empty string before the leading "/", which is why the loop
        // below starts at 1.
        lastContentIndex = segments.indexOfLast { s -> s.isNotEmpty() }
        val levels: Array<String>
        levels = if (lastContentIndex >= 0) {
            segments.copyOfRange(0, lastContentIndex + 1)
        } else {
            arrayOf()
        }
        var aggregatePath = ""
        // The trailing separator lets a volume root such as "/storage/emulated/0" match the volume
        // path "/storage/emulated/0/" in the contains checks below.
        if (!validPath.endsWith(File.separator)) {
            validPath += File.separator
        }
        storageInfos?.let { infos ->
            if (infos.size > 1) {
                /*
                 * 当存储路径超过一个时,
                 */
                if (DownloadUtils.isSecondaryStorage(validPath)) {
                    for (j in infos.indices) {
                        if (validPath.contains(infos[j].path)) {
                            pathNames?.add(getString(R.string.external_storage))
                            pathValues?.add(infos[j].path)
                            break
                        }
                    }
                } else {
                    for (j in infos.indices) {
                        if (validPath.contains(infos[j].path)) {
                            pathNames?.add(getString(R.string.internal_storage))
                            pathValues?.add(infos[j].path)
                            break
                        }
                    }
                }
            }
            for (i in 1 until levels.count()) {
                aggregatePath += "/" + levels[i]
                var ignored = false
                for (j in infos.indices) {
                    if (infos[j].path.contains(aggregatePath)) {
                        ignored = true
                        break
                    }
                }
                if (!ignored) {
                    pathNames?.add(levels[i])
                    pathValues?.add(aggregatePath)
                }
            }
            if (pathAdapter == null) {
                pathAdapter = PathHorizontalAdapter(this, pathNames)
                findViewById<HorizontalListView>(ViewIds.path_horizon_listview)!!.adapter = pathAdapter
                findViewById<HorizontalListView>(ViewIds.path_horizon_listview)!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // Position 0 is the phone storage entry. With one volume it opens the
                        // external storage directory, and with more it shows the volume list.
                        if (position > 0) {
                            pathValues?.let {
                                setCurrentPath(it[position - 1])
                            }
                        } else if (position == 0) {
                            if (infos.size == 1) {
                                setCurrentPath(Environment.getExternalStorageDirectory().absolutePath)
                            } else if (infos.size > 1) {
                                resetToRoot()
                            }
                        }
                    }
                })
            } else {
                pathAdapter?.notifyDataSetChanged()
            }
        }
        // The scroll to the last crumb is delayed to give the horizontal list time to lay out the
        // new items; the null check covers a call that runs after onDestroy has cleared pathNames.
        findViewById<HorizontalListView>(ViewIds.path_horizon_listview)!!.postDelayed({
            pathNames?.let {
                findViewById<HorizontalListView>(ViewIds.path_horizon_listview)!!.setSelection(it.size - 1)
            }
        }, 100)
    }

    override fun onDestroy() {
        // After this the breadcrumb lists are null, so any late ?. access on them does nothing.
        fileAdapter?.onDestroy()
        fileAdapter = null
        pathValues = null
        pathNames = null
        super.onDestroy()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.header_item_view -> {
                // Asks for a new folder name under request code 64 and passes the last breadcrumb
                // name as the parent label. onActivityResult creates the folder in the current
                // path.
                val intent = Intent(this, SpnEditActivity::class.java)
                intent.putExtra("key_edit_type", 32)
                intent.putExtra("key_download_folder_parent_name", pathNames?.lastOrNull())
                startActivityForResult(intent, 64)
            }
            R.id.title_layout_back_bg -> {
                // Returns RESULT_NONE with the same passthrough extras as handleBack.
                val resultIntent = Intent()
                downloadParam?.let {
                    resultIntent.putExtra("downloadParam", it)
                }
                if (imageIndex != -1) {
                    resultIntent.putExtra("imageIndex", imageIndex)
                }
                imageName?.let {
                    resultIntent.putExtra("imageName", it)
                }
                imageDownloadDir?.let {
                    resultIntent.putExtra("imageDownloadDir", it)
                }
                setResult(RESULT_NONE, resultIntent)
                finish()
                handleBack()
            }
            else -> {
            }
        }
    }

    /**
     * Shows the volumes as the list: one directory item per storage volume, named internal or
     * external by whether its path is secondary storage. The breadcrumb is cleared, and the path
     * is set to defaultDir so that onResume and handleBack recognize this state. Nothing happens
     * once the activity is finishing.
     */
    private fun resetToRoot() {
        if (isFinishing) {
            return
        }
        fileAdapter?.setPath(defaultDir)
        pathState?.let { state ->
            state.path = defaultDir
            if (state.files == null) {
                state.files = ArrayList()
            }
            state.files.clear() //清空当前加载的记录
            storageInfos?.let { infos ->
                for (i in infos.indices) {
                    val nameResId = if (DownloadUtils.isSecondaryStorage(rootPaths[i])) {
                        R.string.external_storage
                    } else {
                        R.string.internal_storage
                    }
                    state.files.add(FileItem(getString(nameResId), infos[i].path, 1, null, true))
                }
            }
            findViewById<ListView>(ViewIds.download_list)!!.visibility = View.VISIBLE
            fileAdapter?.notifyDataSetChanged()
            findViewById<ListView>(ViewIds.download_list)!!.setSelection(0)

            if (pathSelect) {
                findViewById<TitleLayout>(ViewIds.path_selector_title_bar)!!
                        .setTitle(getString(R.string.please_select_storage_directory))
            } else if (listFile) {
                findViewById<TitleLayout>(ViewIds.path_selector_title_bar)!!
                        .setTitle(resources.getString(R.string.phone_storage))
            } else if (selectFile) {
                findViewById<TitleLayout>(ViewIds.path_selector_title_bar)!!
                        .setTitle(R.string.select_file)
            }
            pageTitle?.let {
                findViewById<TitleLayout>(ViewIds.path_selector_title_bar)!!.setTitle(it)
            }
            // The lists are cleared in place, so the existing breadcrumb adapter shows an empty
            // row.
            pathNames?.clear()
            pathValues?.clear()
            pathAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 确认路径选择
     */
    private fun confirmSelection() {
        // A folder on secondary storage outside the app's data directory is not accepted. Instead,
        // the list moves to the app's folder on that volume and the dialog explains why.
        if (DownloadUtils.isSecondaryStorage(pathState?.path)) {
            // 判断当前路径是否在应用内
            val isInAppDataDir = FileUtils.isInAppDataDir(rootPaths, pathState?.path)
            if (!isInAppDataDir) {
                showFixPathDialog(DownloadUtils.getVolumeRoot(pathState?.path))
                return
            }
        }

        // 检查传入的路径是否是可写的
        if (!File(pathState?.path.orEmpty()).canWrite()) {
            ToastUtils.showMessageRes(this, R.string.download_select_path_toast_invalid_path_selected)
            return
        }
        val resultIntent = Intent()
        // changeDir saves the folder as the new default and echoes the passthrough extras back.
        // The other modes return it as "dir", and pathSelect also forwards the caller's "files"
        // extra.
        if (changeDir) { // 设置下载路径
            val settings = BrowserSettings.instance
            settings.setDefaultDownloadDir(pathState?.path ?: "")
            downloadParam?.let {
                resultIntent.putExtra("downloadParam", it)
            }
            if (imageIndex != -1) {
                resultIntent.putExtra("imageIndex", imageIndex)
            }
            imageName?.let {
                resultIntent.putExtra("imageName", it)
            }
            imageDownloadDir?.let {
                resultIntent.putExtra("imageDownloadDir", it)
            }
        } else if (pathSelect) {
            val bundle = intent.extras
            if (bundle != null) {
                if (bundle.containsKey(FILES_KEY)) {
                    val filesChosen = intent.getSerializableExtra(FILES_KEY)
                    resultIntent.putExtra(FILES_KEY, filesChosen)
                }
            }
            resultIntent.putExtra("dir", pathState?.path)
        } else {
            resultIntent.putExtra("dir", pathState?.path)
        }
        // Every confirmed result also carries the full chosen path under this key, whatever the
        // mode.
        resultIntent.putExtra("key_download_folder_parent_name", pathState?.path)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Subtracts one for the header row, so header taps (-1) are ignored. In selectFile mode a
     * plain file is returned at once as "dir" with RESULT_OK. Other files do nothing. A directory
     * on secondary storage opens the confirm dialog, and any other directory is entered.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, x: Int, l: Long) {
        var position = x
        position -= 1
        if (position == -1) {
            return
        }
        pathState?.let {
            val fileItem = it.files[position]
            if (selectFile && !fileItem.isDirectory) {
                val resultIntent = Intent()
                resultIntent.putExtra("dir", fileItem.path())
                setResult(RESULT_OK, resultIntent)
                finish()
                return
            }
            if (!fileItem.isDirectory) {
                return
            }
            if (DownloadUtils.isSecondaryStorage(fileItem.path())) {
                showExtSdCardDialog(fileItem.path())
                return
            }
            setCurrentPath(fileItem.path())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            64 -> {
                if (resultCode == RESULT_OK) {
                    val name = data?.getStringExtra("folderName")
                    FileUtils.ensureDirExists(pathState?.path)
                    // The name is filtered before the duplicate check, so the check and the create
                    // use the same name.
                    val filteredName = FileUtils.fileNameFilter(name)
                    /*
                     * 根据文件夹名在当前path检查是否已经存在
                     */
                    val children = File(pathState?.path.orEmpty()).listFiles()
                    // listFiles gives null when the folder cannot be read, and this is reported as
                    // a permission problem.
                    if (children == null) {
                        ToastUtils.showMessage(this, getString(R.string.cannot_create_in_directory_permission_denied))
                        return
                    }
                    for (child in children) {
                        // The name match ignores case, so "Movies" blocks "movies"; a plain file
                        // with the same name does not block it.
                        if (child.isDirectory && child.name.equals(filteredName, true)) {
                            ToastUtils.showMessage(this, getString(R.string.already_exists_name_in_directory))
                            return
                        }
                    }
                    // On success the list moves into the new folder, which setCurrentPath accepts
                    // because it now exists.
                    val issuccess = FileUtils.createChildDir("${pathState?.path}/", filteredName)
                    if (issuccess) {
                        setCurrentPath("${pathState?.path}/$filteredName")
                    } else {
                        ToastUtils.showMessage(this, getString(R.string.cannot_create_in_directory))
                    }
                }
            }
            else -> {
            }
        }
    }
}

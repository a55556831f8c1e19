/*
 * Drives one edit screen in several modes chosen by the integer extra "key_edit_type": 8 renames a
 * pending download, 32 names a new favorites folder, 128 adds or edits a frequent-visit site
 * entry, and 16 only picks an export location. onCreate reads the extras and shows or hides views
 * per mode, and the title bar's confirm button calls save(). For modes 8 and 32, save() hands the
 * input back to the caller through setResult; for mode 128 it validates the input and writes
 * through the DAO session. That session is kept only when its hash matches the one the caller
 * passed, and saving in mode 128 does nothing without it. Paths returned by the path picker are
 * stored in filePath, and onResume shows them on the location row.
 */
package zentetro.norvitix.video.downloader.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.sysatro.async.BusyManager
import com.sysatro.cache2.BaseDao
import zentetro.norvitix.video.dao.DaoManager
import zentetro.norvitix.video.dao.gen.FrequentVisit
import zentetro.norvitix.video.dao.gen.BrowserDaoSession
import zentetro.norvitix.video.dao.gen.FrequentVisitDao
import zentetro.norvitix.video.dao.gen.Kind
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.TxActivity
import zentetro.norvitix.video.downloader.UrlUtils
import zentetro.norvitix.video.downloader.download.ui.DownloadParam
import zentetro.norvitix.video.downloader.home.gridsite.GridSiteManager
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import zentetro.norvitix.video.downloader.ui.CommonForwardItemView
import zentetro.norvitix.video.downloader.ui.SpannableEditText
import zentetro.norvitix.video.downloader.ui.TitleLayout
import zentetro.norvitix.video.downloader.ui.ToastUtils
import zentetro.norvitix.video.logging.CertUtils
import zentetro.norvitix.video.storage.util.FileUtils
import zentetro.norvitix.video.logging.KeyboardUtils

/**
 * 编辑Activity
 */
class SpnEditActivity : TxActivity(), View.OnClickListener{

    /**
     * Screen mode. It is -1 when the extra is missing, which matches no branch, so only the title
     * bar and keyboard are set up.
     */
    private var editType = 0
    /**
     * Export location for mode 16, replaced by the "dir" result of the path picker.
     */
    private var filePath: String? = null
    private var parentFolderName: String? = null
    private var downloadParam: DownloadParam? = null
    /**
     * Read with a safe cast, so an extra that is absent or not a Long gives null and mode 128
     * starts with an empty entry.
     */
    private var modelId: Long? = null
    /**
     * Set only when loadModel finds the row. Until then it is null, and saveModel treats the input
     * as a new entry.
     */
    private var currentModel: FrequentVisit? = null
    /**
     * Assigned only in mode 128, after the session hash check passes.
     */
    private var mSession: BrowserDaoSession? = null

 override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)
        val intent = intent

        if (intent != null) {
            this.editType = intent.getIntExtra("key_edit_type", -1)
            this.filePath = intent.getStringExtra("key_filepath")
            this.downloadParam = intent.getParcelableExtra("key_download_param")
            this.parentFolderName = intent.getStringExtra("key_download_folder_parent_name")
            modelId = intent.extras?.get("update_model_id") as? Long
        }
         // The confirm button routes every mode through save(), which dispatches on editType
         // again.
         findViewById<TitleLayout>(R.id.edit_activity_title_bar)!!.setTitleConfirm(R.drawable.abc_fav_save_d)
         findViewById<TitleLayout>(R.id.edit_activity_title_bar)!!.setConfirmClickListener {
            save()
        }
         findViewById<TitleLayout>(R.id.edit_activity_title_bar)!!.setBackClickListener { finish() }

        when (this.editType) {
            8 -> {
                findViewById<TitleLayout>(R.id.edit_activity_title_bar)!!.setTitle(R.string.edit_file)
                findViewById<CommonForwardItemView>(R.id.edit_location_view)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.edit_activity_parent_title)!!.visibility = View.GONE
                findViewById<TextView>(R.id.edit_activity_parent_name)!!.visibility = View.GONE
                downloadParam?.let { param ->
                    param.fileName?.let { fileName ->
                        var filenameWithoutExtension = ""
                        // Cuts at the first dot, so "clip.final.mp4" pre-fills "clip". A name with
                        // no dot leaves the field empty.
                        val indexOfSuffix = fileName.indexOf(".")

                        if (indexOfSuffix != -1) {
                            filenameWithoutExtension = fileName.substring(0, indexOfSuffix)
                        }

                        findViewById<SpannableEditText>(R.id.edit_input_et)!!.setText(filenameWithoutExtension)
                        findViewById<SpannableEditText>(R.id.edit_input_et)!!.setSelection(filenameWithoutExtension.length)
                    }
                }
                findViewById<CommonForwardItemView>(R.id.edit_location_view)!!.setOnClickListener(this)
            }
            32 -> {
                findViewById<TitleLayout>(R.id.edit_activity_title_bar)!!.setTitle(R.string.new_favorites_folder)
                findViewById<CommonForwardItemView>(R.id.edit_location_view)!!.visibility = View.GONE
                findViewById<TextView>(R.id.edit_folder_url_title)!!.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.edit_input_url_bg)!!.visibility = View.GONE
                findViewById<TextView>(R.id.edit_activity_parent_title)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.edit_activity_parent_name)!!.visibility = View.VISIBLE
                findViewById<SpannableEditText>(R.id.edit_input_et)!!.setHint(R.string.insert_dir_name)
                findViewById<TextView>(R.id.edit_folder_title)!!.setText(R.string.edit_folder_title)
                findViewById<TextView>(R.id.edit_activity_parent_name)!!.text = parentFolderName
            }
            128 -> {
                val session = DaoManager.INSTANCE.session
                // Closes the screen when the caller's session hash differs from the current
                // session, including when the extra is missing and defaults to 0. The return also
                // skips the delayed keyboard request.
                if ((getIntent()?.getIntExtra("option_session_hash_code", 0) ?: 0) != session.hashCode()) {
                    finish()
                    return
                }
                mSession = session
                findViewById<TextView>(R.id.edit_folder_url_title)!!.visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.edit_input_url_bg)!!.visibility = View.VISIBLE
                findViewById<TitleLayout>(R.id.edit_activity_title_bar)!!.setTitle(getString(R.string.add_from_url))
                findViewById<CommonForwardItemView>(R.id.edit_location_view)!!.visibility = View.GONE
                findViewById<TextView>(R.id.edit_activity_parent_title)!!.visibility = View.GONE
                findViewById<TextView>(R.id.edit_activity_parent_name)!!.visibility = View.GONE
                findViewById<SpannableEditText>(R.id.edit_input_et)!!.setHint(R.string.insert_edit_title)
                findViewById<SpannableEditText>(R.id.edit_input_url)!!.setHint(R.string.insert_edit_url)
                // Existing entries are loaded asynchronously, and the fields fill in when the
                // query completes.
                this.modelId?.let { loadModel(it,session)}
            }
        }
         // Focuses the input and opens the keyboard after 300 ms instead of right away.
         BusyManager.instance.postFunctionDelayed(300L) {
            val editText = findViewById<SpannableEditText>(R.id.edit_input_et)!!
            editText.requestFocus()
            KeyboardUtils.showKeyboard(editText.context, editText)
        }

    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the location row is refreshed after returning from the path
        // picker. Mode 8 always shows the default download directory from settings.
        if (editType == 8) {
            findViewById<CommonForwardItemView>(R.id.edit_location_view)!!.setRawValue(BrowserSettings.instance.getDefaultDownloadDir())
        } else if (editType == 16 && !TextUtils.isEmpty(filePath)) {
            findViewById<CommonForwardItemView>(R.id.edit_location_view)!!.setRawValue(filePath)
        }
    }

    override fun onPause() {
        super.onPause()
         // Hides the keyboard whenever the screen leaves the foreground, so it does not stay open
         // over the next screen.
         KeyboardUtils.hideKeyboard(this, findViewById<SpannableEditText>(R.id.edit_input_et))

    }

    override fun onClick(v: View) {
      if (v.id == R.id.edit_location_view) {
            // "mounted" is the value of Environment.MEDIA_MOUNTED. Any other storage state blocks
            // path selection with a toast.
            if (Environment.getExternalStorageState() != "mounted") {
                ToastUtils.instance.showMessageRes(this, R.string.download_no_sdcard)
            } else {
                when (this.editType) {
                    8 -> {
                        val fileIntent = Intent(this, SpnPathSelectActivity::class.java)
                        fileIntent.putExtra("changeDir", true)
                        // Uses request code 4 with the "changeDir" flag.
                        startActivityForResult(fileIntent, 4)
                    }
                    16 -> {
                        val bookIntent = Intent(this, SpnPathSelectActivity::class.java)
                        bookIntent.putExtra("pathSelect", true)
                        bookIntent.putExtra("path", filePath)
                        bookIntent.putExtra("title", getString(R.string.select_export_location))
                        // The picker opens at the current filePath. Its result comes back through
                        // onActivityResult under the same request code.
                        startActivityForResult(bookIntent, SpnPathSelectActivity.pathSelectRequestCode())
                    }
                }
            }
        }

    }
    /**
     * Queries at most one row by id, and firstOrNull turns an empty result into null. When no row
     * matches, the fields stay as they are and currentModel stays null. The UI step is marked
     * onMain, and param(null) ends the chain as in the other flows here.
     */
    private fun loadModel(id:Long,session: BrowserDaoSession) {
         sitesOf(session).queryBuilder().where(
            FrequentVisitDao.FrequentVisitProperties.INSTANCE.idProperty.eq(id)).limit(1).listFlow()
            .map { it.firstOrNull() }
            .map {
                if (it!=null){
                    currentModel=it
                    // 更新UI
                    findViewById<SpannableEditText>(R.id.edit_input_et)!!.setText(it.title)
                    findViewById<SpannableEditText>(R.id.edit_input_et)!!.setSelection(it.title.length)
                    findViewById<SpannableEditText>(R.id.edit_input_url)!!.setText(it.url)
                }
            }
            .onMain()
             .param(null)
    }

    /** The bookmark and shortcut table of the session. */
    @Suppress("UNCHECKED_CAST")
    private fun sitesOf(session: BrowserDaoSession): BaseDao<FrequentVisit, Long> =
        session.frequentVisitDao as BaseDao<FrequentVisit, Long>

    /**
     * Builds a fresh entity from the two inputs, with null text becoming "". validateInput may
     * rewrite its url to the fixed form before use. The loaded model is only changed on the edit
     * path and only after the duplicate check passes.
     */
    private fun saveModel(model: FrequentVisit?){
        val entity=FrequentVisit()
        entity.title = findViewById<SpannableEditText>(R.id.edit_input_et)!!.text?.toString()?:""
        entity.url =  findViewById<SpannableEditText>(R.id.edit_input_url)!!.text?.toString()?:""
        mSession?.let {
            if (validateInput(entity)) {
                // A model without an id is also treated as new and goes through GridSiteManager
                // with the entity as its parameter. Only Success closes the screen, while Existing
                // and Failure just show a toast.
                if (model==null|| model.id==null){
                    GridSiteManager.loadFrequentSites(it).map { status ->
                        if (status == GridSiteManager.FavoriteStatus.Existing) {
                        ToastUtils.instance.showMessage(this, this.getString(R.string.main_screen_exists))
                    } else if (status == GridSiteManager.FavoriteStatus.Success) {
                        ToastUtils.instance.showMessage(this, this.getString(R.string.main_screen_success))
                        finish()
                    } else if (status == GridSiteManager.FavoriteStatus.Failure) {
                        ToastUtils.instance.showMessage(this, this.getString(R.string.main_screen_add_error))
                    }
                }.onMain().param(entity)
                }else{
                    // another entry with the same url means it already exists
                    sitesOf(it).queryBuilder().where(
                            FrequentVisitDao.FrequentVisitProperties.INSTANCE.urlProperty.eq(entity.url),
                            FrequentVisitDao.FrequentVisitProperties.INSTANCE.idProperty.notEq(model.id)
                        ).countFlow().map { count -> count > 0L }
                        .mapFlow { flowCtx,isExist->
                            if(isExist){
                                // Another row already has this URL, so the screen stays open and
                                // the model is left unchanged.
                                ToastUtils.instance.showMessage(this, this.getString(R.string.main_screen_exists))
                            }else{
                                model.url=entity.url
                                model.title=entity.title
                                // Clears the deleted flag and stamps the update time in
                                // milliseconds before the updater runs.
                                model.isDeleted = false
                                model.updateDate = System.currentTimeMillis()
                                model.operation = Kind.Secondary.SECONDARY
                                // Chains the update onto the current flow. The success toast and
                                // finish() happen only after the updater step, on main.
                                flowCtx.then(
                                    sitesOf(it).updater.map {
                                        ToastUtils.instance.showMessage(this, this.getString(R.string.main_screen_success))
                                        finish()
                                        model
                                    }.onMain()
                                )

                            }
                            // The model is returned whether or not a duplicate was found.
                            model
                        }.param(null)
                }

               }
        }
    }

    private fun save() {
        when (this.editType) {
            8 -> {
                // Trims every character up to and including space, which covers control characters
                // as well as spaces.
                val newName = findViewById<SpannableEditText>(R.id.edit_input_et)!!.text.toString().trim { it <= ' ' }
                if (CertUtils.isBlankName(newName)) {
                    ToastUtils.instance.showMessageRes(this, R.string.insert_dir_name)
                    return
                }

                // Counts characters, not bytes. 129 characters are rejected.
                if (newName.length > 128) {
                    ToastUtils.instance.showMessageRes(this, R.string.filename_too_long)
                    return
                }

                val intent = Intent()
                if (this.downloadParam != null) {
                    val fileName = this.downloadParam!!.fileName
                    var suffix = ""
                    // Takes the extension from the first dot of the original name. With the
                    // original "clip.final.mp4" and the new name "movie", the result is
                    // "movie.final.mp4". A null or empty original name adds no suffix.
                    val indexOfSuffix =  if (fileName.isNullOrEmpty()) -1 else fileName.indexOf(".")

                    if (indexOfSuffix != -1) {
                        suffix = fileName.substring(indexOfSuffix)
                    }

                    // Changes the DownloadParam received from the intent and sends it back under
                    // "downloadParam". Without a param, RESULT_OK is returned with an empty
                    // intent.
                    this.downloadParam!!.setFileName(newName + suffix)
                    intent.putExtra("downloadParam", this.downloadParam)
                }

                this.setResult(Activity.RESULT_OK, intent)
                this.finish()
            }
            32 -> {
                val folderName = findViewById<SpannableEditText>(R.id.edit_input_et)!!.text.toString().trim { it <= ' ' }
                // Invalid characters are checked before emptiness, and emptiness only after
                // trimming, so an input of spaces only is reported as invalid.
                if (FileUtils.isContainsNotCreateDirChar(folderName)) {
                    ToastUtils.instance.showMessage(this, this.getString(R.string.folder_name_special_characters))
                } else if (folderName.isEmpty()) {
                    ToastUtils.instance.showMessage(this, this.getString(R.string.folder_name_invalid))
                } else if (folderName.length > 128) {
                    ToastUtils.instance.showMessageRes(this, R.string.filename_too_long)
                } else {
                    val newFolderIntent = Intent()
                    newFolderIntent.putExtra("folderName", folderName)
                    this.setResult(Activity.RESULT_OK, newFolderIntent)
                    this.finish()
                }
            }
            128 -> {
                 // Saving in mode 128 passes the model loaded in onCreate, or null when none was
                 // loaded.
                 saveModel(currentModel)
            }

        }
    }
    /**
     * Checks run in order: web URL, URL fixing, empty title, then disallowed characters. The first
     * failure shows its toast and returns false. On success the entity keeps the fixed URL, and
     * the title is checked untrimmed.
     */
    private fun validateInput(entity:FrequentVisit): Boolean {
        if (!UrlUtils.isWebUrl(entity.url)) {
            ToastUtils.instance.showMessage(this, this.getString(R.string.url_error))
            return false
        }

        val fixedUrl=UrlUtils.fixUrlIfNeeded(entity.url)
        if (fixedUrl.isNullOrEmpty()) {
            ToastUtils.instance.showMessage(this, this.getString(R.string.url_error))
            return false
        }else{
            entity.url = fixedUrl
        }


        if (entity.title.isEmpty()) {
            ToastUtils.instance.showMessage(this, this.getString(R.string.short_cut_name_not_empty))
            return false
        }

        if (FileUtils.isContainsNotCreateDirChar(entity.title)) {
            ToastUtils.instance.showMessage(
                this,
                this.getString(R.string.short_cut_name_not_match)
            )
            return false
        }

        return true
    }
    /**
     * In mode 8 the caller gets RESULT_CANCELED together with the unchanged DownloadParam. Other
     * modes finish without setting a result.
     */
    override fun onBackPressed() {
        if (this.editType == 8) {
            val intent = Intent()
            if (this.downloadParam != null) {
                intent.putExtra("downloadParam", this.downloadParam)
            }

            this.setResult(Activity.RESULT_CANCELED, intent)
        }

        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SpnPathSelectActivity.pathSelectRequestCode()) {
            // -1 is Activity.RESULT_OK. A missing "dir" extra keeps the previous path.
            if (data != null && resultCode == -1) {
                val filePath = data.getStringExtra("dir")
                if (filePath != null) {
                    // onResume runs after this and shows the new path in mode 16.
                    this.filePath = filePath
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}

/*
 * Serves one tab's page callbacks: events are forwarded to TabController's shared chrome clients
 * only while this tab is current and shows node, titles and icons go into HistoryRepository, and
 * JavaScript alerts, confirms and prompts become CustomDialog windows. Uploads take two paths:
 * openFileChooser keeps a single-Uri callback and launches request code 1, while onShowFileChooser
 * keeps an array callback, may first request camera permission with code 200, then launches code
 * 2. Two ActivityObservable observers registered in init route those results back to the pending
 * callback, which is then cleared. destroy answers pending callbacks with null and removes the
 * observers.
 */
package zentetro.norvitix.video.downloader.tab

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.sysatro.async.ContextBridge
import com.sysatro.observable.StickyFlowObserver
import com.sysatro.request.bindLifecycle
import com.sysatro.request.mainThread
import com.tx.webkit.GeolocationPermissions
import com.tx.webkit.JsPromptResult
import com.tx.webkit.JsResult
import com.tx.webkit.URLUtil
import com.tx.webkit.ValueCallback
import com.tx.webkit.WebChromeClient
import com.tx.webkit.WebStorage
import com.tx.webkit.WebView
import zentetro.norvitix.video.downloader.utils.FileManager
import zentetro.norvitix.video.downloader.BrowserHelper
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.UrlUtils
import zentetro.norvitix.video.downloader.activity.ActivityObservable
import zentetro.norvitix.video.downloader.check.FileUriProvider
import zentetro.norvitix.video.downloader.history.HistoryRepository
import zentetro.norvitix.video.downloader.postOnMain
import zentetro.norvitix.video.downloader.ui.CustomDialog
import zentetro.norvitix.video.downloader.ui.ToastUtils
import zentetro.norvitix.video.storage.util.PackageUtils
import java.io.File
import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

/**
 * mContext has to be an Activity for uploads and dialogs: it is cast to Activity before
 * startActivityForResult and requestPermissions, and showJsDialog cancels the page's result when
 * it is not one or is finishing.
 */
open class JsTabChromeClient(
    private val mContext: Context,
    private val mTab: Tab,
    private val node: BrowserTab
) : WebChromeClient() {

    /**
     * Single-Uri callback from openFileChooser, answered by request code 1 results; while it is
     * non-null, launchFileChooser answers any new request with null.
     */
    private var fileChooserCallback: ValueCallback<Uri>? = null
    /**
     * Array callback from onShowFileChooser, answered by request code 2 results, by a denied
     * camera permission, or with null when a newer request replaces it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Output Uri set by createCameraIntent; it becomes the code 2 result when the returned Intent
     * is missing or carries no data Uri.
     */
    private var cameraOutputUri: Uri? = null
    /**
     * Photo path set only by createImageCaptureIntent; a code 1 result with no Intent looks for a
     * file at this path.
     */
    private var cameraPhotoPath: String? = null
    /**
     * Both observers are kept so destroy can remove them from ActivityObservable.
     */
    private var activityResultFlow: StickyFlowObserver<ActivityObservable.RequestPermissionsResult, Unit>? =
        null
    private var chooserResultFlow: StickyFlowObserver<ActivityObservable.ActivityResult, Unit>? =
        null
    /**
     * Saved by startFileChooser so the chooser can still be launched with the right type once the
     * permission result arrives.
     */
    private var acceptType = ""
    /**
     * Per-host dialog state: no entry means no dialog yet, false means later dialogs show the
     * suppress option, true means dialogs are cancelled without being shown.
     */
    private val dialogHostPermissions = HashMap<String, Boolean>()

    init {
        registerResultFlows()
    }

    /**
     * Both observers run on the main thread, are bound to the lifecycle of mContext, and ignore
     * events unless this tab is current and shows node, or is in the foreground; && binds tighter
     * than ||, so isForeground alone is enough.
     */
    private fun registerResultFlows() {
        val permissionFlow = StickyFlowObserver<ActivityObservable.RequestPermissionsResult, Unit> { _, event ->
            if (TabController.isCurrentTab(mTab) && mTab.content == node ||
                mTab.isForeground
            ) {
                handleCameraPermissionResult(event.requestCode, event.permissions, event.grantResults)
            }
        }.mainThread().bindLifecycle(ContextBridge().forContext(mContext))
        ActivityObservable.observe(permissionFlow)
        activityResultFlow = permissionFlow

        val chooserFlow = StickyFlowObserver<ActivityObservable.ActivityResult, Unit> { _, event ->
            if (TabController.isCurrentTab(mTab) && mTab.content == node ||
                mTab.isForeground
            ) {
                handleFileChooserResult(event.requestCode, event.resultCode, event.data)
            }
        }.mainThread().bindLifecycle(ContextBridge().forContext(mContext))
        ActivityObservable.observe(chooserFlow)
        chooserResultFlow = chooserFlow
    }

    override fun onExceededDatabaseQuota(
        url: String?,
        databaseIdentifier: String?,
        currentQuota: Long,
        estimatedSize: Long,
        totalUsedQuota: Long,
        quotaUpdater: WebStorage.QuotaUpdater
    ) {
        if (TabController.isCurrentTab(mTab) && mTab.content == node) {
            for (client in TabController.getWebChromeClients()) {
                client.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater)
            }
        }
        // The quota is raised to twice the estimate whether or not the event was forwarded; e.g.
        // an estimated 5 MB gives a 10 MB quota.
        quotaUpdater.updateQuota(2 * estimatedSize)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        if (TabController.isCurrentTab(mTab) && mTab.content == node) {
            for (client in TabController.getWebChromeClients()) {
                client.onProgressChanged(view, newProgress)
            }
        }
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        if (TabController.isCurrentTab(mTab) && mTab.content == node) {
            for (client in TabController.getWebChromeClients()) {
                client.onReceivedTitle(view, title)
            }
        }
        // History is skipped for a null view or url, content: pages, empty titles and new-tab
        // urls, but only after the title has been forwarded.
        if (view == null || view.url == null) {
            return
        }
        val uri = Uri.parse(view.url)
        if ("content" == uri.scheme) {
            return
        }
        if (!title.isNullOrEmpty() && !BrowserHelper.isNewTabUrl(view.url)) {
            HistoryRepository.addEntry(view.url, title, null)
        }
    }

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        // Only a window opened by a user gesture in the shown tab goes to TabController; every
        // other request falls back to the base class.
        if (isUserGesture && TabController.isCurrentTab(mTab) && mTab.content == node) {
            return TabController.handleNewWindow(mTab, resultMsg)
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
    }

    override fun onCloseWindow(view: WebView?) {
        TabController.closeTab(mTab)
    }

    override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        if (mTab.content != node) {
            return
        }
        // The icon is saved with the tab's title, and only when it is larger than 1x1 and the
        // original url is not a new-tab page.
        if (icon != null && !BrowserHelper.isNewTabUrl(view?.originalUrl) && icon.width > 1 && icon.height > 1) {
            HistoryRepository.addEntry(view?.url, mTab.title, icon)
        }
    }

    override fun openFileChooser(uploadFile: ValueCallback<Uri>, acceptType: String?, capture: String?) {
        // A tab that does not open the chooser answers the callback with null straight away.
        if ((TabController.isCurrentTab(mTab) || mTab.isForeground) && mTab.content == node) {
            launchFileChooser(uploadFile, acceptType ?: "")
        } else {
            uploadFile.onReceiveValue(null)
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        val acceptTypesBuilder = StringBuffer()
        if (fileChooserParams?.acceptTypes != null) {
            for (acceptType in fileChooserParams.acceptTypes) {
                if (!TextUtils.isEmpty(acceptType)) {
                    if (acceptTypesBuilder.length > 0) {
                        acceptTypesBuilder.append(";")
                    }
                    acceptTypesBuilder.append(acceptType)
                }
            }
        }
        var acceptType = "*/*"
        if (acceptTypesBuilder.length != 0) {
            acceptType = if (acceptTypesBuilder.toString().contains("/")) {
                acceptTypesBuilder.toString()
            } else {
                "*/*"
            }
        }
        // The current tab showing node and a foreground tab both start the chooser; any other tab
        // answers the callback with null and returns false.
        if (TabController.isCurrentTab(mTab) && mTab.content == node) {
            return startFileChooser(filePathCallback, acceptType)
        } else if (mTab.isForeground) {
            return startFileChooser(filePathCallback, acceptType)
        } else {
            filePathCallback!!.onReceiveValue(null)
            return false
        }
    }

    override fun onShowCustomView(view: View?, requestedOrientation: Int, callback: CustomViewCallback?) {
        if (TabController.isCurrentTab(mTab) && mTab.content == node) {
            for (client in TabController.getWebChromeClients()) {
                client.onShowCustomView(view, requestedOrientation, callback)
            }
        }
        // Each custom-view callback is forwarded to the shared clients first and then always
        // handed to the base class.
        super.onShowCustomView(view, requestedOrientation, callback)
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        if (TabController.isCurrentTab(mTab) && mTab.content == node) {
            for (client in TabController.getWebChromeClients()) {
                client.onShowCustomView(view, callback)
            }
        }
        super.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        if (TabController.isCurrentTab(mTab) && mTab.content == node) {
            for (client in TabController.getWebChromeClients()) {
                client.onHideCustomView()
            }
        }
        super.onHideCustomView()
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        if (TabController.isCurrentTab(mTab) && mTab.content == node) {
            for (client in TabController.getWebChromeClients()) {
                client.onGeolocationPermissionsShowPrompt(origin, callback)
            }
        }
    }

    override fun onGeolocationPermissionsHidePrompt() {
        if (TabController.isCurrentTab(mTab) && mTab.content == node) {
            for (client in TabController.getWebChromeClients()) {
                client.onGeolocationPermissionsHidePrompt()
            }
        }
    }

    override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
        // Empty console messages are dropped before forwarding and before the command handlers see
        // them.
        if (TextUtils.isEmpty(message)) {
            return
        }
        if (TabController.isCurrentTab(mTab) && mTab.content == node) {
            for (client in TabController.getWebChromeClients()) {
                client.onConsoleMessage(message, lineNumber, sourceID)
            }
        }
        // Each message is offered to the tab's command handlers in order, whether or not it was
        // forwarded, until one returns true.
        for (eachHandler in mTab.commandHandlers) {
            if (eachHandler.handleCommand(0, message, lineNumber, sourceID)) {
                break
            }
        }
    }

    override fun getDefaultVideoPoster(): Bitmap {
        // A single pixel with value 0, which in ARGB_8888 is fully transparent.
        return Bitmap.createBitmap(intArrayOf(0), 1, 1, Bitmap.Config.ARGB_8888)
    }

    override fun getVideoLoadingProgressView(): View? {
        if (TabController.isCurrentTab(mTab) && mTab.content == node) {
            for (client in TabController.getWebChromeClients()) {
                client.videoLoadingProgressView
            }
        }
        // The shared clients are called, but this method's result is always null.
        return null
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // All three dialog callbacks post showJsDialog to the main thread and return true at once,
        // telling WebView the result will be answered later; 112, 113 and 114 mark alert, confirm
        // and prompt for showJsDialog.
        postOnMain(0L, Runnable { showJsDialog(112, message, url, null, result) })
        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        postOnMain(0L, Runnable { showJsDialog(113, message, url, null, result) })
        return true
    }

    override fun onJsPrompt(
        view: WebView?,
        url: String?,
        message: String?,
        defaultValue: String?,
        result: JsPromptResult?
    ): Boolean {
        postOnMain(0L, Runnable { showJsDialog(114, message, url, defaultValue, result) })
        return true
    }

    private fun handleCameraPermissionResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {
        // A null permission or grant array is ignored, which leaves filePathCallback pending.
        if (permissions == null || grantResults == null) {
            return
        }
        when (requestCode) {
            200 -> {
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showMessage(mContext, "为了拍摄照片，请允许访问相机")
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                } else {
                    launchContentChooser(if (TextUtils.isEmpty(acceptType)) "*/*" else acceptType)
                }
            }
        }
    }

    private fun handleFileChooserResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                // Request code 1 comes from launchFileChooser. The camera photo file is only
                // checked when cameraPhotoPath was set, and only createImageCaptureIntent sets it.
                if (fileChooserCallback != null) {
                    var result: Uri? = null
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        result = data.data
                    }
                    // The saved photo path is read only when the camera sent back no Intent at
                    // all; the scanner broadcast then asks the media scanner to index the new
                    // photo.
                    if (result == null && data == null && resultCode == Activity.RESULT_OK && cameraPhotoPath != null) {
                        val cameraFile = File(cameraPhotoPath!!)
                        if (cameraFile.exists()) {
                            result = Uri.fromFile(cameraFile)
                            mContext.sendBroadcast(
                                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result)
                            )
                        }
                    }
                    // The callback is answered even when cancelled, with null, then cleared so
                    // launchFileChooser will accept the next request.
                    fileChooserCallback?.onReceiveValue(result)
                    fileChooserCallback = null
                    cameraPhotoPath = null
                }
            }
            2 -> {
                if (filePathCallback == null) {
                    return
                }
                // On RESULT_OK the Intent's data Uri wins, else cameraOutputUri; e.g. a camera
                // result with no Intent gives [cameraOutputUri], and any other result code gives
                // null.
                var results: Array<Uri>? = null
                if (resultCode == Activity.RESULT_OK) {
                    val cameraData = cameraOutputUri
                    if (data == null) {
                        if (cameraData != null) {
                            results = arrayOf(cameraData)
                        }
                    } else {
                        val dataString = data.data
                        if (dataString != null) {
                            results = arrayOf(dataString)
                        } else if (cameraData != null) {
                            results = arrayOf(cameraData)
                        }
                    }
                }
                filePathCallback?.onReceiveValue(results)
                filePathCallback = null
            }
        }
    }

    /**
     * launch chooser activity for camera file uri Capture
     */
    private fun launchFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
        // Only one request-code-1 chooser runs at a time; a later call is answered with null while
        // a callback is pending.
        if (fileChooserCallback != null) {
            uploadMsg.onReceiveValue(null)
            return
        }
        fileChooserCallback = uploadMsg

        val getIntent = Intent(Intent.ACTION_GET_CONTENT)
        getIntent.addCategory(Intent.CATEGORY_OPENABLE)
        val type = if (TextUtils.isEmpty(acceptType) || !acceptType.contains("/")) "*/*" else acceptType
        getIntent.type = type
        // When the package named here is installed, the list offers a camera entry from
        // createCameraIntent and video capture; otherwise it uses createImageCaptureIntent and
        // adds sound recording. A null photo intent just drops that entry.
        val captureIntent: Intent = if (PackageUtils.isPackageInstalled(mContext, "com.android.soundrecorder")) {
            val imageCapture = createCameraIntent()
            if (imageCapture != null) {
                createChooserIntent(imageCapture, createVideoCaptureIntent())
            } else {
                createChooserIntent(createVideoCaptureIntent())
            }
        } else {
            val imageCapture = createImageCaptureIntent()
            if (imageCapture != null) {
                createChooserIntent(imageCapture, createVideoCaptureIntent(), createSoundRecordIntent())
            } else {
                createChooserIntent(createVideoCaptureIntent(), createSoundRecordIntent())
            }
        }
        // EXTRA_INTENT makes the GET_CONTENT picker the chooser's main target, with the capture
        // intents listed as extra entries.
        captureIntent.putExtra(Intent.EXTRA_INTENT, getIntent)

        val mainActivity = mContext as Activity
        mainActivity.startActivityForResult(captureIntent, 1)
    }

    /**
     * Builds the same chooser as launchFileChooser, but takes acceptType as given and always uses
     * createCameraIntent, so a photo comes back through cameraOutputUri under request code 2.
     */
    private fun launchContentChooser(acceptType: String) {
        val getIntent = Intent(Intent.ACTION_GET_CONTENT)
        getIntent.addCategory(Intent.CATEGORY_OPENABLE)
        getIntent.type = acceptType
        val captureIntent: Intent = if (PackageUtils.isPackageInstalled(mContext, "com.android.soundrecorder")) {
            val imageCapture = createCameraIntent()
            if (imageCapture != null) {
                createChooserIntent(imageCapture, createVideoCaptureIntent())
            } else {
                createChooserIntent(createVideoCaptureIntent())
            }
        } else {
            val imageCapture = createCameraIntent()
            if (imageCapture != null) {
                createChooserIntent(imageCapture, createVideoCaptureIntent(), createSoundRecordIntent())
            } else {
                createChooserIntent(createVideoCaptureIntent(), createSoundRecordIntent())
            }
        }
        captureIntent.putExtra(Intent.EXTRA_INTENT, getIntent)

        val mainActivity = mContext as Activity
        mainActivity.startActivityForResult(captureIntent, 2)
    }

    /**
     * The vararg array becomes EXTRA_INITIAL_INTENTS; every caller here passes at least the video
     * capture intent.
     */
    private fun createChooserIntent(vararg intents: Intent): Intent {
        val chooser = Intent(Intent.ACTION_CHOOSER)
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
        chooser.putExtra(
            Intent.EXTRA_TITLE,
            mContext.resources.getString(R.string.choose_upload)
        )
        return chooser
    }

    /**
     * Builds a browser-photos folder under the public DCIM directory and names the photo by the
     * current time in milliseconds plus .jpg; any exception is printed and yields null, so the
     * chooser omits that entry.
     */
    private fun createImageCaptureIntent(): Intent? {
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val pictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            val pictureDirectoryPath = pictureDirectory.absolutePath + File.separator + "browser-photos"
            val dir = File(pictureDirectoryPath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            cameraPhotoPath = dir.absolutePath + File.separator + System.currentTimeMillis() + ".jpg"
            takePictureIntent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                FileUriProvider.getInstance(mContext).getUriForPath(cameraPhotoPath!!, takePictureIntent, false)
            )
            return takePictureIntent
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun createVideoCaptureIntent(): Intent {
        return Intent(MediaStore.ACTION_VIDEO_CAPTURE)
    }

    private fun createSoundRecordIntent(): Intent {
        return Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
    }

    private fun createCameraIntent(): Intent? {
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // When no activity resolves the capture intent, it is still returned, but without
        // EXTRA_OUTPUT and without setting cameraOutputUri.
        if (captureIntent.resolveActivity(mContext.packageManager) != null) {
            var takePictureUri: Uri?
            try {
                // From Q on, the output is a new MediaStore row whose Uri the camera may write;
                // before Q it is a file from createPhotoFile, shared through FileUriProvider. Any
                // exception returns null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    takePictureUri = createPhotoUri()
                } else {
                    val photoFile = createPhotoFile()
                    captureIntent.putExtra("PhotoPath", "file:" + photoFile.absolutePath)
                    takePictureUri = FileUriProvider.getInstance(mContext).getUriForPath(photoFile.absolutePath, captureIntent, true)
                }
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePictureUri)
                cameraOutputUri = takePictureUri
            } catch (e: Exception) {
                return null
            }
        }
        return captureIntent
    }

    private fun createPhotoFile(): File {
        // The folder is the app's external files directory plus DCIM, the same folder destroy
        // deletes below Q; mkdirs does nothing when it already exists.
        val path = mContext.getExternalFilesDir("")?.absolutePath + File.separator + "DCIM"
        val storageDir: File = File(path).apply {
            mkdirs()
        }
        // The name is JPEG_ plus the local time as yyyyMMdd_HHmmss, so two photos in the same
        // second get the same name.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_$timeStamp"
        return File(storageDir.toString() + File.separator + imageFileName + ".jpg")
    }

    private fun createPhotoUri(): Uri? {
        val photoUri: Uri?
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            photoUri = mContext.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        } else {
            photoUri = mContext.contentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, ContentValues())
        }
        return photoUri
    }

    /**
     * launch chooser activity for custom file uri capture, asking for the camera permission first if needed
     */
    private fun startFileChooser(filePathCallback: ValueCallback<Array<Uri>>?, acceptType: String): Boolean {
        // Any earlier callback is answered with null before it is replaced, so at most one array
        // request is pending.
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = null
        this.filePathCallback = filePathCallback
        this.acceptType = acceptType
        val hasPermission = ContextCompat.checkSelfPermission(
            mContext, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
        // Without the camera permission, the chooser waits for request code 200 in
        // handleCameraPermissionResult; true is returned either way, since the callback will be
        // answered later.
        if (!hasPermission) {
            ActivityCompat.requestPermissions(
                mContext as Activity,
                arrayOf(Manifest.permission.CAMERA),
                200
            )
        } else {
            launchContentChooser(acceptType)
        }
        return true
    }

    private fun showJsDialog(type: Int, message: String?, url: String?, value: String?, result: JsResult?) {
        if (result == null) {
            return
        }
        // With no live Activity, no dialog can be shown, so the page's result is cancelled right
        // away.
        if (mContext !is Activity || mContext.isFinishing) {
            result.cancel()
            return
        }

        // First dialog from a host stores false and shows no suppress box; the second shows it,
        // and checking it stores true so the third is cancelled unshown. An empty host skips all
        // of this.
        val host = UrlUtils.getHost(url)
        var showSuppress = false
        if (!TextUtils.isEmpty(host)) {
            val suppress = dialogHostPermissions[host]
            if (suppress != null) {
                if (suppress) {
                    result.cancel()
                    return
                } else {
                    showSuppress = true
                }
            } else {
                dialogHostPermissions[host] = false
            }
        }

        val mDialog = CustomDialog(mContext)
        mDialog.setTitle(getJsDialogTitle(url))
        val dialogView = mDialog.layoutInflater.inflate(R.layout.js_dialog_content, null)
        // The prompt field is inflated for every dialog but made visible only for type 114;
        // ConfirmClickListener reads it only for a JsPromptResult.
        val editText = dialogView.findViewById<EditText>(R.id.js_prompt_value)!!
        mDialog.setContent(dialogView)
        val suppressTips = dialogView.findViewById<CheckBox>(R.id.js_suppress_repeat_tips_check)!!
        val suppressTxt = dialogView.findViewById<TextView>(R.id.check_box_txt)
        if (!TextUtils.isEmpty(message)) {
            (dialogView.findViewById<View>(R.id.js_message) as TextView).text = message
        }

        if (114 == type) {
            editText.visibility = View.VISIBLE
            if (!value.isNullOrEmpty()) {
                editText.setText(value)
            }
        }

        if (showSuppress) {
            val suppressLayout = dialogView.findViewById<View>(R.id.js_suppress_repeat_tips)!!
            suppressLayout.visibility = View.VISIBLE
            // The checkbox and its row both write the checked state into dialogHostPermissions, so
            // unchecking before closing takes the suppression back.
            suppressTips.setOnCheckedChangeListener { _, isChecked -> dialogHostPermissions[host] = isChecked }
            suppressLayout.setOnClickListener { suppressTips.isChecked = !suppressTips.isChecked; dialogHostPermissions[host] = suppressTips.isChecked }
        }

        // Each way of closing answers result once: cancelling cancels, the confirm button
        // confirms, and the cancel button, missing for alerts, cancels.
        mDialog.setOnCancelListener(JsCancelListener(result))
        mDialog.setConfirmButton(R.string.ok, ConfirmClickListener(result, editText))

        if (112 != type) { // alert dialog has no cancel option
            mDialog.setCancelButton(R.string.cancel, CancelClickListener(result))
        }
        mDialog.show()
    }

    private fun getJsDialogTitle(url: String?): String? {
        var url = url
        if (URLUtil.isDataUrl(url)) { // For data: urls, show the default title
            url = mContext.getString(R.string.js_dialog_title_default)
        } else {
            try {
                val u = URL(url)
                val buffer = u.protocol + "://" + u.host
                url = mContext.getString(R.string.js_dialog_title, buffer)
            } catch (e: MalformedURLException) {
                // do nothing.
            }
        }
        return url
    }

    fun destroy() {
        // Both pending upload callbacks are answered with null before they are dropped, so the
        // page is not left waiting on a closed tab.
        fileChooserCallback?.onReceiveValue(null)
        fileChooserCallback = null
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
        activityResultFlow?.let { ActivityObservable.removeObserver(it) }
        chooserResultFlow?.let { ActivityObservable.removeObserver(it) }
        // Below Q, the DCIM folder under the app's external files that createPhotoFile fills is
        // deleted with its photos; from Q on, MediaStore rows made by createPhotoUri stay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val dir: File? = mContext.getExternalFilesDir("")
            dir?.let { it.getAbsolutePath() }?.let {
                val dcim = File("$it/DCIM")
                if (dcim.exists()) {
                    FileManager.deleteDir(dcim)
                }
            }
        }
    }
}

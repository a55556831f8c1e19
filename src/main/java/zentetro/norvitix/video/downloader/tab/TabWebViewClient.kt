/*
 * Routes one tab's WebView callbacks. Each callback updates the Tab's loading, URL and error
 * state. It forwards the event to TabController's registered clients only while this tab is
 * current and still shows webNode, and it decides whether this code takes over a navigation. URLs
 * the scheme checks reject go to launchExternalIntent, which starts a browsable activity or falls
 * back to an http(s) URL carried in the intent. SSL errors are grouped by the certificate's SHA-1,
 * read through reflection: one dialog per digest settles every handler queued under it, and
 * accepted host|digest pairs skip later dialogs. HTTP auth uses stored credentials, otherwise an
 * AlertDialog.
 */
package zentetro.norvitix.video.downloader.tab

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Message
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.common.unit.MagnetLauncher
import com.tx.webkit.HttpAuthHandler
import com.tx.webkit.SslErrorHandler
import com.tx.webkit.WebResourceRequest
import com.tx.webkit.WebResourceResponse
import com.tx.webkit.WebView
import com.tx.webkit.WebViewClient
import zentetro.norvitix.video.logging.Logger
import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.BrowserHelper
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.UrlUtils
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import zentetro.norvitix.video.downloader.ui.BrowserActions
import zentetro.norvitix.video.downloader.ui.CustomDialog
import zentetro.norvitix.video.logging.CertUtils
import zentetro.norvitix.video.storage.util.IntentUtils
import zentetro.norvitix.video.storage.util.ScreenUtils
import java.lang.reflect.Method
import java.net.URISyntaxException
import java.security.cert.X509Certificate
import java.util.Date

/**
 * mContext inflates dialogs, starts intents and supplies the package manager; the magnet branch
 * casts it to Activity.
 */
open class TabWebViewClient(private val mContext: Context, mTab: Tab, node: BrowserTab) : WebViewClient() {
    private val TAG = "TabWebViewClient"

    /**
     * Name of the string extra read from a parsed intent when no activity can handle it.
     */
    private val browserFallbackKey = "browser_fallback_url"

    private val tab: Tab = mTab
    private val webNode: BrowserTab = node

    private var loadedFromFile = false
    /**
     * Entries are "host|sha1" strings from allowedCertKey, not bare digests.
     */
    private val allowedCertHashes = HashSet<String>()
    /**
     * Key present means a confirm dialog for that digest is open; the list holds only handlers
     * that arrived afterwards, because the first handler goes to the dialog directly.
     */
    private val pendingSslHandlers = HashMap<String, ArrayList<SslErrorHandler>>()

    /**
     * authDialog and httpAuthHandler are set while the auth dialog is up, and every button and
     * cancel path resets both to null.
     */
    private var authDialog: AlertDialog? = null
    private var httpAuthHandler: HttpAuthHandler? = null

    /**
     * Registered clients are only notified and their return values are ignored; handleUrl alone
     * decides.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (request != null) {
            if (TabController.isCurrentTab(tab) && tab.content == webNode) {
                for (client in TabController.getWebViewClients()) {
                    client.shouldOverrideUrlLoading(view, request)
                }
            }
        }
        // With no request, the load counts as a non-redirect that has a gesture.
        return handleUrl(view, request?.url.toString(), request?.isRedirect ?: false, request?.hasGesture() ?: true)
    }

    /**
     * The String form carries no redirect or gesture data, so it is passed on as a non-redirect
     * with a gesture.
     */
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url != null) {
            if (TabController.isCurrentTab(tab) && tab.content == webNode) {
                for (client in TabController.getWebViewClients()) {
                    client.shouldOverrideUrlLoading(view, url)
                }
            }
        }
        return handleUrl(view, url, false, true)
    }

    /**
     * Returns true when the load is consumed here (external app or a reissued load) and false to
     * let the WebView load it itself.
     */
    private fun handleUrl(view: WebView?, r: String?, redirect: Boolean, hasGesture: Boolean): Boolean {
        val url = r ?: ""
        // Schemes the browser does not load itself are handed to other apps
        if (!UrlUtils.URL_SCHEME_PATTERN.matcher(url).matches() &&
                !url.startsWith("content:") &&
                !url.startsWith("about") &&
                !url.startsWith("chrome:") &&
                !url.startsWith("chrome-native:") ) {
            val pageUrl = view?.url
            val pageTitle = view?.title
            // The tab closes only if an app took the URL, the tab has no back history and the URL
            // is the one the tab was opened for. A tab whose only page was the external link is
            // then not left open empty.
            if (launchExternalIntent(pageUrl, url, pageTitle) &&
                    !tab.canGoBack() && TextUtils.equals(tab.requestedUrl, r)) {
                TabController.closeTab(tab)
            }
            // True even when no app resolved it, so the WebView never loads such a scheme;
            // launchExternalIntent may already have started a fallback navigation.
            return true
        }
        // Only a user-initiated, non-redirect navigation to a different URL in a tab that is not
        // in the foreground is reissued through the tab.
        if (!redirect && hasGesture && view?.url != r && !tab.isForeground) {
            // If the tab now shows other content, the WebView handles the load normally.
            if (tab.content != webNode) {
                return false
            }
            // The Referer is the page being left; with no current URL the headers stay null.
            var additionalHttpHeaders = null as Map<String, String>?
            val currentUrl = view?.url
            if (currentUrl != null) {
                additionalHttpHeaders = HashMap()
                additionalHttpHeaders["Referer"] = currentUrl
            }
            // The history-replace and reload flags come from the tab's current content, not from
            // this load.
            tab.loadUrlWithHeaders(url, additionalHttpHeaders, tab.content.shouldReplaceHistory(), tab.content.isReloadRequest())
            return true
        }
        return false
    }

    /**
     * Returns true only when some activity resolves the intent; the fallback path returns false
     * even after it starts navigating.
     */
    private fun launchExternalIntent(pageUrl: String?, url: String, title: String?): Boolean {
        // A malformed intent URI is not launched.
        val intent = try {
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        } catch (e: URISyntaxException) {
            return false
        }
        // Forcing CATEGORY_BROWSABLE and clearing the component, on the intent and its selector,
        // limits matches to activities that accept browsable links and stops a page from naming a
        // component.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        val selector = intent.selector
        if (selector != null) {
            selector.addCategory(Intent.CATEGORY_BROWSABLE)
            selector.component = null
        }
        if (canResolveIntent(intent)) {
            if (tab.isForeground) {
                // Strips URI grant flags so a page-built intent cannot pass read or write access.
                // Example: flags = FLAG_GRANT_READ_URI_PERMISSION becomes 0, so
                // NEW_TASK|MULTIPLE_TASK are added; with FLAG_ACTIVITY_CLEAR_TOP set, a nonzero
                // value remains and no task flags are added.
                intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
                if (intent.flags == 0) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                }
                mContext.startActivity(intent)
            } else {
                // Any exception from the launch, including one from the Activity cast, is caught
                // and the method still returns true.
                if (url != null && url.startsWith("magnet:?")) {
                    try {
                        MagnetLauncher.openUrl(mContext as Activity, pageUrl,  url, "browser", title)
                    } catch (t: Exception){
                    }
                } else {
                    // Passes the raw URL string, not the parsed intent.
                    BrowserActions.openExternalUrl(mContext, url)
                }
            }
            return true
        }
        // Consulted only when nothing resolves; a fallback that is not http or https is dropped.
        val fallbackUrl = IntentUtils.getStringExtra(intent, this.browserFallbackKey)
        if (fallbackUrl != null && UrlUtils.isHttpOrHttpsUrl(fallbackUrl)) {
            tab.navigateTo(fallbackUrl)
        }
        return false
    }

    private fun canResolveIntent(intent: Intent): Boolean {
        // resolveActivity returns null when no installed activity matches.
        return intent.resolveActivity(mContext.packageManager) != null
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        val urlOrEmpty = url ?: ""
        // indexOf(...) > 0 requires the marker after the first character. The numeric arguments
        // are passed to the extension as given.
        if (!TextUtils.isEmpty(urlOrEmpty) && urlOrEmpty.indexOf(".baidu.com/#") > 0 && view != null) {
            val te = view.webViewExtension
            te?.updateTopControlsState(3, 1, true)
        }

        webNode.clearStaleTrace(url ?: "")

        // onHistoryUpdated fires only for the node the tab shows, only when it owns this WebView,
        // and only for a non-reload history change.
        val tabWebNode = tab.content as? BrowserTab
        if (tabWebNode != null && tabWebNode.getWebView() == view && tabWebNode.hasHistoryChanged() && !isReload) {
            tabWebNode.onHistoryUpdated()
        }

        // Loading stops as soon as history updates, before onPageFinished arrives.
        tab.setLoading(false)
        if (TabController.isCurrentTab(tab) && tab.content == webNode) {
            for (client in TabController.getWebViewClients()) {
                client.doUpdateVisitedHistory(view, url, isReload)
            }
        }
        // The same URL is passed as both arguments. When it is blocked, MediaSource is nulled on
        // the tab's WebView, not on the view argument.
        if (FrameUrlFilter.instance.isFrameBlocked(url ?: "", url ?: "", true)) {
            tab.webView?.evaluateJavascript("javascript:window.MediaSource = null", null)
        }
    }

    /**
     * Order: start the trace, adjust JavaScript, then reset the tab's URL and error state so an
     * earlier page's error does not linger.
     */
    override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
        webNode.startTrace(url ?: "")

        if (webView != null && url != null) {
            if (url.startsWith("file://")) {
                loadedFromFile = true
            } else if (loadedFromFile) {
                webView.settings.javaScriptEnabled = true
            }
        }

        tab.setLoading(true)
        tab.updateUrl(url ?: "")
        tab.setErrorMsg("")
        tab.setErrorCode(0)
        webNode.clearDescription()
        if (TabController.isCurrentTab(tab) && tab.content == webNode) {
            for (client in TabController.getWebViewClients()) {
                client.onPageStarted(webView, url, bitmap)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        // The error is stored even for new-tab URLs; only analytics and forwarding are skipped for
        // them.
        tab.setErrorMsg(description)
        tab.setErrorCode(errorCode)

        if (BrowserHelper.isNewTabUrl(failingUrl ?: "")) {
            return
        }

        if (TabController.isCurrentTab(tab) && tab.content == webNode) {
            // Logged with the label "404" whatever errorCode is, except for error pages and
            // new-tab pages.
            if (failingUrl != null && !UrlUtils.isTxErrorUrl(failingUrl) && !failingUrl.startsWith(BrowserHelper.getNewTabUrl())) {
                AnalyticsProxy.onEventWithLabel(AppGlobals.getAppContext(), "sdj_browser", "show", "404")
            }
            for (client in TabController.getWebViewClients()) {
                client.onReceivedError(view, errorCode, description, failingUrl)
            }
        }
    }

    /**
     * Always resends the form data without asking; dontResend is never used.
     */
    override fun onFormResubmission(view: WebView?, dontResend: Message, resend: Message?) {
        if (resend != null) {
            resend.sendToTarget()
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        webNode.endTrace(url ?: "")

        // A finished about:blank first replays onPageStarted, which also starts a trace and
        // forwards a start to clients. Loading is therefore set true and then false just below.
        if ("about:blank" == url) {
            onPageStarted(view, url, null)
        }

        tab.setLoading(false)
        // A current tab forwards the event; a background tab records completion unless it is a
        // new-tab page.
        if (TabController.isCurrentTab(tab)) {
            if (tab.content == webNode) {
                for (client in TabController.getWebViewClients()) {
                    client.onPageFinished(view, url)
                }
            }
        } else if (!BrowserHelper.isNewTabUrl(url ?: "")) {
            tab.markLoadFinished()
        }
    }

    /**
     * Stored credentials are used only when the handler allows it and exactly two entries come
     * back; a missing username or password falls through to the prompt.
     */
    override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler, host: String?, realm: String?) {
        val credentials = if (handler.useHttpAuthUsernamePassword() && view != null) {
            view.getHttpAuthUsernamePassword(host, realm)
        } else {
            null
        }
        val username: String?
        val password: String?
        if (credentials != null && credentials.size == 2) {
            username = credentials[0]
            password = credentials[1]
        } else {
            username = null
            password = null
        }
        if (username != null && password != null) {
            handler.proceed(username, password)
            return
        } else if (TabController.isCurrentTab(tab) || tab.isForeground) {
            if (tab.content != webNode) {
                handler.cancel()
                return
            } else {
                // With a null title the dialog builds one from host and realm; focusViewId 0
                // focuses the username field.
                showHttpAuthDialog(handler, host, realm, null, null, null, 0, view as CustomWebView)
                return
            }
        } else {
            handler.cancel()
            return
        }
    }

    /**
     * Clients are notified but their responses are discarded; the result is always the base
     * class's.
     */
    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        if (TabController.isCurrentTab(tab) && tab.content == webNode) {
            for (client in TabController.getWebViewClients()) {
                client.shouldInterceptRequest(view, url)
            }
        }
        return super.shouldInterceptRequest(view, url)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        if (TabController.isCurrentTab(tab) && tab.content == webNode) {
            for (client in TabController.getWebViewClients()) {
                client.shouldInterceptRequest(view, request)
            }
        }
        return super.shouldInterceptRequest(view, request)
    }

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        if (TabController.isCurrentTab(tab) && tab.content == webNode) {
            for (client in TabController.getWebViewClients()) {
                client.onScaleChanged(view, oldScale, newScale)
            }
        }
    }

    /**
     * Shows certificate details plus a warning row for each error flag. It always hands the
     * decision back to showSslConfirmDialog or to cancel.
     */
    private fun showCertificateDialog(
        view: WebView?,
        handler: SslErrorHandler,
        error: SslError?,
        certificateSha1: String
    ) {
        try {
            val certificateView = createCertificateView(error?.certificate)
            // Without a certificate, the queued handlers for this digest are cancelled and no
            // dialog is shown.
            if (certificateView == null) {
                resolvePendingSslErrors(certificateSha1, false)
                return
            }
            val inflater = LayoutInflater.from(mContext)
            val placeholder = certificateView.findViewById<LinearLayout>(R.id.placeholder)!!
            // Warnings are appended to the placeholder, so several can show together, unlike the
            // single message in showSslConfirmDialog.
            if (error != null) {
                if (error.hasError(SslError.SSL_UNTRUSTED)) {
                    val warningView = inflater.inflate(R.layout.ssl_warning, placeholder) as LinearLayout
                    warningView.findViewById<TextView>(R.id.warning)!!.setText(R.string.ssl_untrusted)
                }
                if (error.hasError(SslError.SSL_IDMISMATCH)) {
                    val warningView2 = inflater.inflate(R.layout.ssl_warning, placeholder) as LinearLayout
                    warningView2.findViewById<TextView>(R.id.warning)!!.setText(R.string.ssl_mismatch)
                }
                if (error.hasError(SslError.SSL_EXPIRED) || error.hasError(SslError.SSL_DATE_INVALID)) {
                    val warningView3 = inflater.inflate(R.layout.ssl_warning, placeholder) as LinearLayout
                    warningView3.findViewById<TextView>(R.id.warning)!!.setText(R.string.ssl_expired)
                }
                if (error.hasError(SslError.SSL_NOTYETVALID)) {
                    val warningView4 = inflater.inflate(R.layout.ssl_warning, placeholder) as LinearLayout
                    warningView4.findViewById<TextView>(R.id.warning)!!.setText(R.string.ssl_not_yet_valid)
                }
            }
            val certificateDialog = CustomDialog(mContext)
            certificateDialog.setTitle(R.string.ssl_certificate)
            // -1 is MATCH_PARENT width; the height is 180dp converted to pixels.
            certificateDialog.addContent(certificateView, FrameLayout.LayoutParams(-1, ScreenUtils.dpToPx(mContext, 180f)))
            // OK reopens the confirm dialog instead of deciding, so the handler stays pending
            // until Continue or Cancel there.
            certificateDialog.setConfirmButton(R.string.ok) { _ ->
                this.showSslConfirmDialog(view, handler, error, certificateSha1)
                certificateDialog.dismiss()
            }
            // Cancelling here rejects this handler and every one queued under the digest.
            certificateDialog.setOnCancelListener { _ ->
                handler.cancel()
                this.resolvePendingSslErrors(certificateSha1, false)
                certificateDialog.dismiss()
            }
            certificateDialog.showTagged("SSLCertificateOnError_Dialog")
        } catch (e: Exception) {
            Logger.e(TAG, "webviewtab.onReceivedSslError have error", e)
        }
    }

    // Reads the SHA-1 digest through hidden SslCertificate internals
    private fun getCertificateSha1(certificate: SslCertificate?): String? {
        // Any failure, including a null certificate, which makes the instance-field get throw,
        // returns null; onReceivedSslError then cancels.
        try {
            val declaredField = SslCertificate::class.java.getDeclaredField("mX509Certificate")
            declaredField.isAccessible = true
            val internalCert = declaredField.get(certificate)
            if (internalCert !is X509Certificate) {
                return null
            }
            var method: Method? = SslCertificate::class.java.getDeclaredMethod("getDigest", *arrayOf(X509Certificate::class.java, String::class.java))
            method?.isAccessible = true
            var result: String? = null
            // getDigest is invoked statically with "SHA1"; a non-String result gives null.
            val digest = method?.invoke(null, *arrayOf(internalCert, "SHA1"))
            if (digest is String) {
                result = digest
            } else {
                result = null
            }
            return result
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        sslError: SslError?
    ) {
        // A null handler is ignored.
        if (handler != null) {
            try {
                val certSha1 = getCertificateSha1(sslError?.certificate)
                if (certSha1 == null) {
                    handler.cancel()
                    return
                }
                AnalyticsProxy.onEvent(mContext, "SSL_ERROR")
                // Digests that must always be confirmed show a dialog for every error; they are
                // neither queued nor remembered.
                if (CertUtils.shouldAlwaysConfirm(certSha1)) {
                    showSslConfirmDialog(view, handler, sslError, certSha1)
                    return
                }
                // A hash accepted once for a host proceeds silently for that host for the rest of
                // this client's life; nothing here ever removes entries.
                if (allowedCertHashes.contains(allowedCertKey(sslError, certSha1))) {
                    handler.proceed()
                    return
                }
                // Example: three resources on one host fail with digest D. The first creates an
                // empty list and shows the dialog, and the other two queue. Continue proceeds all
                // three and stores "host|D".
                val list = pendingSslHandlers[certSha1]
                if (list != null) {
                    list.add(handler)
                } else {
                    pendingSslHandlers[certSha1] = ArrayList(1)
                    showSslConfirmDialog(view, handler, sslError, certSha1)
                }
            } catch (e: Exception) {
                Logger.e(TAG, "webviewtab.onReceivedSslError have error", e)
            }
        } else {
            return
        }
    }

    private fun allowedCertKey(error: SslError?, certificateSha1: String): String {
        // Example: an error on host h with digest D gives "h|D". Another host sharing D that
        // queued during the same dialog proceeds with it, but only h's key is stored.
        val host = error?.url?.let { Uri.parse(it).host } ?: ""
        return "$host|$certificateSha1"
    }

    private fun resolvePendingSslErrors(certificateSha1: String, shouldProceed: Boolean) {
        // The key is removed before the handlers are settled, so a later error for the digest
        // opens a new dialog; an absent key does nothing.
        pendingSslHandlers.remove(certificateSha1)?.forEach { handler ->
            if (shouldProceed) {
                handler.proceed()
            } else {
                handler.cancel()
            }
        }
    }

    private fun createCertificateView(sslCertificate: SslCertificate?): View? {
        // A null certificate gives null, which showCertificateDialog treats as unable to show.
        if (sslCertificate == null) {
            return null
        }
        val certificate = LayoutInflater.from(mContext)
                .inflate(R.layout.ssl_certificate, null) as View
        val issuedTo = sslCertificate.issuedTo
        if (issuedTo != null) {
            certificate.findViewById<TextView>(R.id.to_common)!!.setText(issuedTo.cName)
            certificate.findViewById<TextView>(R.id.to_org)!!.setText(issuedTo.oName)
            certificate.findViewById<TextView>(R.id.to_org_unit)!!.setText(issuedTo.uName)
        }
        val issuedBy = sslCertificate.issuedBy
        if (issuedBy != null) {
            certificate.findViewById<TextView>(R.id.by_common)!!.setText(issuedBy.cName)
            certificate.findViewById<TextView>(R.id.by_org)!!.setText(issuedBy.oName)
            certificate.findViewById<TextView>(R.id.by_org_unit)!!.setText(issuedBy.uName)
        }
        val dateUtils = formatDate(sslCertificate.validNotBeforeDate)
        certificate.findViewById<TextView>(R.id.issued_on)!!.setText(dateUtils)
        val dateUtils2 = formatDate(sslCertificate.validNotAfterDate)
        certificate.findViewById<TextView>(R.id.expires_on)!!.setText(dateUtils2)
        return certificate
    }

    /**
     * Uses the user's locale date format; a null date gives an empty string.
     */
    private fun formatDate(date: Date?): String {
        if (date == null) {
            return ""
        }
        val dateUtils = DateFormat.getDateFormat(mContext)
        return dateUtils.format(date as Date) ?: ""
    }

    private fun showSslConfirmDialog(
        view: WebView?,
        handler: SslErrorHandler,
        error: SslError?,
        certificateSha1: String
    ) {
        try {
            var messageId: Int
            var errorMessage = ""
            if (error != null) {
                // Later checks overwrite earlier ones: not-yet-valid beats expired, which beats
                // mismatch, which beats untrusted. Example: untrusted plus mismatch shows the
                // mismatch text. No flag or a null error leaves the title empty.
                messageId = 0
                if (error.hasError(SslError.SSL_UNTRUSTED)) {
                    messageId = R.string.ssl_untrusted
                }
                if (error.hasError(SslError.SSL_IDMISMATCH)) {
                    messageId = R.string.ssl_mismatch
                }
                if (error.hasError(SslError.SSL_EXPIRED) || error.hasError(SslError.SSL_DATE_INVALID)) {
                    messageId = R.string.ssl_expired
                }
                if (error.hasError(SslError.SSL_NOTYETVALID)) {
                    messageId = R.string.ssl_not_yet_valid
                }
                if (messageId != 0) {
                    errorMessage = mContext.resources.getString(messageId)
                }
            }
            val sslWarningDialog = CustomDialog(mContext)
            sslWarningDialog.setTitle(errorMessage)
            // Proceeds this handler, then the queued ones, and then remembers the host and digest
            // unless the digest must always be confirmed.
            sslWarningDialog.setConfirmButton(R.string.ssl_continue) { dialogInterface, _ ->
                handler.proceed()
                resolvePendingSslErrors(certificateSha1, shouldProceed = true)
                if (!CertUtils.shouldAlwaysConfirm(certificateSha1)) {
                    allowedCertHashes.add(allowedCertKey(error, certificateSha1))
                }
                dialogInterface?.dismiss()
            }
            // Switches to the certificate view without settling the handler; that dialog's OK
            // returns here.
            sslWarningDialog.setNeutralButton(R.string.view_certificate) { dialog ->
                showCertificateDialog(view, handler, error, certificateSha1)
                dialog.dismiss()
            }
            sslWarningDialog.setCancelButton(R.string.cancel) { dialogInterface, _ ->
                handler.cancel()
                resolvePendingSslErrors(certificateSha1, shouldProceed = false)
                dialogInterface?.dismiss()
            }
            sslWarningDialog.setOnCancelListener { dialogInterface ->
                handler.cancel()
                resolvePendingSslErrors(certificateSha1, shouldProceed = false)
                dialogInterface?.dismiss()
            }
            sslWarningDialog.showTagged("SslErrorConfirmDialog")
        } catch (e: Exception) {
            Logger.e(TAG, "webviewtab.onReceivedSslError have error", e)
        }
    }

    /**
     * Does nothing; the SSL maps and auth fields keep their contents.
     */
    fun destroy() {
    }

    /**
     * When title is null, host and realm must be non-null, because the "%s1" and "%s2" tokens are
     * replaced literally, not through String.format.
     */
    private fun showHttpAuthDialog(handler: HttpAuthHandler, host: String?, realm: String?, title: String?, username: String?, password: String?, focusViewId: Int, webview: CustomWebView?) {
        val layout = LayoutInflater.from(mContext).inflate(R.layout.http_authentication, null)
        if (username != null) {
            layout.findViewById<EditText>(R.id.username_edit)!!.setText(username)
        }
        if (password != null) {
            layout.findViewById<EditText>(R.id.password_edit)!!.setText(password)
        }
        var resolvedTitle = title
        if (resolvedTitle == null) {
            val format = mContext.resources.getString(R.string.sign_in_to)
            resolvedTitle = host
            resolvedTitle = format.replace("%s1", resolvedTitle!!).replace("%s2", realm!!)
        }
        httpAuthHandler = handler
        val d = AlertDialog.Builder(mContext).setTitle(resolvedTitle!!).setIcon(android.R.drawable.ic_dialog_alert).setView(layout).setPositiveButton(R.string.action, DialogInterface.OnClickListener { _, _ ->
            val usernameValue = layout.findViewById<EditText>(R.id.username_edit)!!.text.toString()
            val passwordValue = layout.findViewById<EditText>(R.id.password_edit)!!.text.toString()
            // Credentials are saved to the WebView only when the enableTracing setting is on.
            if (webview != null && BrowserSettings.instance.enableTracing) {
                webview.setHttpAuthUsernamePassword(host, realm, usernameValue, passwordValue)
            }
            // Proceeds with whatever was typed, including empty strings.
            handler.proceed(usernameValue, passwordValue)
            authDialog = null
            httpAuthHandler = null
        }).setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { _, _ ->
            handler.cancel()
            authDialog = null
            httpAuthHandler = null
        }).setOnCancelListener(DialogInterface.OnCancelListener { _ ->
            handler.cancel()
            authDialog = null
            httpAuthHandler = null
        }).create()
        val window = d.window
        // SOFT_INPUT_STATE_VISIBLE opens the keyboard with the dialog.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        d.show()
        // The lookup runs after show(), once the dialog's content exists.
        if (focusViewId != 0) {
            d.findViewById<View>(focusViewId)!!.requestFocus()
        } else {
            layout.findViewById<View>(R.id.username_edit)!!.requestFocus()
        }
        authDialog = d
    }
}

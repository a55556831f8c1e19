/*
 * Builds the browser's prompts. One is a geolocation permission dialog whose Allow, Don't allow
 * and Back paths all end in a call to the web callback with the remember checkbox state. Another
 * dialog confirms leaving the page for an external app or dialer after turning a URL into a
 * cleaned intent. A third step runs a callback with a one-time notice about network state.
 */
package zentetro.norvitix.video.downloader.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.telephony.PhoneNumberUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.tx.webkit.GeolocationPermissions
import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import zentetro.norvitix.video.storage.util.ScreenUtils
import java.net.URISyntaxException

object BrowserActions {

    /**
     * The returned dialog is not shown here, so the caller must call show. Each exit path reports
     * to the callback through the helper classes it wires up.
     */
    fun createGeolocationDialog(context: Activity,  origin: String, callback: GeolocationPermissions.Callback): CustomDialog {
        val originUri = Uri.parse(origin)
        val schemeOrigin: String
        if (originUri.getScheme() == "http") {
            // drop the "http://" prefix
            schemeOrigin = origin.substring(7)
        } else {
            schemeOrigin = origin
        }
        val dialog = CustomDialog(context)
        dialog.setTitle(context.getResources().getString(R.string.geolocation_permissions_prompt_title))
        dialog.setContentLayout(R.layout.custom_dialog_geolocation_promote)
        dialog.setContentPadding(top = ScreenUtils.dpToPx(context, 20f))
        val tip = dialog.findViewById<View>(R.id.tip) as TextView
        tip.setText(context.getResources().getString(R.string.geolocation_permissions_prompt_message1, schemeOrigin))
        val remember = dialog.findViewById<View>(R.id.checkbox) as CheckBox
        // Remember starts checked, so a decision is passed on with retain set to true unless the
        // user clears the box. Tapping the wider remember_area row toggles the same box.
        remember.setChecked(true)
        val rememberCheck = dialog.findViewById<View>(R.id.remember_area)
        rememberCheck?.setOnClickListener(RememberToggleListener(remember))

        dialog.setConfirmButton(R.string.geolocation_permissions_prompt_allow, AllowPermissionAction(context, callback, origin, remember))
        dialog.setCancelButton(R.string.geolocation_permissions_prompt_dont_allow, DenyPermissionAction(callback, origin, remember))

        // Back key handling reports a denial, matching the Don't allow button.
        dialog.setOnKeyListener(CancelKeyListener(callback, origin, remember))
        return dialog
    }

    /**
     * Turns a page URL into an implicit intent and asks the user before launching it. A malformed
     * URL returns silently without showing any dialog.
     */
    fun openExternalUrl(context: Context, url: String) {
        var oUri: Intent
        try {
            // URLs starting with "intent:" are parsed as intent URIs, so extras and package fields
            // are read from them. Any other URL becomes a plain view intent of that URI.
            if (url.startsWith("intent:")) {
                oUri = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            } else {
                oUri = Intent.parseUri(url, 0)
            }
        } catch (e: URISyntaxException) {
            return
        }
        // Clearing the component and selector leaves the intent implicit and limited to browsable
        // activities. Masking out the four URI-grant flags means the launched app receives no URI
        // permissions through this intent.
        oUri.addCategory(Intent.CATEGORY_BROWSABLE)
        oUri.setComponent(null)
        oUri.setSelector(null)
        oUri.setFlags(oUri.getFlags() and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv())

        // A nonzero match means a single handler was resolved, and its label is shown. A zero
        // match uses the generic multi-choice text. If nothing resolves, appName stays empty and
        // the message is formatted with an empty name.
        val info = context.getPackageManager().resolveActivity(oUri, PackageManager.MATCH_DEFAULT_ONLY)
        var appName = ""
        if (info != null) {
            if (info.match != 0) {
                appName = context.getPackageManager().getApplicationLabel(info.activityInfo.applicationInfo).toString()
            } else {
                appName = context.getResources().getString(R.string.open_app_dialog_multisel)
            }
        }
        val infoContent: String
        val info2 = context.getResources().getString(R.string.open_app_dialog_info)
        infoContent = String.format(info2, appName)
        var phoneNumber = ""
        // Any exception while extracting a number leaves phoneNumber empty, which sends the flow
        // to the open-app dialog.
        try {
            phoneNumber = PhoneNumberUtils.getNumberFromIntent(oUri, context)
        } catch (ignored: Exception) {
        }

        // An intent that yields a phone number, such as a tel: link, gets a dial confirmation
        // showing the number. Every other intent gets the open-app dialog with a toggleable
        // option.
        if (phoneNumber.length > 0) {
            val dailogBuilder = CommonMenuDialog.MenuDialogBuilder(AppGlobals.getCurrentActivity())
            dailogBuilder.setContentType(CommonMenuDialog.ContentType.MESSAGE)
            dailogBuilder.setTitle(context.getString(R.string.dial_from_webpage_title))
            dailogBuilder.setMessage(phoneNumber)
            dailogBuilder.setCancelable(true)
            dailogBuilder.setPositiveButton(context.getString(R.string.dial_from_webpage_btn), OpenAppClickListener(context, oUri))
            dailogBuilder.build().show()
        } else {
            val option = CommonMenuDialog.OptionItem(context.getString(R.string.open_app_exit_no_mind), false, OpenAppToggleListener(context))
            val dailogBuilder = CommonMenuDialog.MenuDialogBuilder(AppGlobals.getCurrentActivity())
            dailogBuilder.setContentType(CommonMenuDialog.ContentType.MESSAGE_OPTION)
            dailogBuilder.setTitle(infoContent)
            dailogBuilder.setCancelable(true)
            dailogBuilder.setOption(option)
            // The validator both launches the app and receives the option state. The toggle
            // listener only relabels the button while the option changes.
            dailogBuilder.setPositiveButtonWithValidator(context.getString(R.string.open_app_dialog_button_open), OpenAppConfirmCallback(oUri, context))
            dailogBuilder.build().show()
        }

    }

    /**
     * The callback receives true on every path. The extra step happens only the first time the
     * settings flag is still false while the network type is NoNetType: the flag is set so the
     * disconnected-Wi-Fi toast appears once, and it is shown after the callback has run.
     */
    fun runIfWifiAllowed(context: Context, call: (Boolean) -> Unit) {
        if (!BrowserSettings.instance.settingsLoadedFlag && BrowserSettings.instance.currentNetType == BrowserSettings.NetType.NoNetType.instance) {
            BrowserSettings.instance.settingsLoadedFlag = true
            call.invoke(true)
            ToastUtils.showMessageRes( context, R.string.video_play_dlg_wifi_disconnected)
        } else {
            call.invoke(true)
        }
    }
}

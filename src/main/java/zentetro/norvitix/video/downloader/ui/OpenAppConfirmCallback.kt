/*
 * Validator for the open-app dialog's positive button. It launches the prepared intent unless the
 * dialog's option is on, and it returns false on every path.
 */
package zentetro.norvitix.video.downloader.ui

import android.content.Context
import android.content.Intent

internal class OpenAppConfirmCallback(private val intent: Intent, private val context: Context) : CommonMenuDialog.OnValidateListener {

    override fun onValidate(vararg neverOpen: Boolean): Boolean {
        try {
            // The first vararg value is the option state. If none is passed, the index error is
            // caught below and nothing launches. The two task flags are added only when the intent
            // carries no flags at all.
            if (!neverOpen[0]) {
                if (this.intent.getFlags() == 0) {
                    // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
                    this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }

                this.context.startActivity(this.intent)
            }
        } catch (e: Exception) {
            // Only a SecurityException produces the toast. Any other exception, such as no
            // activity found, is dropped silently.
            if (e is SecurityException) {
                ToastUtils.showMessage(this.context, "应用拒绝打开")
            }
        }

        return false
    }
}

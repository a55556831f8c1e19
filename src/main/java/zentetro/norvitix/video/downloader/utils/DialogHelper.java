/*
 * Decides whether the app should refuse to run for users detected in China. If so, it shows a
 * blocking dialog that disconnects the VPN and ends the process. The country comes first from a
 * code cached by an asynchronous IP lookup, then from StatUtils, then from the device locale.
 * Until getUserLocaleIp finishes, the checks rely on the later sources.
 */
package zentetro.norvitix.video.downloader.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.norvitix.corevpn.StatUtils;
import com.norvitix.corevpn.VpnAgent;

import zentetro.norvitix.lib.executor.NetworkExecutor;
import zentetro.norvitix.lib.util.BLog;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.http.HttpUtils;

import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class DialogHelper {

    /**
     * Two-letter country code set by getUserLocaleIp on the network executor; it stays null until
     * that lookup succeeds.
     */
    private static String countryCode;

    public static boolean isUserBanned(Context context) {
        //apply china=>cn
        if (!TextUtils.isEmpty(countryCode)) {
            // A cached code of cn decides the result on its own, whatever the language.
            if ("cn".equalsIgnoreCase(countryCode)) {
                return true;
            }
        }

        String code = !TextUtils.isEmpty(countryCode) ? countryCode : StatUtils.getCountryCode(context);
        // Any known code other than cn clears the user; only an empty code, or cn from StatUtils,
        // reaches the locale check.
        if (!TextUtils.isEmpty(code) && !"cn".equalsIgnoreCase(code)) {
            return false;
        }
        Locale locale = Locale.getDefault();
        String l = locale.getLanguage();
        String c = !TextUtils.isEmpty(code) ? code : locale.getCountry();
        if (TextUtils.isEmpty(l) ||
                TextUtils.isEmpty(c)) {
            return false;
        }
        // This path needs both language zh and country cn. For example, if StatUtils gives CN but
        // the locale language is en, the result is false.
        return "zh".equalsIgnoreCase(l) && "cn".equalsIgnoreCase(c);
    }

    public static void showBlockDialog(Context context) {
        VpnAgent vpnAgent = VpnAgent.getInstance(context);
        // The VPN is disconnected before the dialog appears.
        if (vpnAgent.isConnected()) {
            vpnAgent.disconnect();
        }
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.text_dlg_note)
                .setMessage(R.string.text_dlg_avoid_msg)
                .setPositiveButton(R.string.text_dlg_avoid_positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception ignored) {
                                }
                                // Errors from dismiss are ignored so that this kill always runs,
                                // ending the whole app process.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).create();
        // Back presses and outside taps cannot close the dialog, so its single button is the only
        // way out.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public static void getUserLocaleIp() {
        // The request uses a blocking execute call, so it runs on the network executor rather than
        // the caller's thread.
        NetworkExecutor.getInstance().submit(() -> {
            OkHttpClient client = HttpUtils.getInstance();
            Request request = new Request.Builder().url("http://ip-api.com/json").build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    BLog.d("ccccccccc", "jsonObject>> res =" + jsonObject);
                    String code = jsonObject.optString("countryCode");
                    if (!TextUtils.isEmpty(code)) {
                        // Only a two-letter code is cached; an empty, missing or longer value
                        // leaves the previous code unchanged.
                        if (code.length() == 2) {
                            countryCode = code;
                        }
                    }
                    BLog.d("ccccccccc", "countryCode>> code=" + code);
                }
            } catch (Exception e) {
                // Network or JSON errors are logged and leave countryCode as it was.
                BLog.e("ccccccccc", "countryCode>> Get country failed, error=" + e.getMessage());
            }
        });
    }
}

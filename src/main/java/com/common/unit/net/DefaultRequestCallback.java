/*
 * Reads each successful OkHttp reply as a JSON envelope and routes it by its integer "code". The
 * value 102506 sends a local broadcast of ACTION_ACCESS_TOKEN_INVALID, any other positive code
 * becomes onFailure(code, msg), and everything else passes the raw body text to
 * onResponse(String). The caller stores the Call with setCall so that abandon() can cancel it and
 * later replies are ignored.
 */
package com.common.unit.net;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.common.unit.util.DebugLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import us.zaltemex.common.app.AppContextHolder;

public abstract class DefaultRequestCallback implements Callback {

    private Handler mUIHandler;
    /**
     * Stays true while the server answered; transport failures set it false, which separates them
     * from server errors that share the same code.
     */
    protected boolean serverReturn = true;
    protected boolean abandon = false;
    private static final String TAG = "DefaultRequestCallback";

    /**
     * Kept only so abandon() can cancel it; it is null before setCall and after abandon.
     */
    private Call mCall;

    public DefaultRequestCallback() {
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    public static final String ACTION_ACCESS_TOKEN_INVALID = "action.access.token.invalid";

    /**
     * 错误
     */
    @Override
    public void onFailure(Call call, IOException e) {
        serverReturn = false;
        // Non-2xx replies also report -10, so serverReturn is what separates a transport failure
        // from them.
        onFailure(-10, e.getMessage());
        DebugLog.debug("mtest","DefaultRequestCallback  onFailure e: "+e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (abandon) {
            return;
        }
        if (response.isSuccessful()) {
            String resultMsg = null;
            if (response.body() != null) {
                resultMsg = response.body().string();
            }
            if (TextUtils.isEmpty(resultMsg)) {
                // This covers both a missing body and an empty one.
                onFailure(-99999, "response is null");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(resultMsg);
                    // optInt yields 0 when "code" is absent or not a number, so such bodies fall
                    // through to onResponse as a success.
                    int code = jsonObject.optInt("code");
                    //本地token无效或过期
                    if (code==102506) {
                        //广播token失效
                        Intent intent = new Intent(ACTION_ACCESS_TOKEN_INVALID);
                        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(intent);
                        // For this code neither onResponse nor onFailure is called on this
                        // callback.
                        return;
                    } else if (code > 0) {
                        onFailure(code, jsonObject.optString("msg"));
                        return;
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object is still passed on unchanged below.
                    e.printStackTrace();
                }

                // E.g. {"code":0,"data":1} arrives here unchanged, while {"code":7,"msg":"x"} has
                // already returned after onFailure(7, "x").
                onResponse(resultMsg);
            }
        } else {
            onFailure(-10, "response not Successful()-code->" + response.code());
        }
    }

    public boolean isAbandon() {
        return abandon;
    }

    public void setCall(Call okHttpCall) {
        mCall = okHttpCall;
    }

    /**
     * The flag is set before the cancel, so an onResponse that races the cancel still returns
     * early; mCall is cleared, so a second call skips the cancel.
     */
    public void abandon() {
        try {
            abandon = true;
            if (mCall != null) {
                mCall.cancel();
                mCall = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onResponse(String bodyMsg);

    public abstract void onFailure(int code, String msg);

}

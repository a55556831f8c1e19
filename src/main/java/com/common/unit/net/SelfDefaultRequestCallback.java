/*
 * Replaces the parent's envelope handling with a Gson mapping onto DefaultResponseBean. A reply
 * counts as a success when data is present and either code or errno is 0, and then data's JSON
 * text goes to onResponse. Other replies go to onFailure with code and msg, falling back to errmsg
 * when msg is empty. Any exception, including one from a non-JSON body, reports -10.
 */
package com.common.unit.net;

import android.text.TextUtils;

import com.common.unit.util.DebugLog;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class SelfDefaultRequestCallback extends DefaultRequestCallback {

    //server数据的code或errno为0表示成功时，可以使用此基类
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (abandon) {
            return;
        }
        try {
            // The HTTP status is not checked here, so a non-2xx body is parsed like any other.
            String resultMsg = response.body().string();

            com.common.unit.AppLogger.info("SelfDefaultRequestCallback-onResponse-responseMsg->" + resultMsg);
            DefaultResponseBean defaultResponseBean = new Gson().fromJson(resultMsg, DefaultResponseBean.class);
            // Because code and errno default to -1, a missing key never counts as success;
            // {"code":0} with no data still fails and reports code 0.
            if (defaultResponseBean != null && defaultResponseBean.data != null && (defaultResponseBean.code == 0 || defaultResponseBean.errno == 0)) {
                onResponse(defaultResponseBean.data.toString());
            } else {
                // The code reported is always code, even for errno-style replies:
                // {"errno":5,"errmsg":"x"} leaves code at -1 and yields onFailure(-1, "x").
                onFailure(defaultResponseBean.code, TextUtils.isEmpty(defaultResponseBean.msg) ? defaultResponseBean.errmsg : defaultResponseBean.msg);

            }
        } catch (Exception e) {
            serverReturn = false;
            onFailure(-10, "return data analysis error");
        }
    }


    @Override
    public void onFailure(Call call, IOException e) {
        serverReturn = false;

        onFailure(-10, e.getMessage());
        DebugLog.debug("mtest","DefaultRequestCallback  onFailure e: "+e.getMessage());
    }
}

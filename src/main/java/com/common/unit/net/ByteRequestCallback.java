/*
 * Adapts OkHttp's Callback so subclasses receive either the raw response body as bytes or a
 * failure code and message. A network error reports -1, a non-2xx reply reports its HTTP status
 * code and status message, and any exception while reading the body reports -10.
 */
package com.common.unit.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ByteRequestCallback implements Callback {

    private Handler mUIHandler;
    /**
     * Subclasses set this to drop a reply; only onResponse checks it, so a failure is still
     * delivered.
     */
    protected boolean abandon = false;

    public ByteRequestCallback() {
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    /*网络访问失败*/
    @Override
    public void onFailure(Call call, IOException e) {
        onFailure(-1, e.getMessage());
    }

    /*返回结果*/
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (abandon)
            return;
        try {
                if (!response.isSuccessful()) {
                    // The body is never read on this path, so it is closed first to release the
                    // connection; e.g. a 404 reaches onFailure with code 404 and the status
                    // message.
                    response.close();
                    onFailure(response.code(), response.message());
                    return;
                }
                // bytes() reads the whole body into memory; a null body throws here and is
                // reported through the -10 branch.
                byte[]  resultMsg=response.body().bytes();
                onBytesResponse(resultMsg);


        } catch (Exception e) {
            onFailure(-10, e.getMessage());
        }
    }


    public abstract void onBytesResponse( byte[] body);


    public abstract void onFailure(int code, String msg);
}

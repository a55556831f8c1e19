/*
 * Wraps another RequestBody so that writing it reports upload progress. Content type and length
 * are forwarded unchanged, and writeTo routes the wrapped body's bytes through a ProgressSink,
 * which reads the total length and the callback back from this object as bytes pass. Progress is
 * counted only while the wrapped body writes into the buffered sink made for that call.
 */
package com.sysatro.cache;

import com.sysatro.for_.request.ProgressCallback;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 封装请求Body，callBack写入进度和已写入的字节数
 */
public final class ProgressRequestBody extends RequestBody{
    @NotNull
    private final RequestBody requestBody;
    @NotNull
    private final ProgressCallback progressCall;
    @Nullable
    private BufferedSink sink;
    
    @Nullable
    @Override
    public MediaType contentType() {
        return this.requestBody.contentType();
    }
    
    @Override
    public long contentLength() throws IOException {
        return this.requestBody.contentLength();
    }
    
    @Override
    public void writeTo(@Nullable BufferedSink sinkParam) throws IOException {
        // A null sink writes nothing and reports no progress.
        if (sinkParam != null) {
            // The sink is wrapped anew on each call, so a retried writeTo sends its bytes to the
            // sink it was given, and the ProgressSink counts them from zero.
            this.sink = Okio.buffer(this.wrapSink(sinkParam));
            BufferedSink bufferedSink = this.sink;
            if (bufferedSink != null) {
                this.requestBody.writeTo(bufferedSink);
                // Flushing pushes the last buffered bytes through ProgressSink, so the final
                // progress report is not held back.
                bufferedSink.flush();
            }
        }
    }
    
    private final Sink wrapSink(BufferedSink sinkParam) {
        // The given sink serves both as the delegate that receives the bytes and as the stored
        // sink.
        return new ProgressSink(this, sinkParam, sinkParam);
    }
    
    final ProgressCallback getProgressCall() {
        return progressCall;
    }
    
    public ProgressRequestBody(@NotNull RequestBody requestBody, @NotNull ProgressCallback progressCall) {
        super();
        Intrinsics.checkParameterIsNotNull(requestBody, "requestBody");
        Intrinsics.checkParameterIsNotNull(progressCall, "progressCall");
        this.requestBody = requestBody;
        this.progressCall = progressCall;
    }
}

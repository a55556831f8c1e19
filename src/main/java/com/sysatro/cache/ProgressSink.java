/*
 * Forwards each upload write to the wrapped sink, then adds its byte count to a running total and
 * posts a percentage from 0 to 100 to the callback of the owning ProgressRequestBody.
 */
package com.sysatro.cache;

import com.sysatro.for_.request.ProgressCallback;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Sink;

import org.jetbrains.annotations.NotNull;

public final class ProgressSink extends ForwardingSink {
    final ProgressRequestBody outer;
    final BufferedSink sink;
    
    @Override
    public void write(@NotNull Buffer source, long byteCount) throws IOException {
        Intrinsics.checkParameterIsNotNull(source, "source");
        super.write(source, byteCount);
        // 总长度只在第一次写入时读取
        if (this.contentLength == -2L) {
            this.contentLength = this.outer.contentLength();
        }
        
        this.bytesWritten += byteCount;
        // An unknown (-1) or zero length posts nothing.
        if (this.contentLength > 0L) {
            ProgressCallback callback = this.outer.getProgressCall();
            // Example: 50 of 200 bytes gives 100 * 50 / 200 = 25; the clamp keeps extra bytes from
            // going past 100.
            int progress = Math.max(0, Math.min(100, Math.round(100 * this.bytesWritten / this.contentLength)));
            callback.postProgress(progress, this.bytesWritten);
        }
        
    }
    
    private long bytesWritten;
    /**
     * -2 marks a length not yet read, distinct from the -1 a body returns for an unknown length.
     */
    private long contentLength = -2L;
    
    ProgressSink(ProgressRequestBody outer, BufferedSink sink, Sink delegate) {
        super(delegate);
        this.outer = outer;
        this.sink = sink;
    }
}

/*
 * Wraps a downloaded ResponseBody so that reading it reports progress to a callback. Content type
 * and length are forwarded, and the first call to source builds one buffered, counting source that
 * every later call returns. startOffset is added to both the bytes read and the length, so a
 * response that covers only the tail of some data reports progress for the whole.
 */
package com.sysatro.cache;

import com.sysatro.for_.request.ProgressCallback;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 封装应答Body，callBack读取进度和已读取的字节数
 */
public final class ProgressResponseBody extends ResponseBody {
    @NotNull
    private final ResponseBody responseBody;
    @NotNull
    private final ProgressCallback progressCall;
    private final long startOffset;
    @Nullable
    private BufferedSource bufferedSource;
    
    @Nullable
    @Override
    public MediaType contentType() {
        return this.responseBody.contentType();
    }
   
    @Override
    public long contentLength() {
        return this.responseBody.contentLength();
    }
   
    @NotNull
    @Override
    public BufferedSource source() {
        // Built once; later calls share the same stream and its running count.
        if (this.bufferedSource == null) {
            BufferedSource source = this.responseBody.source();
            Intrinsics.checkExpressionValueIsNotNull(source, "responseBody.source()");
            this.bufferedSource = Okio.buffer( this.countingSource( source ) );
        }

        BufferedSource bufferedSource = this.bufferedSource;
        if (bufferedSource == null) {
            Intrinsics.throwNpe();
        }

        return bufferedSource;
    }

    private final Source countingSource( Source source ) {
        return( new ForwardingSource( source ) {
            private long totalBytes;

            @Override
            public long read( @NotNull Buffer sink, long byteCount ) throws IOException {
                Intrinsics.checkParameterIsNotNull( sink, "sink" );
                long bytesRead = super.read( sink, byteCount );
                // End of stream (-1) adds nothing, so the total never falls.
                totalBytes += bytesRead != -1L ? bytesRead : 0L;
                // No progress is posted when the length is unknown (-1) or zero.
                if( contentLength() > 0L ){
                    // 进度按起始偏移加已读字节数计算
                    int percent = Math.round( 100 * ( this.totalBytes + startOffset ) / ( ProgressResponseBody.this.contentLength() + startOffset ) );
                    int progress = Math.max( 0, Math.min( 100, percent ) );
                    // Reports the absolute position, so with an offset of 500 the first 100 bytes
                    // read post 600.
                    long currentBytes = startOffset + this.totalBytes;
                    progressCall.postProgress( progress, currentBytes );
                }
                return( bytesRead );
            }

        } );

    }

    public ProgressResponseBody( @NotNull ResponseBody responseBody, @NotNull ProgressCallback progressCall, long startOffset ) {
        super();
        Intrinsics.checkParameterIsNotNull( responseBody, "responseBody" );
        Intrinsics.checkParameterIsNotNull( progressCall, "progressCall" );
        this.responseBody = responseBody;
        this.progressCall = progressCall;
        this.startOffset = startOffset;
    }
}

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
    /**
     * Wraps a response body and reports download progress, offset by bytes already received before
     * this body (a resumed download).
     */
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
        ResponseBody body = this.responseBody;
        MediaType mediaType = body.contentType();
        return mediaType;
    }
   
    @Override
    public long contentLength() {
        ResponseBody body = this.responseBody;
        return body.contentLength();
    }
   
    @NotNull
    @Override
    public BufferedSource source() {
        if (this.bufferedSource == null) {
            BufferedSource source = this.responseBody.source();
            Intrinsics.checkExpressionValueIsNotNull(source, "responseBody.source()");
            // Wrapped once and cached; later calls return the same counting source.
            this.bufferedSource = (BufferedSource) Okio.buffer( this.source( (Source) source ) );
        }

        BufferedSource bufferedSource = this.bufferedSource;
        if (bufferedSource == null) {
            Intrinsics.throwNpe();
        }

        return bufferedSource;
    }

    private final Source source( Source source ) {
        return( ( Source ) ( new ForwardingSource( source ) {
            private long totalBytes;

            @Override
            public long read( @NotNull Buffer sink, long byteCount ) throws IOException {
                Intrinsics.checkParameterIsNotNull( sink, "sink" );
                long bytesRead = super.read( sink, byteCount );
                // At end of stream, read returns -1, which is not added to the total.
                totalBytes += bytesRead != -1L ? bytesRead : 0L;
                if( contentLength() > 0L ){
                    ProgressCallback callback = ProgressResponseBody.access$getProgressCall$p( ProgressResponseBody.this );
                    // 进度按起始偏移加已读字节数计算
                    int percent = Math.round( 100 * ( this.totalBytes + ProgressResponseBody.access$getStartOffset$p( ProgressResponseBody.this ) ) / ( ProgressResponseBody.this.contentLength() + ProgressResponseBody.access$getStartOffset$p( ProgressResponseBody.this ) ) );
                    int progress = Math.max( 0, Math.min( 100, percent ) );
                    long currentBytes = ProgressResponseBody.access$getStartOffset$p( ProgressResponseBody.this ) + this.totalBytes;
                    callback.postProgress( progress, currentBytes );
                }
                return( bytesRead );
            }

        } )  );

    }

    public static final ProgressCallback access$getProgressCall$p( ProgressResponseBody $this ){
        return( $this.progressCall );
    }

    public static final long access$getStartOffset$p( ProgressResponseBody $this ){
        return( $this.startOffset );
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

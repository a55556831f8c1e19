/*
 * Wraps an OkHttp response body so that, when a disk cache editor is given, every byte the caller
 * reads is also copied into the editor's stream at index 0. The cache entry is committed when the
 * source reaches end of stream. It is aborted when a read fails or when the body is closed early
 * and cannot be drained. source() builds this tee once and hands back the same buffered source
 * afterwards; with no editor it simply passes the wrapped source through. Options, orientation and
 * the progress listener are only carried here for callers to read.
 */
package com.sysatro.cache;

import android.graphics.BitmapFactory;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;
import okio.Timeout;

import com.sysatro.for_.request.ProgressCallback;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

public final class CachedResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final DiskCache.DiskCacheEditor editor;
    /**
     * Options, orientation and progressListener are stored and returned as given; nothing in this
     * class reads them.
     */
    private BitmapFactory.Options options;
    private ImageOrientation orientation;
    private BufferedSource bufferedSource;
    private ProgressCallback progressListener;

    /**
     * A null editor turns caching off, and source() then returns the wrapped body's source
     * unchanged.
     */
    public CachedResponseBody(ResponseBody responseBody, DiskCache.DiskCacheEditor editor) throws IOException {
        super();
        Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
        this.responseBody = responseBody;
        this.editor = editor;
    }

    public final BitmapFactory.Options getOptions() {
        return this.options;
    }

    public final void setOptions(BitmapFactory.Options options) {
        this.options = options;
    }

    public final ImageOrientation getOrientation() {
        return this.orientation;
    }

    public final void setOrientation(ImageOrientation orientation) {
        this.orientation = orientation;
    }

    public final ProgressCallback getProgressListener() {
        return this.progressListener;
    }

    public final void setProgressListener(ProgressCallback listener) {
        this.progressListener = listener;
    }

    public MediaType contentType() {
        return this.responseBody.contentType();
    }

    public long contentLength() {
        return this.responseBody.contentLength();
    }

    public BufferedSource source() {
        BufferedSource result;
        DiskCache.DiskCacheEditor editor = this.editor;
        if (editor == null) {
            result = this.responseBody.source();
            Intrinsics.checkExpressionValueIsNotNull(result, "responseBody.source()");
            return result;
        } else {
            // The tee is created lazily and only once. Every later call shares it, so a second
            // output stream on index 0 is never opened and each byte is cached exactly once.
            if (this.bufferedSource == null) {
                BufferedSource rawSource = this.responseBody.source();
                Intrinsics.checkExpressionValueIsNotNull(rawSource, "responseBody.source()");
                Source teeSource = this.cacheSource(rawSource, editor);
                this.bufferedSource = Okio.buffer(teeSource);
            }

            result = this.bufferedSource;
            if (result == null) {
                Intrinsics.throwNpe();
            }

            return result != null ? result : this.responseBody.source();
        }
    }

    private final Source cacheSource(Source source, DiskCache.DiskCacheEditor editor) {
        return new CacheTeeSource(source, editor);
    }

    // 读取响应体的同时把数据写入磁盘缓存
    private final class CacheTeeSource implements Source {
        /**
         * Guards the editor so that commit or abort happens at most once, whichever of end of
         * stream, read failure or close comes first.
         */
        private boolean cacheRequestClosed;
        final Source source;
        final DiskCache.DiskCacheEditor editor;
        private final BufferedSink cacheSink;

        CacheTeeSource(Source source, DiskCache.DiskCacheEditor editor) {
            super();
            this.source = source;
            this.editor = editor;
            // The cache output stream is opened as soon as the tee is constructed, that is on the
            // first source() call, even if nothing is ever read.
            BufferedSink sink = Okio.buffer(Okio.sink(this.editor.newOutputStream(0)));
            Intrinsics.checkExpressionValueIsNotNull(sink, "Okio.buffer(Okio.sink(editor.newOutputStream(0)))");
            this.cacheSink = sink;
        }

        public long read(Buffer sink, long byteCount) throws IOException{
            Intrinsics.checkParameterIsNotNull(sink, "sink");

            long bytesRead;
            try {
                bytesRead = this.source.read(sink, byteCount);
            } catch (IOException e) {
                // A failed upstream read aborts the edit once, so a partial body is never
                // committed, and the exception is then rethrown to the reader.
                if (!this.cacheRequestClosed) {
                    this.cacheRequestClosed = true;
                    this.editor.abort();
                }

                throw e;
            }

            if (bytesRead == -1L) {
                // The sink is flushed and closed before commit so every buffered byte is on disk
                // before the entry is published.
                if (!this.cacheRequestClosed) {
                    this.cacheRequestClosed = true;
                    this.cacheSink.flush();
                    this.cacheSink.close();
                    this.editor.commit();
                }

                return -1L;
            } else {
                // The upstream read appended bytesRead bytes to the end of sink, so the copy
                // starts at sink.size() - bytesRead. For example, 10 bytes already buffered plus 8
                // read gives an offset of 10 and a length of 8. emitCompleteSegments writes only
                // full segments and keeps the tail buffered until the final flush.
                sink.copyTo(this.cacheSink.buffer(), sink.size() - bytesRead, bytesRead);
                this.cacheSink.emitCompleteSegments();
                return bytesRead;
            }
        }

        public Timeout timeout() {
            Timeout timeOut = this.source.timeout();
            Intrinsics.checkExpressionValueIsNotNull(timeOut, "source.timeout()");
            return timeOut;
        }

        public void close() throws IOException {
            // On an early close, Util.discard tries to read the rest through this source within
            // 100 ms, which reaches end of stream and commits. If draining fails, the edit is
            // aborted. The upstream source is closed either way.
            if (!this.cacheRequestClosed && !Util.discard(this, 100, TimeUnit.MILLISECONDS)) {
                if (!this.cacheRequestClosed) {
                    this.cacheRequestClosed = true;
                    this.editor.abort();
                }
            }
            this.source.close();
        }
    }
}

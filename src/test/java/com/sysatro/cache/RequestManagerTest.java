package com.sysatro.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sysatro.chain.TaskChainTest;
import com.sysatro.for_.request.BaseRequest;
import com.sysatro.for_.request.BytesCallback;
import com.sysatro.for_.request.FailureCallback;
import com.sysatro.for_.request.ProgressCallback;
import com.sysatro.for_.request.ResponseCallback;
import com.sysatro.for_.request.StreamTask;
import com.sysatro.for_.request.StringTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import okhttp3.RequestBody;

import okio.Buffer;
import okio.Okio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache engine as the application starts it and the share code asks it for a file. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Test
    public void aLocalFileIsDeliveredAndAMissingOneFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MainApplication configured the engine when the application started.
        File page = new File(app.getCacheDir(), "page.txt");
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write("hello".getBytes("UTF-8"));
        }
        AtomicReference<String> content = new AtomicReference<>();
        AtomicInteger failureCode = new AtomicInteger();
        // A count of 2, one for the found file's content and one for the missing file's failure,
        // so the await returns only after both.
        CountDownLatch done = new CountDownLatch(2);

        DataRequest.Builder found = new DataRequest.Builder();
        found.setUrl("file://" + page.getAbsolutePath());
        // A read error is stored as text in content, so the assertion shows it and the latch still
        // counts down.
        found.setExecutor(new StreamTask(result -> {
            try {
                content.set(Okio.buffer(Okio.source(result.getStream())).readUtf8());
            } catch (Exception e) {
                content.set(e.toString());
            }
            done.countDown();
            return Unit.INSTANCE;
        }));
        RequestManager.INSTANCE.get(found.build());

        DataRequest.Builder missing = new DataRequest.Builder();
        missing.setUrl("file://" + new File(app.getCacheDir(), "gone.txt").getAbsolutePath());
        // This executor does nothing, so the second count of the latch can come only from the
        // failure callback below.
        missing.setExecutor(new StreamTask(result -> Unit.INSTANCE));
        missing.setCallback(new FailureCallback(failure -> {
            failureCode.set(failure.getCode());
            done.countDown();
            return Unit.INSTANCE;
        }));
        RequestManager.INSTANCE.get(missing.build());

        TaskChainTest.await(done);
        assertEquals("hello", content.get());
        // The missing file is expected to fail with code 504.
        assertEquals(504, failureCode.get());
    }

    /** Writes the content to a cache file of this name and asks the engine for it through the executor. */
    private static void getFile(String name, byte[] content, BaseRequest executor) throws IOException {
        // Written straight into the cache directory; a file left with that name is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        DataRequest.Builder request = new DataRequest.Builder();
        request.setUrl("file://" + file.getAbsolutePath());
        request.setExecutor(executor);
        RequestManager.INSTANCE.get(request.build());
    }

    @Test
    public void aStringRequestDeliversTheFileText() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        getFile("note.txt", "hi".getBytes("UTF-8"), new StringTask(r -> {
            result.set(r.toString());
            done.countDown();
            return Unit.INSTANCE;
        }));

        TaskChainTest.await(done);
        // Only the end of the result's text is checked, so other fields it prints do not matter;
        // the message shows the whole text on failure.
        assertTrue(result.get(), result.get().endsWith("content=hi)"));
    }

    @Test
    public void aBytesRequestDeliversTheFileBytes() throws Exception {
        AtomicReference<byte[]> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        getFile("data.bin", new byte[]{1, 2, 3}, new BytesCallback(r -> {
            result.set(r.getBytes());
            done.countDown();
            return Unit.INSTANCE;
        }));

        TaskChainTest.await(done);
        assertArrayEquals(new byte[]{1, 2, 3}, result.get());
    }

    @Test
    public void aResponseRequestHandsOverItsResult() throws Exception {
        AtomicReference<Integer> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        getFile("page.html", "hey".getBytes("UTF-8"), new ResponseCallback(r -> {
            result.set(r.getCode());
            done.countDown();
            return Unit.INSTANCE;
        }));

        TaskChainTest.await(done);
        // A local file read is expected to report code 200.
        assertEquals(Integer.valueOf(200), result.get());
    }

    @Test
    public void aRetriedUploadWritesItsBodyToTheNewSink() throws Exception {
        // A body of "hello" with no media type, wrapped with a ProgressCallback that has no
        // handler.
        ProgressRequestBody body = new ProgressRequestBody(RequestBody.create(null, "hello"), new ProgressCallback());
        Buffer first = new Buffer();
        Buffer retry = new Buffer();
        body.writeTo(first);
        // A second write into a new buffer, as a retried upload does; both buffers must hold the
        // whole body, so the first write must not use up what the second one sends.
        body.writeTo(retry);
        assertEquals("hello", first.readUtf8());
        assertEquals("hello", retry.readUtf8());
    }
}

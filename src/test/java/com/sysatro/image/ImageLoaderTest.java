package com.sysatro.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import com.sysatro.cache.CacheExtensionsKt;
import com.sysatro.cache.RequestManager;
import com.sysatro.chain.TaskChainTest;
import com.sysatro.view.ViewRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An image url loaded into an ImageView through the cache engine, as the history and download lists do. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    // a 4x3 red PNG
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAADCAIAAAA7ljmRAAAAEElEQVR4nGP4z8AARww4OQD1MQv1NXv7ggAAAABJRU5ErkJggg==";

    /** The red PNG written to a file of this name in the cache folder. */
    private static File pngFile(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // try-with-resources closes the stream, so the whole file is on disk before any load reads
        // it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        return file;
    }

    @Test
    public void theImageReachesTheViewAndItsStateTag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = pngFile("red.png");
        ImageView view = new ImageView(app);
        AtomicBoolean loaded = new AtomicBoolean();
        CountDownLatch done = new CountDownLatch(1);

        ImageLoader.INSTANCE.load("file://" + file.getAbsolutePath())
                .setCallback((url, success, message) -> {
                    loaded.set(success);
                    done.countDown();
                    return Unit.INSTANCE;
                })
                .loadInto(view);
        TaskChainTest.await(done);

        assertTrue(loaded.get());
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        // The bitmap keeps the source image's width of 4 pixels.
        assertEquals(4, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        // Once the load is done, the view's tag under this key holds the Success load state.
        assertEquals(ViewRequest.LoadState.Success.INSTANCE, view.getTag(2147418115));
    }

    @Test
    public void loadsThatSkipTheCacheStartATaskForACachedImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A separate file name gives this test a url that the other test has not loaded.
        File file = pngFile("logo.png");
        String url = "file://" + file.getAbsolutePath();
        CountDownLatch done = new CountDownLatch(1);
        ImageLoader.INSTANCE.load(url).setCallback((u, success, message) -> {
            done.countDown();
            return Unit.INSTANCE;
        }).loadInto(new ImageView(app));
        TaskChainTest.await(done);
        // The image is now in the memory cache, so a plain load takes it at once and starts no task (0).
        assertEquals(0, ImageLoader.INSTANCE.load(url).loadInto(new ImageView(app)));

        // Turning off the cache, on the loader or on a request built for RequestManager, makes the
        // same url start a task, so the returned number is non-zero.
        assertNotEquals(0, ImageLoader.INSTANCE.load(url).disableMemoryCache().loadInto(new ImageView(app)));
        com.sysatro.cache.ImageRequest.Builder builder = new com.sysatro.cache.ImageRequest.Builder();
        builder.setUrl(url);
        assertNotEquals(0, RequestManager.INSTANCE.loadBitmap(CacheExtensionsKt.disableCache(builder).build()));
    }
}

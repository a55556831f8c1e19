/*
 * Failure handler for the favicon-first load used when a record's type is non-zero. If the favicon
 * fails and the holder still shows the same record, it falls back to the stored logo bytes through
 * the loader passed in. LogoReloadCallback records a success.
 */
package zentetro.norvitix.video.downloader.history;

import com.sysatro.image.ImageLoader;
import com.sysatro.view.ImageRequest;

import zentetro.norvitix.video.dao.gen.History;
import zentetro.norvitix.video.downloader.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LogoLoadCallback extends Lambda implements Function3 {
    public final void invoke(String url, boolean success, String message) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        if (!success) {
            // Skips the fallback when the holder has been rebound to another record meanwhile.
            if (Intrinsics.areEqual(this.outer.getCurrentItem(), this.info)) {
                // The record's URL is the request key, and the memory cache is disabled here as in
                // the first attempt.
                ImageRequest request = (ImageRequest) ImageLoader.INSTANCE.loadWithLoader(this.info.getUrl(), this.loader).placeholder(R.drawable.abc_default_web_d);
                Function3 callback = new LogoReloadCallback(this);
                request.disableMemoryCache().setCallback(callback).loadInto(this.outer.getItemImage());
            }

        }
    }

    @Override
    public Object invoke(Object url, Object success, Object message) {
        this.invoke((String) url, ((Boolean) success).booleanValue(), (String) message);
        return Unit.INSTANCE;
    }

    /**
     * loader is the LogoBitmapLoader that loadLogo created for this same record.
     */
    LogoLoadCallback(HistoryItemHolder outer, History info, Function1 loader) {
        super(3);
        this.outer = outer;
        this.info = info;
        this.loader = loader;
    }

    final HistoryItemHolder outer;
    final History info;
    final Function1 loader;
}

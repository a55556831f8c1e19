package zentetro.norvitix.video.downloader.history;

import com.sysatro.image.ImageLoader;

import zentetro.norvitix.video.dao.gen.History;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.UrlUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

final class HttpLogoCallback extends Lambda implements Function3 {
    public final void invoke(String url, boolean success, String message) {
        Intrinsics.checkParameterIsNotNull(url, "<anonymous parameter 0>");
        if (!success) {
            // Skips the retry when the holder has been rebound to another record, so a stale load
            // can't overwrite the new row's logo.
            if (Intrinsics.areEqual(this.outer.getCurrentItem(), this.info)) {
                String faviconUrl = UrlUtils.getFaviconUrl(this.info.getUrl().startsWith("http") ? this.info.getUrl() : "https://" + this.info.getUrl());
                Function3 callback = new HttpLogoSuccessCallback(this);
                ImageLoader.INSTANCE.load(faviconUrl).placeholder(R.drawable.abc_default_web_d).disableMemoryCache().setCallback(callback).loadInto(this.outer.getItemImage());
            }

        }
    }

    @Override
    public Object invoke(Object url, Object success, Object message) {
        this.invoke((String) url, ((Boolean) success).booleanValue(), (String) message);
        return Unit.INSTANCE;
    }

    HttpLogoCallback(HistoryItemHolder outer, History info) {
        // Arity 3 matches the three callback arguments: url, success flag and message.
        super(3);
        this.outer = outer;
        this.info = info;
    }

    final HistoryItemHolder outer;
    final History info;
}

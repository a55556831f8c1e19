/*
 * After the stored-bytes fallback succeeds, resets the record's type to 0. The next loadLogo for
 * that History object then tries the stored bytes first. A failure leaves the type unchanged, so
 * the favicon stays first.
 */
package zentetro.norvitix.video.downloader.history;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LogoReloadCallback extends Lambda implements Function3 {
    public final void invoke(String url, boolean success, String message) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        if (success) {
            // outer.info is the record the chain started with, reached through the
            // LogoLoadCallback that created this callback.
            this.outer.info.setType(0);
        }

    }

    @Override
    public Object invoke(Object url, Object success, Object message) {
        this.invoke((String) url, ((Boolean) success).booleanValue(), (String) message);
        return Unit.INSTANCE;
    }

    LogoReloadCallback(LogoLoadCallback outer) {
        super(3);
        this.outer = outer;
    }

    final LogoLoadCallback outer;
}

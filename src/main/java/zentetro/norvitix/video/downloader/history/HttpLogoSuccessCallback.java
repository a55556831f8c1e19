/*
 * After a successful favicon fallback, sets the record's type to 1. The next loadLogo for that
 * History object then tries the favicon first. A failure changes nothing.
 */
package zentetro.norvitix.video.downloader.history;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class HttpLogoSuccessCallback extends Lambda implements Function3 {
    public final void invoke(String url, boolean success, String message) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        if (success) {
            // outer.info is the record the chain started with, which is not necessarily the
            // holder's current item.
            this.outer.info.setType(1);
        }

    }

    @Override
    public Object invoke(Object url, Object success, Object message) {
        this.invoke((String) url, ((Boolean) success).booleanValue(), (String) message);
        return Unit.INSTANCE;
    }

    HttpLogoSuccessCallback(HttpLogoCallback outer) {
        super(3);
        this.outer = outer;
    }

    final HttpLogoCallback outer;
}

/*
 * Constant-false predicate that onInterceptTouchEvent installs as startsInEdge when a touch goes
 * down in the middle third of the screen width.
 */
package zentetro.norvitix.video.downloader.home;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CenterTouchStart extends Lambda implements Function0 {
    public static final CenterTouchStart instance = new CenterTouchStart();

    CenterTouchStart() {
        super(0);
    }

    @Override
    public Object invoke() {
        return Boolean.valueOf(evaluate());
    }

    public final boolean evaluate() {
        return false;
    }
}

/*
 * Constant-true predicate that onInterceptTouchEvent installs as startsInEdge when the down point
 * lies in the left or right third of the screen width.
 */
package zentetro.norvitix.video.downloader.home;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EdgeTouchStart extends Lambda implements Function0 {
    public static final EdgeTouchStart instance = new EdgeTouchStart();

    EdgeTouchStart() {
        super(0);
    }

    @Override
    public Object invoke() {
        return Boolean.valueOf(evaluate());
    }

    public final boolean evaluate() {
        return true;
    }
}

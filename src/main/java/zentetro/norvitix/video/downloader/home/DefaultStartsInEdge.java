/*
 * Constant-false predicate the SwipeBackController constructor installs as startsInEdge;
 * onInterceptTouchEvent replaces it on every DOWN it sees.
 */
package zentetro.norvitix.video.downloader.home;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DefaultStartsInEdge extends Lambda implements Function0 {
    public static final DefaultStartsInEdge instance = new DefaultStartsInEdge();

    DefaultStartsInEdge() {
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

/*
 * Constant-false predicate used as SwipeBackController's canGoForward until setCanGoForward
 * replaces it, so a detected forward slide turns idle instead of intercepting.
 */
package zentetro.norvitix.video.downloader.home;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DefaultCanGoForward extends Lambda implements Function0 {
    public static final DefaultCanGoForward instance = new DefaultCanGoForward();

    DefaultCanGoForward() {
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

/*
 * Constant-false predicate used as SwipeBackController's canGoBack until setCanGoBack replaces it,
 * so a detected back slide turns idle instead of intercepting.
 */
package zentetro.norvitix.video.downloader.home;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DefaultCanGoBack extends Lambda implements Function0 {
    public static final DefaultCanGoBack instance = new DefaultCanGoBack();

    DefaultCanGoBack() {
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

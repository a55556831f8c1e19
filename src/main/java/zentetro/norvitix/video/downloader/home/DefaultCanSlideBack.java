/*
 * Constant-true predicate used as SwipeBackController's canSlideBack until setCanSlideBack
 * replaces it, leaving horizontal slide detection switched on by default.
 */
package zentetro.norvitix.video.downloader.home;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DefaultCanSlideBack extends Lambda implements Function0 {
    public static final DefaultCanSlideBack instance = new DefaultCanSlideBack();

    DefaultCanSlideBack() {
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

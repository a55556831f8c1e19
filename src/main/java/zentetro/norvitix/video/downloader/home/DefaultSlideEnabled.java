package zentetro.norvitix.video.downloader.home;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default enable switch, which is always on; the constructor installs it until the owner sets its
 * own (BrowserView: the gesture switch of the settings).
 */
final class DefaultSlideEnabled extends Lambda implements Function0 {
    public static final DefaultSlideEnabled instance = new DefaultSlideEnabled();

    DefaultSlideEnabled() {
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

package zentetro.norvitix.video.downloader;

import com.sysatro.chain.FlowContext;

import if_.byte_.if_.long_;
import if_.import_;

/**
 * Chain callback that ignores its arguments.
 */
final class NoOpCallback extends if_.byte_.if_.this_ implements if_.byte_.do_.this_ {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    @Override
    public Object invoke(Object context, Object result) {
        this.invokeIgnored((FlowContext) context, (import_) result);
        // The argument checks in invokeIgnored run before the shared unit value is returned, so
        // null arguments fail here.
        return import_.hdA;
    }

    NoOpCallback() {
        // 2 is the callback's argument count.
        super(2);
    }

    public final void invokeIgnored(FlowContext<import_> context, import_ result) {
        long_.this__3(context, "<anonymous parameter 0>");
        long_.this__3(result, "<anonymous parameter 1>");
    }
}

/*
 * Two-argument Kotlin function used as a chain step. It takes a flow context and a Unit result,
 * does nothing with them and returns Unit.
 */
package zentetro.norvitix.video.downloader;

import com.sysatro.chain.FlowContext;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Chain callback that ignores its arguments.
 */
final class NoOpCallback extends Lambda implements Function2 {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    @Override
    public Object invoke(Object context, Object result) {
        // The casts require a FlowContext and a Unit. Null for either fails the checks in
        // invokeIgnored.
        this.invokeIgnored((FlowContext) context, (Unit) result);
        return Unit.INSTANCE;
    }

    NoOpCallback() {
        super(2);
    }

    public final void invokeIgnored(FlowContext<Unit> context, Unit result) {
        Intrinsics.checkNotNullParameter(context, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(result, "<anonymous parameter 1>");
    }
}

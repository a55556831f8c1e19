/*
 * Handles the permission-result events that ShareHelper.requestStoragePermission subscribes to. It
 * reports whether the first requested permission was granted to an optional callback, then removes
 * its own observer from ActivityObservable so each request is answered once.
 */
package zentetro.norvitix.video.downloader.share;

import zentetro.norvitix.video.downloader.activity.ActivityObservable;

import com.sysatro.chain.FlowContext;
import com.sysatro.observable.StickyFlowObserver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Lambda;

/**
 * A Kotlin lambda of arity two; invoke only delegates to onPermissionResult and returns Unit.
 */
final class PermissionResultHandler extends Lambda<Unit>
        implements kotlin.jvm.functions.Function2<FlowContext<Unit>, ActivityObservable.RequestPermissionsResult, Unit> {
    final Function1 callback;
    /**
     * Holds the observer that wraps this handler; it is filled after construction and is read only
     * when a result arrives.
     */
    final Ref.ObjectRef observerRef;

    @Override
    public Unit invoke(FlowContext<Unit> p1, ActivityObservable.RequestPermissionsResult p2) {
        onPermissionResult(p1, p2);
        return Unit.INSTANCE;
    }

    public final void onPermissionResult(FlowContext<Unit> flow, ActivityObservable.RequestPermissionsResult result) {
        // Results with another request code, or with an empty grant array, are ignored and the
        // observer stays registered; 3000 matches the code passed to requestPermissions.
        if (result.getRequestCode() == 3000 && result.getGrantResults().length != 0) {
            // A first grant result of 0 (PERMISSION_GRANTED) reports true, and any other value,
            // such as -1 for denied, reports false.
            if (result.getGrantResults()[0] != 0) {
                if (callback != null) {
                    callback.invoke(Boolean.valueOf(false));
                }
            } else {
                if (callback != null) {
                    callback.invoke(Boolean.valueOf(true));
                }
            }
            StickyFlowObserver resultObserver = ((StickyFlowObserver) observerRef.element);
            if (resultObserver != null) {
                ActivityObservable.INSTANCE.removeObserver(resultObserver);
            }
        }
    }

    PermissionResultHandler(Function1 callback, Ref.ObjectRef observerRef) {
        super(2);
        this.callback = callback;
        this.observerRef = observerRef;
    }
}

package zentetro.norvitix.video.downloader.share;

import zentetro.norvitix.video.downloader.activity.ActivityObservable;

import com.sysatro.chain.FlowContext;
import com.sysatro.observable.StickyFlowObserver;

import if_.import_;
import if_.byte_.do_.if__2;
import if_.byte_.if_.double_;
import if_.byte_.if_.this_;

/**
 * Handles permission results for requestStoragePermission. It reports granted or denied to the
 * callback, then unregisters its own observer.
 */
final class PermissionResultHandler extends this_ implements if_.byte_.do_.this_ {
    final if__2 callback;
    final double_.int_ observerRef;

    @Override
    public Object invoke(Object p1, Object p2) {
        onPermissionResult((FlowContext<import_>) p1, (ActivityObservable.RequestPermissionsResultEvent) p2);
        return import_.hdA;
    }

    public final void onPermissionResult(FlowContext<import_> flow, ActivityObservable.RequestPermissionsResultEvent result) {
        // Events with another request code, or with an empty grant array (an interrupted request),
        // are ignored, and the observer stays registered.
        if (result.getRequestCode() == 3000 && result.getGrantResults().length != 0) {
            // 0 is PackageManager.PERMISSION_GRANTED; only the first requested permission is
            // checked.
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

    PermissionResultHandler(if__2 callback, double_.int_ observerRef) {
        super(2);
        this.callback = callback;
        this.observerRef = observerRef;
    }
}

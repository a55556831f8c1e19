/*
 * Shows short toasts through a shared helper, guarding against a null context and against
 * exceptions. The static methods forward to the single ToastImpl instance. Each ToastImpl method
 * returns early when the context is null, then shows the toast on the application context from
 * AppStateChecker rather than the given one. Any exception is reported instead of thrown.
 */
package zentetro.norvitix.video.downloader.ui;

import android.content.Context;

import com.common.unit.AppStateChecker;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ToastUtils {
    /**
     * Built through the marker constructor, since the no-argument constructor is private.
     */
    public static final ToastImpl instance = new ToastImpl(null);

    public static final void showMessage(Context context, String messageResId) {
        instance.showMessage(context, messageResId);
    }

    public static final void showMessageRes(Context context, int messageResId) {
        instance.showMessageRes(context, messageResId);
    }

    public static final class ToastImpl {
        private ToastImpl() {
        }

        /**
         * Lets the static field build the instance with a null marker; the marker itself is never
         * read.
         */
        public ToastImpl(DefaultConstructorMarker marker) {
            this();
        }

        public final void showMessageRes(Context context, int messageResId) {
            if (context == null) {
                return;
            }
            try {
                // The passed context only serves as a null check; the toast always uses the
                // application context.
                com.common.unit.util.ToastUtils.showShortToast(AppStateChecker.getApplication(), messageResId);
            } catch (Exception ex) {
                // Failures are reported with fixed strings and then swallowed, so callers never
                // see an exception.
                com.common.unit.ErrorReporter.reportError("DL_EXCEPTION_001", "Exception", "Exception-SpnClearTraceActivity-kotlinx-coroutines-android");
            }
        }

        public final void showMessage(Context context, String messageResId) {
            // A null message throws here, before the context check runs.
            Intrinsics.checkNotNullParameter(messageResId, "messageResId");
            if (context == null) {
                return;
            }
            try {
                com.common.unit.util.ToastUtils.showShortToast(AppStateChecker.getApplication(), messageResId);
            } catch (Exception ex) {
                com.common.unit.ErrorReporter.reportError("DL_EXCEPTION_001", "Exception", "Exception-SpnClearTraceActivity-kotlinx-coroutines-android");
            }
        }

        public final void showMessageResFlagged(Context context, int messageResId, boolean flag) {
            if (context == null) {
                return;
            }
            try {
                com.common.unit.util.ToastUtils.showShortToast(AppStateChecker.getApplication(), messageResId);
            } catch (Exception ex) {
                com.common.unit.ErrorReporter.reportError("DL_EXCEPTION_001", "Exception", "Exception-SpnClearTraceActivity-kotlinx-coroutines-android");
            }
        }
    }
}

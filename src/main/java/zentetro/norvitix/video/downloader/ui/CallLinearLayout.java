/*
 * LinearLayout that lets an optional callback see the width and height measure specs on each
 * measure pass, just before the normal LinearLayout measurement.
 */
package zentetro.norvitix.video.downloader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CallLinearLayout extends LinearLayout {
    private Function2<? super Integer, ? super Integer, Unit> measureBeforeCall;

    public final Function2<Integer, Integer, Unit> getMeasureBeforeCall() {
        // Unchecked cast from the wildcard type; the stored function is returned as is and may be
        // null.
        return (Function2<Integer, Integer, Unit>) measureBeforeCall;
    }

    public final void setMeasureBeforeCall(Function2<? super Integer, ? super Integer, Unit> measureBeforeCall) {
        this.measureBeforeCall = measureBeforeCall;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Function2<? super Integer, ? super Integer, Unit> callback = this.measureBeforeCall;
        if (callback != null) {
            // Runs before super.onMeasure, so any change the callback makes to this layout or its
            // children is seen by the same pass.
            callback.invoke(widthMeasureSpec, heightMeasureSpec);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public CallLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * RecyclerView row that shows the R.string.clear_historys text and starts SpnClearTraceActivity
 * when tapped. Factory.create builds the row as a TextView in code instead of inflating a layout,
 * then wraps it in a holder. The holder's constructor attaches the click listener, which uses the
 * context passed in.
 */
package zentetro.norvitix.video.downloader.history;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.TextView;
import android.util.TypedValue;

import androidx.recyclerview.widget.RecyclerView;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.activity.SpnClearTraceActivity;
import zentetro.norvitix.video.logging.ScreenUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ClearTraceHolder extends RecyclerView.ViewHolder {
    private final Context context;
    private final View rootView;
    /**
     * Factory is exposed under the name Companion, so callers write
     * ClearTraceHolder.Companion.create(context).
     */
    public static final ClearTraceHolder.Factory Companion = new ClearTraceHolder.Factory((DefaultConstructorMarker) null);

    public final Context getContext() {
        return this.context;
    }

    public ClearTraceHolder(Context context, View rootView) {
        super(rootView);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(rootView, "rootView");
        this.context = context;
        this.rootView = rootView;
        // Set once per holder, so every tap starts the activity from the stored context. Starting
        // an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, which is not
        // added here.
        this.rootView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Context holderContext = ClearTraceHolder.this.getContext();
                Intent intent = new Intent(ClearTraceHolder.this.getContext(), SpnClearTraceActivity.class);
                holderContext.startActivity(intent);
            }
        }));
    }

    public static final class Factory {
        public final ClearTraceHolder create(final Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            TextView view = new TextView(context);
            view.setBackgroundResource(R.drawable.menu_context_item);
            // -1 is MATCH_PARENT, so the row spans the parent's width at a fixed 48 dp height.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, ScreenUtils.dpToPx(context, 48.0F)));
            // Only the left side is padded, and the text is centered vertically.
            view.setPadding(ScreenUtils.dpToPx(context, 16.0F), 0, 0, 0);
            view.setTextColor(context.getResources().getColor(R.color.tips_text_color));
            // The size is given in dp, not sp, so it does not follow the user's font scale.
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setText(context.getResources().getText(R.string.clear_historys));
            return new ClearTraceHolder(context, (View) view);
        }

        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}

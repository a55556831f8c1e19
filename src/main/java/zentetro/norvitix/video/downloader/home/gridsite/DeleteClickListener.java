/*
 * Removes a grid cell's item from the adapter's grid when the cell's delete control is clicked,
 * but does nothing while the grid reports an overlay.
 */
package zentetro.norvitix.video.downloader.home.gridsite;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DeleteClickListener extends Lambda implements Function1 {

    final GridSiteAdapter adapter;
    final GridCellHolder holder;

    @Override
    public Object invoke(Object view) {
        // Adapts Kotlin's generic Function1 call to the typed overload; the Unit return carries no
        // result.
        this.invoke((View) view);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        if (!this.adapter.getGridView().getHasOverlay()) {
            (new Function0() {
                @Override
                public Object invoke() {
                    this.invokeWithoutResult();
                    return Unit.INSTANCE;
                }

                public final void invokeWithoutResult() {
                    // The index is read from the holder at click time, and bindHolder installs a
                    // new listener on every bind.
                    DeleteClickListener.this.adapter.getGridView().removeItemAt(DeleteClickListener.this.holder.getIndex(), null);
                }
            }).invoke();
        }

    }

    DeleteClickListener(GridSiteAdapter adapter, GridCellHolder holder) {
        // Arity 1 matches the single-argument invoke.
        super(1);
        this.adapter = adapter;
        this.holder = holder;
    }
}

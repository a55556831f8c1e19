/*
 * Adds gaps between the cells of a RecyclerView driven by a GridLayoutManager: half of spacing
 * goes on each inner side of a cell, the outer edges of the first and last column get none, and
 * each row after the first gets verticalSpacing on top. color is stored, but onDraw only calls the
 * superclass, so no gap is painted.
 */
package zentetro.norvitix.video.downloader.tab.grid;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int verticalSpacing;
    private final int color;

    public GridSpacingDecoration(int spacing, int verticalSpacing, int color) {
        this.spacing = spacing;
        this.verticalSpacing = verticalSpacing;
        this.color = color;
    }

    // Bits of mask select the default value for the matching argument
    public GridSpacingDecoration(int spacing, int verticalSpacing, int color, int mask, DefaultConstructorMarker marker) {
        // The no-argument constructor passes mask 7, so all three bits are set and it ends up with
        // spacing 1, verticalSpacing 1 and color 0.
        this((mask & 1) != 0 ? 1 : spacing,
                (mask & 2) != 0 ? 1 : verticalSpacing,
                (mask & 4) != 0 ? 0 : color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast fails with ClassCastException if the RecyclerView uses another layout manager.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int totalItems = parent.getChildCount();
        int spanCount = layoutManager.getSpanCount();
        // Integer division: spacing 9 gives 4 per side, so two neighbours end up 8 apart; spacing
        // 1 gives 0, so the default instance adds no horizontal gap.
        int halfSpacing = this.spacing / 2;
        int position = parent.getChildAdapterPosition(view);
        // Positions below spanCount form the first row and get no top offset; with spanCount 3,
        // position 0 gets a right half only, 2 a left half only, 1 both.
        if (position < spanCount) {
            if (position % spanCount == 0) {
                outRect.set(0, 0, halfSpacing, 0);
            } else if (position % spanCount == spanCount - 1) {
                outRect.set(halfSpacing, 0, 0, 0);
            } else {
                outRect.set(halfSpacing, 0, halfSpacing, 0);
            }
        } else if (position % spanCount == 0) {
            outRect.set(0, this.verticalSpacing, halfSpacing, 0);
        } else if (position % spanCount == spanCount - 1) {
            outRect.set(halfSpacing, this.verticalSpacing, 0, 0);
        } else {
            outRect.set(halfSpacing, this.verticalSpacing, halfSpacing, 0);
        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    public GridSpacingDecoration() {
        this(0, 0, 0, 7, (DefaultConstructorMarker) null);
    }
}

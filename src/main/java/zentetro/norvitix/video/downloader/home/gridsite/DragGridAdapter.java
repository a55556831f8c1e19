/*
 * Base adapter that a DragGridView drives for item count, binding and drag/drop decisions over
 * view holders of type T. Subclasses supply the abstract data members, and the open hooks default
 * to fixed answers: drag allowed, drop and swipe refused, open on click, zero drag offset. The
 * final methods take the grid's untyped DragViewHolder, cast it unchecked to T and forward it to a
 * hook with a different name, so overriding a hook changes what the matching final call returns or
 * does.
 */
package zentetro.norvitix.video.downloader.home.gridsite;

import android.view.MotionEvent;

import kotlin.jvm.internal.Intrinsics;

public abstract class DragGridAdapter<T extends DragGridView.DragViewHolder> {

    public abstract int indexOf(Object data);

    public abstract int getItemCount();

    public void onStart() {
    }

    /**
     * Every index gets OpenAction unless a subclass overrides this.
     */
    public DragGridView.ClickAction getClickAction(int index) {
        return DragGridView.ClickAction.OpenAction.INSTANCE;
    }

    public int getDragOffset(int index, int dragIndex) {
        return 0;
    }

    public abstract T getItem(int i);

    public void onPageChanged(int pageCount, int currentPage) {
    }

    public abstract void onBindItem(T vh, int i);

    public abstract void onItemMoved(int fromPosition, int toPosition);

    public void onItemMovedTo(T target, int i) {
        Intrinsics.checkNotNullParameter(target, "target");
    }

    public boolean canDragHolder(T holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        return true;
    }

    public boolean canSwipeTarget(T item) {
        Intrinsics.checkNotNullParameter(item, "item");
        return false;
    }

    public boolean canDropOnto(T target, int i) {
        Intrinsics.checkNotNullParameter(target, "target");
        return false;
    }

    public void onItemAttachedTo(T item) {
        Intrinsics.checkNotNullParameter(item, "item");
    }

    public void onItemCleared(T item) {
        Intrinsics.checkNotNullParameter(item, "item");
    }

    public abstract boolean isItemSticky(int i);

    public void onDragStateChanged(DragGridView.DragState dragState) {
        Intrinsics.checkNotNullParameter(dragState, "newState");
    }

    public void onItemMovedHook(T target, int i) {
        Intrinsics.checkNotNullParameter(target, "target");
    }

    /**
     * Answers through canDropOnto, so a drop target is refused unless that hook is overridden to
     * return true.
     */
    public final boolean canMoveItem(DragGridView.DragViewHolder target, int i) {
        Intrinsics.checkNotNullParameter(target, "target");
        return canDropOnto((T) target, i);
    }

    /**
     * Forwards to onItemMovedHook, while dropItem below forwards to onItemMovedTo, so the two
     * calls reach separate hooks.
     */
    public final void moveItemTo(DragGridView.DragViewHolder target, int i) {
        Intrinsics.checkNotNullParameter(target, "target");
        onItemMovedHook((T) target, i);
    }

    public final void dropItem(DragGridView.DragViewHolder target, int i) {
        Intrinsics.checkNotNullParameter(target, "target");
        onItemMovedTo((T) target, i);
    }

    /**
     * Selection is decided by canSwipeTarget, which defaults to false.
     */
    public final boolean canSelectItem(DragGridView.DragViewHolder item) {
        Intrinsics.checkNotNullParameter(item, "item");
        return canSwipeTarget((T) item);
    }

    public final void onItemSelected(DragGridView.DragViewHolder item) {
        Intrinsics.checkNotNullParameter(item, "item");
        onItemCleared((T) item);
    }

    public void onTouchEvent(Object data, MotionEvent event) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(event, "event");
    }

    public final boolean isDraggable(DragGridView.DragViewHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        return canDragHolder((T) holder);
    }

    public final void bindItem(DragGridView.DragViewHolder holder, int i) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        onBindItem((T) holder, i);
    }

    /**
     * Calls onItemAttachedTo, not onItemCleared; onItemCleared is reached only through
     * onItemSelected.
     */
    public final void recycleItem(DragGridView.DragViewHolder item) {
        Intrinsics.checkNotNullParameter(item, "item");
        onItemAttachedTo((T) item);
    }

    public boolean isItemEnabled(int i) {
        return true;
    }
}

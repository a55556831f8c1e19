/*
 * Keeps a GridCellView with the FrequentVisit it shows and turns each drag state of the grid into
 * that cell's delete-icon, stroke, hot-icon and visibility flags. The adapter's bindCell stores
 * the model through setInfo, and each later setState call reads it back via getItemData to decide
 * what to draw. The show-all and add cells are recognised by marker strings in the model URL, not
 * by position.
 */
package zentetro.norvitix.video.downloader.home.gridsite;

import android.view.View;

import zentetro.norvitix.video.dao.gen.FrequentVisit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

/**
 * Holder pairing a GridCellView with its FrequentVisit; info must be set before getInfo or
 * setState is called or the delegate throws.
 */
public final class GridCellHolder extends DragGridView.DragViewHolder {

    private final GridCellView cellView;

    // Not-null delegate backing the "info" property.
    private final ReadWriteProperty<Object, FrequentVisit> infoDelegate;

    /**
     * Single-entry property descriptor handed to the delegate on every get and set; both accessors
     * use entry 0.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(GridCellHolder.class, "info", "getInfo()Lfreevpn/norvitix/video/dao/gen/BookmarkEntity;", 0))};

    public final GridCellView getCellView() {
        return this.cellView;
    }

    @Override
    public DragGridView.DragState getState() {
        return super.getState();
    }

    @Override
    public void setState(DragGridView.DragState value) {
        super.setState(value);
        // The show-all cell never gets a delete icon, and its hot icon shows in every state except
        // idle when isHot is 1.
        if (Intrinsics.areEqual("show_all_grid_item_tag", this.getItemData().getUrl())) {
            this.cellView.setShowDeleteIcon(false);
            this.cellView.setShowStroke(this.getItemData().isWhite());
            if (Intrinsics.areEqual(this.getState(), DragGridView.DragState.IdleState.INSTANCE)) {
                this.cellView.setShowHotIcon(false);
            } else {
                this.cellView.setShowHotIcon(this.getItemData().getIsHot() == 1);
            }
        } else {
            // Ordinary cells show the delete icon only in the idle or selected state and the hot
            // icon only outside both, so e.g. in the normal state a site with isHot 1 shows a hot
            // icon and no delete icon.
            this.cellView.setShowDeleteIcon(Intrinsics.areEqual(this.getState(), DragGridView.DragState.IdleState.INSTANCE) || Intrinsics.areEqual(this.getState(), DragGridView.DragState.SelectedState.INSTANCE));
            this.cellView.setShowStroke(this.getItemData().isWhite());
            if (Intrinsics.areEqual(this.getState(), DragGridView.DragState.IdleState.INSTANCE)) {
                this.cellView.setShowHotIcon(false);
            } else if (Intrinsics.areEqual(this.getState(), DragGridView.DragState.SelectedState.INSTANCE)) {
                this.cellView.setShowHotIcon(false);
            } else {
                this.cellView.setShowHotIcon(this.getItemData().getIsHot() == 1);
            }
        }

        // The add cell has already passed through the ordinary-cell branch above; this block then
        // overrides its stroke to off, and visibility value 4 is View.INVISIBLE, so the hidden add
        // cell still keeps its grid slot.
        if (Intrinsics.areEqual("add_more_grid_item_tag", this.getItemData().getUrl())) {
            this.cellView.setShowStroke(false);
            // The "add" cell stays visible only in the normal state.
            this.cellView.setVisibility(!Intrinsics.areEqual(this.getState(), DragGridView.DragState.NormalState.INSTANCE) ? 4 : 0);
        }

    }

    @Override
    public FrequentVisit getItemData() {
        return (FrequentVisit) this.infoDelegate.getValue(this, delegatedProperties[0]);
    }

    public void setInfo(FrequentVisit site) {
        this.infoDelegate.setValue(this, delegatedProperties[0], site);
    }

    /**
     * The delegate starts unset, so the holder must be bound before its state is changed.
     */
    public GridCellHolder(GridCellView view) {
        super((View) view);
        this.cellView = view;
        this.infoDelegate = Delegates.INSTANCE.notNull();
    }
}

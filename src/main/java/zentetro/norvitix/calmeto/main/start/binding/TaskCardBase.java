/*
 * Holds the action text, background image, description text and task icon of a task card as final
 * fields. A subclass supplies these views to the constructor once, after finding them in the
 * layout.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

abstract public class TaskCardBase extends ViewDataBinding {
    // views
    public final android.widget.TextView action;
    public final android.widget.ImageView background;
    public final android.widget.TextView desc;
    public final android.widget.ImageView taskIcon;

        protected TaskCardBase(Object bindingComponent, View root, int localFieldCount
        , android.widget.TextView action
        , android.widget.ImageView background
        , android.widget.TextView desc
        , android.widget.ImageView taskIcon
    ) {
        // ItemMissionCenterBinding passes 0 here because its layout has no observable fields.
        super(bindingComponent, root, localFieldCount);
        this.action = action;
        this.background = background;
        this.desc = desc;
        this.taskIcon = taskIcon;
    }
}

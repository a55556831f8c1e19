/*
 * Holds an icon, a trailing more image and a name text for a row layout. A subclass finds the
 * three views and passes them once to the constructor, after which they are read through the final
 * fields.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

abstract public class IconNameActionBase extends ViewDataBinding {
    // views
    public final android.widget.ImageView icon;
    public final android.widget.ImageView more;
    public final android.widget.TextView name;

        protected IconNameActionBase(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageView icon
        , android.widget.ImageView more
        , android.widget.TextView name
    ) {
        // Subclasses pass 0 here when the layout has no observable fields.
        super(bindingComponent, root, localFieldCount);
        this.icon = icon;
        this.more = more;
        this.name = name;
    }
}

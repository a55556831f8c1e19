/*
 * Keeps an image and a name text as final fields, filled once by a subclass constructor from the
 * inflated layout.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

abstract public class ImageNameBase extends ViewDataBinding {
    // views
    public final android.widget.ImageView img;
    public final android.widget.TextView name;

        protected ImageNameBase(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageView img
        , android.widget.TextView name
    ) {
        // localFieldCount is forwarded unchanged to ViewDataBinding.
        super(bindingComponent, root, localFieldCount);
        this.img = img;
        this.name = name;
    }
}

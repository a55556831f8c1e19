/*
 * A FrameLayout subclass that adds no behaviour and exposes only the two constructors used for
 * creation from code and from XML inflation.
 */
package zentetro.norvitix.video.downloader.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RootViewFrameLayout extends FrameLayout {

    public RootViewFrameLayout(Context context) {
        super(context);
    }

    public RootViewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

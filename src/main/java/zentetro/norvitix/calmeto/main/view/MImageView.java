/*
 * An image view that behaves like the AppCompat one but logs through AppLogger whenever an
 * animation is set or cleared and when the view is detached from its window. Each entry includes
 * the instance's string form, so one view can be traced across these events.
 */
package zentetro.norvitix.calmeto.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;

import com.common.unit.AppLogger;

public class MImageView extends AppCompatImageView {
    public MImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAnimation(Animation animation) {
        super.setAnimation(animation);
        AppLogger.i("200723a-MImageView-setAnimation-this->" + this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLogger.i("200723a-MImageView-onDetachedFromWindow-this->" + this);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        AppLogger.i("200723a-MImageView-clearAnimation-this->" + this);
    }
}

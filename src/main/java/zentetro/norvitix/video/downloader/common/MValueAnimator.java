/*
 * A ValueAnimator whose cancel first sets abandon and clears its Animator listeners, so update
 * callbacks that check abandon can ignore any frame delivered afterwards.
 */
package zentetro.norvitix.video.downloader.common;

import android.animation.ValueAnimator;

public class MValueAnimator extends ValueAnimator {

    public boolean abandon = false;

    public static MValueAnimator ofMFloat(float... values) {
        MValueAnimator anim = new MValueAnimator();
        anim.setFloatValues(values);
        return anim;
    }

    @Override
    public void cancel() {
        abandon = true;
        if(null != getListeners()){
            getListeners().clear();
        }
        super.cancel();
    }
}

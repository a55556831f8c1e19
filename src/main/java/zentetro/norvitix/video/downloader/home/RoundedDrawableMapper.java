/*
 * A drawable transformation used by IconLoader. It wraps each loaded bitmap in a
 * RoundedBitmapDrawable with 6 dp corners, converted to pixels with the owning view's context so
 * the radius follows screen density.
 */
package zentetro.norvitix.video.downloader.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import zentetro.norvitix.video.downloader.ui.RoundedBitmapDrawable;
import zentetro.norvitix.video.logging.ScreenUtils;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class RoundedDrawableMapper extends Lambda implements Function1 {
    final IconLoader loader;

    RoundedDrawableMapper(IconLoader loader) {
        super(1);
        this.loader = loader;
    }

    @Override
    public Object invoke(Object bitmap) {
        return toRoundedDrawable((Bitmap) bitmap);
    }

    public final Drawable toRoundedDrawable(Bitmap bitmap) {
        // The context is reached through loader.owner, the LoadingBreatheView whose icon is being
        // filled.
        Context context = this.loader.owner.getContext();
        Resources resources = context.getResources();
        RoundedBitmapDrawable roundedDrawable = new RoundedBitmapDrawable(resources, bitmap);
        roundedDrawable.setCornerRadius(ScreenUtils.dpToPx(this.loader.owner.getContext(), 6f));
        return roundedDrawable;
    }
}

/*
 * Loads a resolved logo url into the owner view's icon, rounding its corners through
 * RoundedDrawableMapper; it runs as the map step after LogoUrlResolver in
 * LoadingBreatheView.setIcon.
 */
package zentetro.norvitix.video.downloader.home;

import com.sysatro.image.ImageLoader;

import zentetro.norvitix.video.downloader.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IconLoader extends Lambda implements Function1 {
    final LoadingBreatheView owner;

    IconLoader(LoadingBreatheView loadingBreatheView) {
        super(1);
        this.owner = loadingBreatheView;
    }

    @Override
    public Object invoke(Object url) {
        return loadIcon((String) url);
    }

    public final int loadIcon(String url) {
        // A null or empty url, which LogoUrlResolver returns when no grid site matches, loads a
        // null source with the default drawable set as the error image.
        if (!(url == null || url.length() == 0)) {
            return ImageLoader.INSTANCE.load(url)
                    .placeholder(R.drawable.abc_load_default)
                    .setDrawableTransformation(new RoundedDrawableMapper(this))
                    .loadInto(LoadingBreatheView.getIcon(this.owner));
        }
        return ImageLoader.INSTANCE.load(null)
                .error(R.drawable.abc_load_default)
                .loadInto(LoadingBreatheView.getIcon(this.owner));
    }
}

/*
 * Function object that turns a path string into a logo bitmap by calling
 * HistoryRepository.instance.findLogo with false as its second argument; a null or empty path
 * returns null without any lookup.
 */
package zentetro.norvitix.video.downloader.tab.grid;

import android.graphics.Bitmap;

import zentetro.norvitix.video.downloader.history.HistoryRepository;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class PathBitmapLoader extends Lambda<Bitmap> implements Function1<String, Bitmap> {
  public static final PathBitmapLoader INSTANCE = new PathBitmapLoader();

  @Override
  public final Bitmap invoke(String path) {
    Bitmap bitmap = null;
    if (path != null) {
      String nonEmptyPath;
      if (path.length() <= 0) {
        nonEmptyPath = null;
      } else {
        nonEmptyPath = path;
      }

      if (nonEmptyPath != null) {
        bitmap = HistoryRepository.instance.findLogo(nonEmptyPath, false);
      }
    }

    return bitmap;
  }

  PathBitmapLoader() {
    // Arity 1 for the Kotlin Lambda base, matching the single String parameter.
    super(1);
  }
}

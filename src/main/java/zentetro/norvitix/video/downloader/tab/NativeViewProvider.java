/*
 * Declares a single hook that rebuilds a TabView from a saved state Bundle.
 */
package zentetro.norvitix.video.downloader.tab;

import android.os.Bundle;

public interface NativeViewProvider {
    TabView restore(Bundle state);
}

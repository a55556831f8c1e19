/*
 * Empty subclass of the AndroidX FileProvider that inherits all of its content-provider behaviour
 * unchanged.
 */
package zentetro.norvitix.calmeto.main.start;

import androidx.core.content.FileProvider;

public class AppFileProvider extends FileProvider {
}

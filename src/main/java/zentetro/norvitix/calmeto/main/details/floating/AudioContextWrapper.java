package zentetro.norvitix.calmeto.main.details.floating;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context wrapper that sends only audio service lookups to the application context.
 */
public class AudioContextWrapper extends ContextWrapper {

    AudioContextWrapper(Context base) {
        super(base);
    }

    public static android.content.ContextWrapper wrapContext(Context context) {
        return new AudioContextWrapper(context);
    }


    @Override
    public Object getSystemService(String name) {
        // The audio service is taken from the application context instead of the wrapped one
        if ("audio".equals(name)) {
            return getApplicationContext().getSystemService(name);
        } else {
            return super.getSystemService(name);
        }
    }
}

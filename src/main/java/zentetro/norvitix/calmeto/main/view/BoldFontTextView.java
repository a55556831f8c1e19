/*
 * A text view that renders with a bold font loaded from the app assets. The typeface is created
 * once and cached in a static field that every instance shares. If loading throws, null is
 * returned and setTypeface falls back to the default typeface.
 */
package zentetro.norvitix.calmeto.main.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BoldFontTextView extends AppCompatTextView {
    private static Typeface typeface;

    public static Typeface loadTypeface(Context context) {
        try {
            // A failed load leaves the cache null, so the next call tries to load the font again.
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(),
                        "fonts/d_din_bold.otf");
            }
        } catch (Exception e) {
            return null;
        }
        return typeface;
    }

    public BoldFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    private void applyTypeface() {
        setTypeface(loadTypeface(getContext()));
    }
}

/*
 * FrameLayout created from XML attributes that passes its context to checkContext as the last step
 * of construction.
 */
package zentetro.norvitix.calmeto.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class VpnSettingFl extends FrameLayout {
  public VpnSettingFl(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    checkContext(context);
  }
  
  public final void checkContext(Context paramContext) {
  }
}

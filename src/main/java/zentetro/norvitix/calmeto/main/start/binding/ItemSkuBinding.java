/*
 * Abstract binding holding final references to the seven views of a priced item row; a subclass
 * finds them and the constructor stores each after setting up ViewDataBinding.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ItemSkuBinding extends ViewDataBinding {
  public final ImageView icon;

  public final TextView nameText;

  public final ImageView offIndicator;

  public final LinearLayout offInfo;

  public final TextView offTip;

  public final TextView offValue;

  public final TextView priceText;

  /**
   * Six of the seven view arguments are TextViews or ImageViews, so a swapped argument still
   * compiles; the subclass call must follow this order.
   */
  protected ItemSkuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, TextView nameText, ImageView offIndicator, LinearLayout offInfo,
      TextView offTip, TextView offValue, TextView priceText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.nameText = nameText;
    this.offIndicator = offIndicator;
    this.offInfo = offInfo;
    this.offTip = offTip;
    this.offValue = offValue;
    this.priceText = priceText;
  }
}

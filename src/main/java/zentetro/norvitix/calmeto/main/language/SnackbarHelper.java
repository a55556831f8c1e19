/*
 * Shows a snackbar whose content is an inflated layout supplied by the caller. The standard
 * background is made transparent and the standard text is hidden. Message text, action text and a
 * click listener are set on the views found by tvId and actionId, and that layout is placed 56dp
 * above the bottom. The shown snackbar is returned so the caller can dismiss it.
 */
package zentetro.norvitix.calmeto.main.language;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.android.lib.strongswan.R;

import com.common.unit.util.DensityUtils;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {

  public static Snackbar showSnackbar(View view, Context context, int resId,
      int tvId, String content, int actionId, String action,
      View.OnClickListener listener) {
    final Snackbar snackbar = Snackbar
        .make(view, "", Snackbar.LENGTH_LONG);
    Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
    snackBarView.setBackgroundColor(Color.TRANSPARENT);
    // INVISIBLE, unlike GONE, keeps the standard text view's space in the layout.
    TextView textView = snackBarView.findViewById(R.id.snackbar_text);
    textView.setVisibility(View.INVISIBLE);
    View customView = LayoutInflater.from(context).inflate(resId, null);
    // tvId and actionId must exist in the resId layout, or the setText calls below throw
    // NullPointerException.
    TextView message = customView.findViewById(tvId);
    TextView messageAction = customView.findViewById(actionId);
    message.setText(content);
    messageAction.setText(action);
    messageAction.setOnClickListener(listener);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    params.bottomMargin = DensityUtils.dpToPx(context, 56.0F);
    // Index 0 puts the custom view ahead of the snackbar's existing children.
    snackBarView.addView(customView, 0, params);
    // This replaces the LENGTH_LONG set at creation with 3000 ms.
    snackbar.setDuration(3000);
    snackbar.show();
    return snackbar;
  }

}

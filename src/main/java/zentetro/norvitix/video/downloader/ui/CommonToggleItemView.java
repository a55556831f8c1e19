/*
 * A settings row that inflates a layout holding a label, an optional description, a toggle image
 * and a divider line, and takes its label and description from the SettingItemView styleable
 * attributes when built from XML. The toggle's on/off state lives only in the toggle ImageView's
 * selected flag, so setToggleState and getToggleState share that view state and no field caches
 * it. The constructor inflates first, then fills the texts, then applies the first entry of each
 * ThemeColors array. Every setter looks up its child view by id on each call, so none of them
 * works before inflation.
 */
package zentetro.norvitix.video.downloader.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.logging.ThemeColors;

import kotlin.jvm.internal.Intrinsics;

public final class CommonToggleItemView extends RelativeLayout {

    /**
     * A null or empty desc hides the description view with GONE, so it takes no space; any other
     * text shows the view and sets the text.
     */
    public final void setDesc(String desc) {
        if (!TextUtils.isEmpty(desc)) {
            TextView common_toggle_desc_tv = (TextView) findViewById(R.id.common_toggle_desc_tv);
            Intrinsics.checkExpressionValueIsNotNull(common_toggle_desc_tv, "common_toggle_desc_tv");
            common_toggle_desc_tv.setVisibility(View.VISIBLE);
            TextView common_toggle_desc_tv2 = (TextView) findViewById(R.id.common_toggle_desc_tv);
            Intrinsics.checkExpressionValueIsNotNull(common_toggle_desc_tv2, "common_toggle_desc_tv");
            common_toggle_desc_tv2.setText(desc);
            return;
        }
        TextView common_toggle_desc_tv3 = (TextView) findViewById(R.id.common_toggle_desc_tv);
        Intrinsics.checkExpressionValueIsNotNull(common_toggle_desc_tv3, "common_toggle_desc_tv");
        common_toggle_desc_tv3.setVisibility(View.GONE);
    }

    /**
     * The selected flag is the only place the state is stored, and it picks which state of the
     * image set in applyDefaultStyle is drawn.
     */
    public final void setToggleState(boolean selected) {
        ImageView common_toggle_toggle_iv = (ImageView) findViewById(R.id.common_toggle_toggle_iv);
        Intrinsics.checkExpressionValueIsNotNull(common_toggle_toggle_iv, "common_toggle_toggle_iv");
        common_toggle_toggle_iv.setSelected(selected);
    }

    /**
     * Reads back the selected flag that setToggleState writes.
     */
    public final boolean getToggleState() {
        ImageView common_toggle_toggle_iv = (ImageView) findViewById(R.id.common_toggle_toggle_iv);
        Intrinsics.checkExpressionValueIsNotNull(common_toggle_toggle_iv, "common_toggle_toggle_iv");
        return common_toggle_toggle_iv.isSelected();
    }

    public final void setLaber(String label) {
        TextView common_toggle_laber_tv = (TextView) findViewById(R.id.common_toggle_laber_tv);
        Intrinsics.checkExpressionValueIsNotNull(common_toggle_laber_tv, "common_toggle_laber_tv");
        common_toggle_laber_tv.setText(label);
    }

    /** Shows the on/off switch of the row. */
    public final void showToggle() {
        findViewById(R.id.common_toggle_toggle_iv).setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the line's space, so the row keeps its height.
     */
    public final void hideLine() {
        View common_toggle_line = findViewById(R.id.common_toggle_line);
        Intrinsics.checkExpressionValueIsNotNull(common_toggle_line, "common_toggle_line");
        common_toggle_line.setVisibility(View.INVISIBLE);
    }

    public CommonToggleItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Both checks throw on null, so this view can only be built with an AttributeSet, as when
        // inflated from XML.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attributeSet, "attrs");
        // Inflation must come first because setLaber, setDesc and applyDefaultStyle all look up
        // children of this layout by id.
        View.inflate(context, R.layout.common_toggle_item_view, this);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SettingItemView);
        // attribute 1 holds the label, attribute 0 the description
        String label = typedArray.getString(R.styleable.SettingItemView_settingLabel);
        String desc = typedArray.getString(R.styleable.SettingItemView_settingDesc);
        // The TypedArray is recycled once both strings are read and must not be used after this.
        typedArray.recycle();
        setLaber(label);
        // A missing settingDesc attribute gives null, which setDesc treats as empty and so hides
        // the description.
        setDesc(desc);
        applyDefaultStyle();
    }

    /**
     * Label, description and line colors all come from index 0 of their ThemeColors arrays, and
     * the toggle image is reset to the same drawable on each call.
     */
    public final void applyDefaultStyle() {
        ((TextView) findViewById(R.id.common_toggle_laber_tv)).setTextColor(ThemeColors.titleTextColors[0]);
        ((TextView) findViewById(R.id.common_toggle_desc_tv)).setTextColor(ThemeColors.descTextColors[0]);
        findViewById(R.id.common_toggle_line).setBackgroundColor(ThemeColors.lineColors[0]);
        ((ImageView) findViewById(R.id.common_toggle_toggle_iv)).setImageResource(R.drawable.common_toggle_selector_day_new);
    }
}

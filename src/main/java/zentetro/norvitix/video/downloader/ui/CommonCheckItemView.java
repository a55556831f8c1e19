/*
 * Settings row with a label, an optional value line and a check image, inflated from
 * common_check_item_view into this FrameLayout. The check state is kept nowhere but in the
 * selected flag of the check image, read and written through findViewById on each call. Every
 * setter looks up views from the inflated layout, so init must have run first, which both
 * constructors do.
 */
package zentetro.norvitix.video.downloader.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import zentetro.norvitix.video.downloader.R;

public final class CommonCheckItemView extends FrameLayout {
    public final boolean getCheckState() {
        View checkIv = findViewById(R.id.common_check_check_iv);
        return checkIv.isSelected();
    }

    public final void setCheckState(boolean checked) {
        View checkIv = findViewById(R.id.common_check_check_iv);
        checkIv.setSelected(checked);
    }

    public CommonCheckItemView(Context context) {
        super(context);
        // This constructor sets no label or value, so the value view keeps whatever visibility the
        // layout gives it.
        this.init();
    }

    public CommonCheckItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indices 1 and 3 are positions within R.styleable.SettingItemView, read as
        // label and value.
        TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        String laber = array.getString(R.styleable.SettingItemView_settingLabel);
        String value = array.getString(R.styleable.SettingItemView_settingValue);
        // The strings are read before recycle and kept afterwards; init runs next so setLaber and
        // setValue find their views.
        array.recycle();
        this.init();
        this.setLaber(laber);
        this.setValue(value);
    }

    private void init() {
        inflate(this.getContext(), R.layout.common_check_item_view, this);
    }

    public final void applyDayTheme() {
        // Switches the background and the check image to their day-style selector drawables; the
        // selected state is left as it was.
        this.setBackgroundResource(R.drawable.common_bg_selector_day);
        ((ImageView) this.findViewById(R.id.common_check_check_iv)).setImageResource(R.drawable.common_check_selector_day_new);
    }

    public final void setLaber(String laber) {
        TextView laberTv = this.findViewById(R.id.common_check_laber_tv);
        laberTv.setText(laber);
    }

    public final void setValue(String value) {
        CharSequence valueChar = value;
        // Null or empty hides the value view with GONE, so the row takes no space for it;
        // otherwise it is shown with the text.
        if (TextUtils.isEmpty(valueChar)) {
            TextView valueTv = findViewById(R.id.common_check_value_tv);
            valueTv.setVisibility(View.GONE);
        } else {
            TextView valueTv = findViewById(R.id.common_check_value_tv);
            valueTv.setVisibility(View.VISIBLE);
            valueTv = findViewById(R.id.common_check_value_tv);
            valueTv.setText(valueChar);
        }
    }

    public final void setCheckVisibility(int visibility) {
        ImageView checkIv = findViewById(R.id.common_check_check_iv);
        checkIv.setVisibility(visibility);
    }
}

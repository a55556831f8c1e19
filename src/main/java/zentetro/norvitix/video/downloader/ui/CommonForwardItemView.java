/*
 * Settings row with a label, a value text, an alternative highlight text and a forward arrow,
 * inflated from common_forward_item_view. The value string is kept in rawValue and passed with the
 * value TextView to CertUtils.fitText, once through a post from setRawValue and again on every
 * configuration change. setHighlight shows either the highlight view or, when rawValue is
 * non-empty, the value view. The constructor reads label and value from SettingItemView
 * attributes, hides the highlight and applies the index-0 colours from ThemeColors.
 */
package zentetro.norvitix.video.downloader.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import zentetro.norvitix.video.logging.CertUtils;
import zentetro.norvitix.video.logging.ThemeColors;
import zentetro.norvitix.video.downloader.R;

public final class CommonForwardItemView extends FrameLayout {
    private String rawValue;

    public final String getRawValue() {
        return this.rawValue;
    }

    public final void setRawValue(String value) {
        // TextUtils.equals treats two nulls as equal, so a repeated value, including null on a
        // fresh view, changes nothing and triggers no new fit.
        if (!TextUtils.equals(value, this.rawValue)) {
            this.rawValue = value;
            if (TextUtils.isEmpty(value)) {
                TextView valueTv = (TextView) this.findViewById(R.id.common_forward_value_tv);
                valueTv.setVisibility(View.GONE);
            } else {
                TextView valueTv = (TextView) this.findViewById(R.id.common_forward_value_tv);
                // INVISIBLE keeps the view's space while it is hidden; nothing in this method
                // makes it VISIBLE again, while setHighlight with an empty highlight does.
                valueTv.setVisibility(View.INVISIBLE);
                valueTv = (TextView) this.findViewById(R.id.common_forward_value_tv);
                valueTv.setText(this.rawValue);
                // The fit is queued with post so it runs on a later main-thread turn, after the
                // current call has finished; it rereads rawValue then, so the latest value is the
                // one fitted.
                this.post(new Runnable() {
                    @Override
                    public final void run() {
                        CertUtils.fitText((TextView) CommonForwardItemView.this.findViewById(R.id.common_forward_value_tv), CommonForwardItemView.this.getRawValue());
                    }
                });
            }
        }

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any exception from the refit is printed and ignored, so a configuration change does not
        // fail because of this row.
        try {
            if (!TextUtils.isEmpty(this.rawValue)) {
                CertUtils.fitText((TextView) this.findViewById(R.id.common_forward_value_tv), this.rawValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void setLaber(String laber) {
        TextView laberTv = (TextView) this.findViewById(R.id.common_forward_laber_tv);
        laberTv.setText(laber);
    }

    public final void setHighlight(String highlight) {
        CharSequence highlightText = highlight;
        // A non-empty highlight replaces the value text. An empty one hides the highlight and
        // makes the value view VISIBLE when there is a value.
        if (!TextUtils.isEmpty(highlightText)) {
            TextView textView = (TextView) this.findViewById(R.id.common_forward_value_tv);
            textView.setVisibility(View.GONE);
            textView = (TextView) this.findViewById(R.id.common_forward_highlight_tv);
            textView.setVisibility(View.VISIBLE);
            textView = (TextView) this.findViewById(R.id.common_forward_highlight_tv);
            textView.setText(highlightText);
        } else {
            TextView textView = (TextView) this.findViewById(R.id.common_forward_value_tv);
            // The value view returns only if there is a raw value; with none it stays GONE.
            textView.setVisibility(TextUtils.isEmpty(this.rawValue) ? View.GONE : View.VISIBLE);
            textView = (TextView) this.findViewById(R.id.common_forward_highlight_tv);
            textView.setVisibility(View.GONE);
        }

    }

    public final void setForwardVisibility(int visibility) {
        ImageView arrowIv = (ImageView) this.findViewById(R.id.common_forward_arrow_iv);
        arrowIv.setVisibility(visibility);
    }

    public final void hideLine() {
        View line = findViewById(R.id.common_forward_line);
        line.setVisibility(View.GONE);
    }

    /**
     * Every colour comes from index 0 of its ThemeColors array, and the highlight and arrow get
     * their day drawables.
     */
    public void applyDefaultStyle() {
        ((TextView) this.findViewById(R.id.common_forward_laber_tv)).setTextColor(ThemeColors.labelTextColors[0]);
        ((TextView) this.findViewById(R.id.common_forward_value_tv)).setTextColor(ThemeColors.valueTextColors[0]);
        ((TextView) this.findViewById(R.id.common_forward_highlight_tv)).setTextColor(ThemeColors.highlightTextColors[0]);
        this.findViewById(R.id.common_forward_line).setBackgroundColor(ThemeColors.lineColors[0]);
        ((TextView) this.findViewById(R.id.common_forward_highlight_tv)).setBackgroundResource(R.drawable.common_item_highlight_bg_day);
        ((ImageView) this.findViewById(R.id.common_forward_arrow_iv)).setImageResource(R.drawable.abc_common_next_d);
    }

    public CommonForwardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated first, because every setter below finds its views in this layout.
        inflate(this.getContext(), R.layout.common_forward_item_view, this);
        TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        String laber = array.getString(R.styleable.SettingItemView_settingLabel);
        String value = array.getString(R.styleable.SettingItemView_settingValue);
        array.recycle();
        this.setLaber(laber);
        this.setRawValue(value);
        TextView highlightTv = (TextView) this.findViewById(R.id.common_forward_highlight_tv);
        highlightTv.setVisibility(View.GONE);
        this.applyDefaultStyle();
    }
}

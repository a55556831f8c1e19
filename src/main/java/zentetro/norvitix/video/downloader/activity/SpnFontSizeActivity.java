/*
 * Lets the user pick a text size on a ten-step SeekBar and previews it live. onCreate reads the
 * stored size from BrowserSettings.instance and turns it into a step, a percent label and a
 * preview size, then attaches a listener. While the user drags, onProgressChanged updates only the
 * label, the default tag and the preview. onStopTrackingTouch writes 90 + step * 10 back to
 * BrowserSettings. Between touch start and stop the thumb shows a pressed image.
 */
package zentetro.norvitix.video.downloader.activity;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;
import android.util.TypedValue;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.TxActivity;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.ui.TitleLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SpnFontSizeActivity extends TxActivity {
    /**
     * Companion holds no members and is built in the static block.
     */
    public static final Companion Companion;
    /**
     * Stored size for step 0; step n stores 90 + n * 10, so the steps cover stored sizes 90 to
     * 180.
     */
    private static final int fontSizeOffset;
    /**
     * Highest SeekBar step, which gives ten steps, 0 to 9.
     */
    private static final int fontSizeMax;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Only delegates to the private constructor; the marker argument is unused and the static
         * block passes null.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Static accessor the listener uses to read the base offset of 90.
     */
    public static final int getFontSizeOffset() {
        return fontSizeOffset;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting_font_size);
        ((TitleLayout) findViewById(R.id.title_bar)).setTitle(getResources().getString(R.string.setting_font));
        // Closes the screen when the title bar's back button is tapped.
        final class BackAction extends Lambda implements Function0 {
            BackAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                close();
                return Unit.INSTANCE;
            }

            public final void close() {
                SpnFontSizeActivity.this.finish();
            }
        }
        BackAction backAction = new BackAction();
        ((TitleLayout) findViewById(R.id.title_bar)).setBackClickListener(backAction);
        ((TextView) findViewById(R.id.font_demo_text_tv)).setTextSize(TypedValue.COMPLEX_UNIT_SP, (((float) BrowserSettings.instance.getTextSizeFloat()) / 10.0f) + ((float) 4));
        SeekBar seekBar = (SeekBar) findViewById(R.id.font_adjust_seekbar);
        Intrinsics.checkNotNullExpressionValue(seekBar, "font_adjust_seekbar");
        // Max must stay equal to fontSizeMax so the top step saves 90 + 9 * 10 = 180.
        seekBar.setMax(fontSizeMax);
        seekBar = (SeekBar) findViewById(R.id.font_adjust_seekbar);
        Intrinsics.checkNotNullExpressionValue(seekBar, "font_adjust_seekbar");
        // Integer division drops any remainder, so stored 130 and stored 135 both give step 4. The
        // listener is attached only further down, so this call neither runs onProgressChanged nor
        // saves anything.
        seekBar.setProgress((BrowserSettings.instance.getTextSizeFloat() - fontSizeOffset) / 10);
        seekBar = (SeekBar) findViewById(R.id.font_adjust_seekbar);
        Intrinsics.checkNotNullExpressionValue(seekBar, "font_adjust_seekbar");
        // Resting thumb; onStartTrackingTouch swaps in the pressed image and onStopTrackingTouch
        // puts this one back.
        seekBar.setThumb(getDrawable(R.drawable.abc_slider_d));
        // The label is the stored size minus 80: 100 shows "20%" and 180 shows "100%". This
        // matches (progress + 1) * 10 in the listener for the same step.
        String label = String.valueOf(BrowserSettings.instance.getTextSizeFloat() - fontSizeOffset + 10) + "%";
        TextView textView = (TextView) findViewById(R.id.font_setting_seek_bar_value);
        Intrinsics.checkNotNullExpressionValue(textView, "font_setting_seek_bar_value");
        textView.setText(label);
        // Stored 100 (progress 1) is the step labelled as default. The listener tests the same
        // step with progress + 1 == 2.
        if (BrowserSettings.instance.getTextSizeFloat() - fontSizeOffset + 10 == 20) {
            ((TextView) findViewById(R.id.font_default_laber_tv)).setText(R.string.setting_font_size_default);
        } else {
            ((TextView) findViewById(R.id.font_default_laber_tv)).setText(R.string.setting_font_size);
        }
        ((SeekBar) findViewById(R.id.font_adjust_seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                // For step progress the label is (progress + 1) * 10, so progress = 1 gives "20%". The preview below is
                // offset / 10 + progress + 4 in sp (unit 2), so progress = 1 gives 14 sp, the same as stored 100
                // / 10 + 4 at start. Nothing is saved here.
                String label = String.valueOf((progress + 1) * 10) + "%";
                TextView textView = (TextView) SpnFontSizeActivity.this.findViewById(R.id.font_setting_seek_bar_value);
                Intrinsics.checkNotNullExpressionValue(textView, "font_setting_seek_bar_value");
                textView.setText(label);
                if (progress + 1 == 2) {
                    ((TextView) SpnFontSizeActivity.this.findViewById(R.id.font_default_laber_tv)).setText(R.string.setting_font_size_default);
                } else {
                    ((TextView) SpnFontSizeActivity.this.findViewById(R.id.font_default_laber_tv)).setText(R.string.setting_font_size);
                }
                ((TextView) SpnFontSizeActivity.this.findViewById(R.id.font_demo_text_tv)).setTextSize(TypedValue.COMPLEX_UNIT_SP, ((float) (SpnFontSizeActivity.getFontSizeOffset() / 10)) + (((float) progress) + ((float) 4)));
            }

            // Only the thumb image changes here; label, preview and setting are left to the other
            // two callbacks.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                SeekBar seekBar2 = (SeekBar) SpnFontSizeActivity.this.findViewById(R.id.font_adjust_seekbar);
                Intrinsics.checkNotNullExpressionValue(seekBar2, "font_adjust_seekbar");
                seekBar2.setThumb(SpnFontSizeActivity.this.getDrawable(R.drawable.abc_slider_press_d));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Runs on release, so a drag writes the setting once, not once for every step
                // passed.
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                seekBar = (SeekBar) SpnFontSizeActivity.this.findViewById(R.id.font_adjust_seekbar);
                Intrinsics.checkNotNullExpressionValue(seekBar, "font_adjust_seekbar");
                seekBar.setThumb(SpnFontSizeActivity.this.getDrawable(R.drawable.abc_slider_d));
                // Stores the chosen size: each step adds 10 to the base offset.
                BrowserSettings browserSettings = BrowserSettings.instance;
                int offset = SpnFontSizeActivity.getFontSizeOffset();
                seekBar = (SeekBar) SpnFontSizeActivity.this.findViewById(R.id.font_adjust_seekbar);
                Intrinsics.checkNotNullExpressionValue(seekBar, "font_adjust_seekbar");
                // Step 4 stores 90 + 40 = 130, which onCreate later turns back into step (130 -
                // 90) / 10 = 4 and a 17 sp preview, matching the 9 + 4 + 4 sp shown while
                // dragging.
                browserSettings.setTextSizeFloat(offset + (seekBar.getProgress() * 10));
            }
        });
    }

    /**
     * Asks the SeekBar to lay itself out again each time the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((SeekBar) findViewById(R.id.font_adjust_seekbar)).requestLayout();
    }

    static {
        Companion = new Companion(null);
        // Base and max together fix the stored range at 90 to 180; changing the base shifts which
        // step every saved value maps to.
        fontSizeOffset = 90;
        fontSizeMax = 9;
    }
}

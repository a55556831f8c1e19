/*
 * Shrinks a TextView's font size until one string, measured with the view's own Paint, fits a
 * width given in dp.
 */
package zentetro.norvitix.calmeto.main.language;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.common.unit.util.DensityUtils;

import us.zaltemex.common.app.AppContextHolder;

public class TextFitUtil {
    /***
     * 缩减字体大小
     * @param maxWidth dp
     */
    public static void shrinkTextToFit(TextView textView, String text, int maxWidth){
        if (textView == null||TextUtils.isEmpty(text)){return;}
        Context context = AppContextHolder.getContext();
        // maxWidth is converted from dp using the app context's density, because measureText
        // returns pixels.
        float width = DensityUtils.dpToPx(context, maxWidth);
        Paint paint = textView.getPaint();
        if (paint == null) {return;}
        float textWidth = paint.measureText(text);
        if (textWidth > width) {
            // 如果某一字体大小依然无法适应TextView的宽度，则循环减小
            for (int i = 30; i > 0; i--) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i);
                Paint paints = textView.getPaint();
                textWidth = paints.measureText(text);
                if (textWidth <= width) break;
            }
        }
        textView.invalidate();
    }

}

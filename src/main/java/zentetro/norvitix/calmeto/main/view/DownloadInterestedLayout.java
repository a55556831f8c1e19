/*
 * Lays out clickable title chips in centered rows and wraps to a new row when the next chip would
 * not fit, up to maxRows rows. Each setData call starts placing chips in a new row and continues
 * counting from the shared currentRowCount, so rows build up across calls until the limit is
 * reached. When enabled, chip text colors and backgrounds cycle by each title's index in the list.
 * Taps are forwarded with that index and title. An optional report listener is told about titles
 * placed while fewer than three rows are in use, and about those that fit on the third row.
 */
package zentetro.norvitix.calmeto.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.common.unit.util.DensityUtils;

import zentetro.norvitix.video.downloader.R;

import java.util.List;
import java.util.Random;

public class DownloadInterestedLayout extends LinearLayout {
    /**
     * This counts the rows created so far, starting at 1; it is never reset, so later setData
     * calls keep counting from it.
     */
    protected int currentRowCount = 1;
    private OnItemTitleClickListener itemTitleClickListener;
    private OnReportListener reportListener;

    /**
     * The screen width minus 16 dp, fixed at construction; the row and chip widths derive from it
     * rather than from the view's measured width.
     */
    private final int contentWidth;
    private int rowWidth;
    protected int maxRows;
    private boolean background;
    private boolean coloredText;
    private float textSize;

    private int lastBackground;
    private int currentBackground;
    private Random random = new Random();

    public DownloadInterestedLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        contentWidth = context.getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(getContext(), 16);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                zentetro.norvitix.calmeto.main.start.R.styleable.DownloadInterestedLayout);
        background = typedArray.getBoolean(0, false);
        coloredText = typedArray.getBoolean(1, false);
        // This is read as an integer and applied in sp by createItemView.
        textSize = typedArray.getInt(2, 0);
        // Defaults to three rows.
        maxRows = typedArray.getInt(3, 3);

        LinearLayout linearLayout = this;
        linearLayout.setOrientation(VERTICAL);
    }

    public void setData(List<String> titleList) {
        // Returns without adding a row when the list is empty or the row count has already reached
        // maxRows.
        if (titleList.isEmpty() || currentRowCount >= maxRows) {
            return;
        }

        LinearLayout rowLayout = getLinearLayout();
        for (int index = 0; index < titleList.size(); index++) {
            String title = titleList.get(index);

            // The used width is recomputed for every title from the current row's chips, counting
            // their margins plus their measured widths.
            int rowCount = rowLayout.getChildCount();
            int usedWidth = 0;
            for (int i = 0; i < rowCount; i++) {
                TextView item = (TextView) rowLayout.getChildAt(i);
                LinearLayout.LayoutParams params = (LayoutParams) item.getLayoutParams();
                usedWidth += params.leftMargin + params.rightMargin;
                item.measure(getMeasuredWidth(), getMeasuredHeight());
                usedWidth += item.getMeasuredWidth();
            }

            TextView itemTv = createItemView(index);
            final int position = index;
            itemTv.setOnClickListener(v -> onItemClicked(position, title, v));
            itemTv.setText(title);
            itemTv.measure(getMeasuredWidth(), getMeasuredHeight());
            // For example, a measured width of 150 with 21 px of padding on each side gives a
            // textWidth of 192 for the fit test.
            int textWidth = itemTv.getMeasuredWidth() + itemTv.getPaddingLeft() + itemTv.getPaddingRight();

            if (reportListener != null) {
                // Titles are reported while fewer than three rows exist; on the third row only
                // titles that fit the current row are reported, and beyond three rows none are.
                // This fixed three does not follow maxRows.
                if (currentRowCount < 3) {
                    reportListener.onReport(index, title);
                } else if (currentRowCount == 3) {
                    if (rowWidth >= (usedWidth + textWidth)) {
                        reportListener.onReport(index, title);
                    }
                }
            }

            //指定一行的最大宽度
            if (rowWidth >= (usedWidth + textWidth)) {
                rowLayout.addView(itemTv);
            } else {
                //添加下一行
                if (currentRowCount < maxRows) {
                    currentRowCount++;
                    rowLayout = getLinearLayout();
                    rowLayout.addView(itemTv);
                }
            }
        }
    }

    private void onItemClicked(int index, String title, View v) {
        if (itemTitleClickListener != null) {
            itemTitleClickListener.onItemTitleClick(index, title);
        }
    }

    /**
     * This also resets rowWidth, which the fit test in setData reads, and adds the new row to this
     * layout before returning it.
     */
    public LinearLayout getLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setGravity(Gravity.CENTER);
        int margin = DensityUtils.dp2px(getContext(), 24);
        rowWidth = contentWidth - margin * 2;
        layoutParams.setMargins(margin, 0, margin, 0);
        linearLayout.setLayoutParams(layoutParams);
        this.addView(linearLayout);
        return linearLayout;
    }

    public TextView createItemView(int position) {
        TextView itemTv = new TextView(getContext());
        itemTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        itemTv.setLines(1);
        itemTv.setEllipsize(TextUtils.TruncateAt.END);
        int padding = DensityUtils.dp2px(getContext(), 8);
        int paddingTopBottom = DensityUtils.dp2px(getContext(), 6);
        itemTv.setPadding(padding, paddingTopBottom, padding, paddingTopBottom);
        itemTv.setGravity(Gravity.CENTER);

        if (coloredText) {
            // When enabled, text color and background each cycle every five positions, so indices
            // 0 and 5 share a style.
            switch (position % 5) {
                case 0:
                    itemTv.setTextColor(0xFF6234FF);
                    break;
                case 1:
                    itemTv.setTextColor(0xFFF44D1B);
                    break;
                case 2:
                    itemTv.setTextColor(0xFF39CFCE);
                    break;
                case 3:
                    itemTv.setTextColor(0xFF09A5EC);
                    break;
                case 4:
                    itemTv.setTextColor(0xFFFF8A00);
                    break;
            }
        }

        if (background) {
            switch (position % 5) {
                case 0:
                    itemTv.setBackgroundResource(R.drawable.bg_download_interested_purple);
                    break;
                case 1:
                    itemTv.setBackgroundResource(R.drawable.bg_download_interested_red);
                    break;
                case 2:
                    itemTv.setBackgroundResource(R.drawable.bg_download_interested_green);
                    break;
                case 3:
                    itemTv.setBackgroundResource(R.drawable.bg_download_interested_blue);
                    break;
                case 4:
                    itemTv.setBackgroundResource(R.drawable.bg_download_interested_yellow);
                    break;
            }
        }

        LayoutParams itemParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtils.dp2px(getContext(), 8);
        int marginTopBottom = DensityUtils.dp2px(getContext(), 4);
        itemParams.setMargins(margin, marginTopBottom, margin, marginTopBottom);
        // A chip is capped at the content width minus its side margins; longer titles end in an
        // ellipsis on their single line.
        itemTv.setMaxWidth(contentWidth - margin * 2);
        itemTv.setLayoutParams(itemParams);

        return itemTv;
    }

    private int getRandomBackground() {
        currentBackground = random.nextInt(4);
        if (lastBackground != currentBackground) {
            lastBackground = currentBackground;
        } else {
            currentBackground = getRandomBackground();
        }
        return currentBackground;
    }

    public void setOnItemTitleClickListener(OnItemTitleClickListener itemTitleClickListener) {
        this.itemTitleClickListener = itemTitleClickListener;
    }

    public void setOnReportListener(OnReportListener reportListener) {
        this.reportListener = reportListener;
    }

    /**
     * The position passed here is the title's index within the list given to setData, not its
     * place in the layout.
     */
    public interface OnItemTitleClickListener {
        void onItemTitleClick(int position, String data);
    }

    public interface OnReportListener {
        void onReport(int position, String data);
    }
}

/*
 * Lays out its visible children in a grid with a fixed number of columns, reading the column count
 * and row spacing from XML attributes, with defaults of 4 and 0. onMeasure gives every child an
 * exact width equal to the inner width divided by the column count, and an unlimited height. It
 * then sets its own height from the number of rows, one row height and the spacing between rows.
 * onLayout places the children left to right and starts a new row after every column-th visible
 * child. Padding is read once, in the constructor, and later changes to it are not used.
 */
package zentetro.norvitix.video.downloader.share;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import zentetro.norvitix.calmeto.main.start.R;

public final class SharePopGrid extends ViewGroup {
    private int column ;
    private int spacing ;


    //缓存构造时读取的内边距
    private Integer paddingLeft,paddingRight,paddingTop,paddingBottom;

    public SharePopGrid(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public SharePopGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SharePopGrid);
        column = ta.getInteger(R.styleable.SharePopGrid_spgColumn,4);
        spacing = ta.getDimensionPixelSize(R.styleable.SharePopGrid_spgSpacing,0);
        ta.recycle();

        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //期望的尺寸
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        // The child width is exact whatever mode the parent gave; with a width of 1000, padding of
        // 20 on each side and 4 columns, each child is 240 px wide.
        int modeWidth = MeasureSpec.EXACTLY;

        //强制根据column列来计算单个子View的宽度，高度不做限制，就能获得实际的高度值
        widthMeasureSpec = MeasureSpec.makeMeasureSpec((sizeWidth - paddingLeft - paddingRight) /column, modeWidth);
        // (1 << 30) - 1 is the largest size a MeasureSpec can hold; with UNSPECIFIED, each child
        // chooses its own height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.UNSPECIFIED);

        int rowHeight = 0;
        int validCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            //使用正常的子View的测量方法
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
            validCount++;
            // Ends up as the height of the last visible child, and every row is taken to be that
            // tall.
            rowHeight = getChildAt(i).getMeasuredHeight();
        }
        // Rounds up: 9 children in 4 columns give 3 lines, so the height is 3 row heights plus 2
        // spacings plus padding; with no visible children, it comes to the padding minus one
        // spacing.
        int lineCount = (validCount + column -1)/ column;
        int targetHeight = lineCount * rowHeight +(lineCount -1) * spacing + paddingTop + paddingBottom;

        //最后由ViewGroup设置自己测量完毕的尺寸
        setMeasuredDimension(sizeWidth,  targetHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // No spacing is added between columns, so the children in a row touch each other.
        int initLeft = paddingLeft != null ? paddingLeft : 0;
        int initTop = paddingTop != null ? paddingTop : 0;

        int left = initLeft;
        int top = initTop;

        int validIndex = 0 ;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if(child.getVisibility() == GONE){
                continue;
            }
            validIndex++;

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            int childLeft = left;
            int childRight = left+childWidth;

            int childTop = top;
            int childBottom = top + childHeight;
            child.layout(childLeft,childTop,childRight,childBottom);

            //如果累计到了分列数column
            if(validIndex % column == 0){
                left = paddingLeft != null ? paddingLeft : initLeft;
                // The next row starts one spacing below the bottom of the current child.
                top += childHeight + spacing;
            } else {
                left = childRight;
            }
        }
    }
}

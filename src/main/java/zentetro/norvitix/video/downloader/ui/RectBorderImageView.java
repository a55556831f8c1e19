/*
 * Draws its drawable clipped to a rounded rectangle or a circle, optionally framed by a stroked
 * border, by turning the drawable into a bitmap and filling shapes with a BitmapShader. Border
 * color, width, flag and corner radius come from XML attributes, while shape type and tile modes
 * start at fixed defaults. onDraw works out the padded content size, refreshes the cached shader
 * and its scale matrix, then passes the canvas, already shifted by the padding, to one of two
 * shape routines. Drawables that are neither bitmaps nor solid colors fall back to plain ImageView
 * drawing.
 */
package zentetro.norvitix.video.downloader.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import zentetro.norvitix.calmeto.main.start.R;

public class RectBorderImageView extends ImageView {


    /**
     * 图片裁剪模式X
     */
    private int tileModeX;

    /**
     * 图片裁剪模式Y
     */
    private int tileModeY;

    /**
     * 图形形状
     */
    private int shapeType;

    /**
     * 边框颜色
     */
    private int borderColor;

    /**
     * 边框宽度
     */
    private int borderWidth;

    /**
     * 是否设置边框
     */
    private boolean createBorder;

    /**
     * 圆角图形的圆角半径
     */
    private int roundRadius;

    /**
     * Carries the current bitmap shader, so any shape filled with this paint shows the image
     * inside that shape.
     */
    private Paint imagePaint;

    // 位图渲染器
    private BitmapShader shader;
    // 渲染器缩放比例
    private Matrix shaderMatrix;

    private Paint borderPaint;

    // 需要绘制的图形原始形状
    private RectF imageRect;
    // 边框形状
    private RectF borderRect;

    /**
     * The bitmap the cached shader was built from; onDraw compares the current drawable's bitmap
     * with it to decide whether to rebuild the shader.
     */
    private Bitmap bitmap;

    public RectBorderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectBorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RectBorderImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // 默认图形的样式
        shapeType = 1;
        // 默认图片原始裁剪模式
        tileModeX = 0;
        tileModeY = 0;

        // 初始化操作
        init();
        // init() has already created the paints and rects, so reading attributes only fills plain
        // fields. With no attributes set, the radius is 10 px and the border is off with zero
        // width.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RectBorderImageView);
        borderColor = typedArray.getColor(R.styleable.RectBorderImageView_rbBorderColor, 0xffd0d0d0);
        borderWidth = typedArray.getDimensionPixelOffset(R.styleable.RectBorderImageView_rbBorderWidth, 0);
        createBorder = typedArray.getBoolean(R.styleable.RectBorderImageView_rbCreateBorder, false);
        roundRadius = (int) typedArray.getDimension(R.styleable.RectBorderImageView_rbRoundRadius, 10);
        typedArray.recycle();


    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        Bitmap bitmap = toBitmap(drawable);
        // A null result, meaning no drawable or a drawable type toBitmap does not handle, goes to
        // the else branch.
        if(bitmap != null){
            // 获取View可用的宽高
            int left = getPaddingLeft(), right = getPaddingRight(), top = getPaddingTop(), bottom = getPaddingBottom();
            // 宽高
            float width = getWidth() - left - right;
            float height = getHeight() - top - bottom;
            // 圆的最小宽度
            float minWidth = Math.min(width, height);

            // 当前宽高
            width = shapeType == 1 ? width : minWidth;
            height = shapeType == 1 ? height : minWidth;

            // 被舍去的宽高之和
            float widthAndHeight = borderWidth * 2.0f;
            // 边框宽度的一半
            float borderWords = borderWidth / 2.0f;
            // 创建渲染器
            if (shader == null || !bitmap.equals(this.bitmap)){
                this.bitmap = bitmap;
                shader = createShader(bitmap, tileModeX, tileModeY);
            }
            // 设置渲染器的缩放大小
            if(shader != null){
                // The matrix stretches the bitmap to exactly the inner area, each axis separately:
                // content 200x100, border 4 and bitmap 50x50 give scales 3.84 and 1.84.
                float w = (width - widthAndHeight) / this.bitmap.getWidth();
                float h = (height - widthAndHeight) / this.bitmap.getHeight();
                shaderMatrix.setScale(w, h);
                shader.setLocalMatrix(shaderMatrix);
            }
            imagePaint.setShader(shader);

            // 设置边框属性
            if(createBorder){
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(borderWidth);
                borderPaint.setColor(createBorder ? borderColor : 0);
            }

            // 绘制圆形或圆角图形
            canvas.save();
            // Shifting by the padding lets both shape routines draw from the origin; restore
            // undoes this and their own border shift.
            canvas.translate(left, top);
            if(shapeType == 1){
                drawRoundRectShape(canvas, width, height, widthAndHeight, borderWords);
            }else{
                drawCircleShape(canvas, minWidth / 2.0f, borderWords);
            }
            canvas.restore();
        }else{
            super.onDraw(canvas);
        }
    }

    /**
     * 绘制圆角图形
     * @param canvas
     * @param width
     * @param height
     * @param border
     * @param borderWords
     */
    private void drawRoundRectShape(Canvas canvas, float width, float height, float border, float borderWords){
        // With roundRadius 10 and borderWidth 4, the border outline has radius 8 at inset 2 and
        // the image has radius 6, so the image corners follow the inner edge of the stroke.
        borderRect.set(borderWords, borderWords, width - borderWords, height - borderWords);
        imageRect.set(0, 0, width - border, height - border);

        // 绘制圆角图形
        float imageRoundRadius = Math.max(roundRadius - borderWidth, 0);
        if(createBorder){
            float radius = Math.max(roundRadius - borderWords, 0);
            canvas.drawRoundRect(borderRect, radius, radius, borderPaint);
            // Shifting by the border width places the image rect, which is 2*borderWidth smaller,
            // just inside the stroke; without a border it stays at the origin.
            canvas.translate(borderWidth, borderWidth);
        }
        canvas.drawRoundRect(imageRect, imageRoundRadius, imageRoundRadius, imagePaint);
    }

    /**
     * 绘制圆形
     * @param canvas
     * @param radius
     * @param borderWords
     */
    private void drawCircleShape(Canvas canvas, float radius, float borderWords){
        // With a diameter of 100 and borderWidth 4: radius is 50, the border circle has radius 48
        // and its 4 px stroke spans 46 to 50, and after the shift the image circle has radius 46
        // centred at 4 + 46 = 50, so the two are concentric.
        float imageRadius = radius - borderWidth;
        if(createBorder){
            canvas.drawCircle(radius, radius, radius - borderWords, borderPaint);
            canvas.translate(borderWidth, borderWidth);
        }
        canvas.drawCircle(imageRadius, imageRadius, imageRadius, imagePaint);
    }


    private void init(){
        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imagePaint.setAntiAlias(true);
        setLayerType(LAYER_TYPE_NONE, null);
        shaderMatrix = new Matrix();

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setAntiAlias(true);
        imageRect = new RectF();
        borderRect = new RectF();
    }

    public Bitmap toBitmap(Drawable drawable){
        if(drawable instanceof BitmapDrawable){
            return ((BitmapDrawable)drawable).getBitmap();
        }else if (drawable instanceof ColorDrawable){
            // A solid color is drawn into a bitmap the size of the drawable's bounds so it can use
            // the same shader path; empty bounds make Bitmap.createBitmap throw.
            Rect rect = drawable.getBounds();
            int width = rect.right - rect.left;
            int height = rect.bottom - rect.top;

            int color = ((ColorDrawable) drawable).getColor();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
            return bitmap;
        }
        return null;
    }

    /**
     * Maps 1 to MIRROR and 2 to REPEAT; 0 and any other value give CLAMP, separately for each
     * axis.
     */
    public BitmapShader createShader(Bitmap bitmap, int tileModeX, int tileModeY){
        Shader.TileMode tileX = Shader.TileMode.CLAMP;
        Shader.TileMode tileY = Shader.TileMode.CLAMP;
        switch (tileModeX){
            case 1:
                tileX = Shader.TileMode.MIRROR;
                break;
            case 2:
                tileX = Shader.TileMode.REPEAT;
                break;
            case 0:
            default:
                break;
        }

        switch (tileModeY){
            case 1:
                tileY = Shader.TileMode.MIRROR;
                break;
            case 2:
                tileY = Shader.TileMode.REPEAT;
                break;
            case 0:
            default:
                break;
        }

        return new BitmapShader(bitmap, tileX, tileY);
    }

    @Override
    public Matrix getMatrix() {
        // Returns the shader scale matrix from the last onDraw instead of the view's own transform
        // matrix.
        return shaderMatrix;
    }

    /**
     * These setters only store the value, and the change appears on the next onDraw.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setCreateBorder(boolean createBorder) {
        this.createBorder = createBorder;
    }

    public void setRoundRadius(int roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }
}

/*
 * An ImageView that paints its drawable clipped to a circle or to a rounded rectangle, rather than
 * drawing it the usual way. onDraw turns the drawable into a bitmap and wraps it in a clamped
 * BitmapShader. The shader's matrix scales and centres the bitmap so it covers the whole view.
 * That shader then fills either a centred circle or a full-size rectangle with 10dp corners.
 * setType switches between the two shapes and redraws.
 */
package com.obvavio.cdw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圆形/圆角图片
 */
public class RoundImageView extends ImageView {
    /** 圆形 */
    public static final int TYPE_CIRCLE = 0;
    /** 圆角 */
    public static final int TYPE_ROUND = 1;
    /** 圆角大小 dp */
    private static final int ROUND_RADIUS = 10;

    private int type = TYPE_CIRCLE;
    /**
     * Corner radius in pixels, converted once from ROUND_RADIUS dp in the constructor. Only the
     * rounded-rectangle shape uses it.
     */
    private float radius;
    private Paint paint;
    private Matrix matrix;
    private RectF rect;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        matrix = new Matrix();
        rect = new RectF();
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROUND_RADIUS,
                getResources().getDisplayMetrics());
    }

    /**
     * 设置类型
     *
     * @param type 0圆形 1圆角
     */
    public void setType(int type) {
        // Redraws only when the shape actually changes. Any value other than TYPE_CIRCLE draws the
        // rounded rectangle.
        if (this.type != type) {
            this.type = type;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // Returning here also keeps drawableToBitmap from being asked for a zero-sized bitmap when
        // a drawable has no intrinsic size.
        if (drawable == null || width == 0 || height == 0) {
            return;
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap == null) {
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // 按centerCrop缩放铺满控件
        float scale = Math.max(width * 1.0f / bitmap.getWidth(), height * 1.0f / bitmap.getHeight());
        // The larger ratio makes the bitmap cover the view. For a 100x200 bitmap in a 200x200
        // view, scale = max(2, 1) = 2, giving 200x400.
        matrix.setScale(scale, scale);
        // Centering follows: the 400px height is shifted by (200 - 400) / 2 = -100, so equal
        // strips are cropped at top and bottom.
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        if (type == TYPE_CIRCLE) {
            // The diameter is the shorter side, so a non-square view is painted only within that
            // centred circle.
            canvas.drawCircle(width / 2.0f, height / 2.0f, Math.min(width, height) / 2.0f, paint);
        } else {
            // The rounded rectangle fills the whole view, with no inset.
            rect.set(0, 0, width, height);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    /**
     * drawable转bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable hands over its own bitmap, so nothing is allocated on this path.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // 无固有大小的按控件大小绘制
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        // A drawable with no intrinsic size, which reports -1, is rendered at the view's size
        // instead. onDraw has already returned when that size is zero.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}

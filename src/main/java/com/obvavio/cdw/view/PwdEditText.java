/*
 * A six-digit payment password field that hides its text and draws its own box instead: a rounded
 * outline split into six cells, with one filled dot for each digit entered. The constructor
 * prepares both paints and limits input to six numeric characters. Each text change triggers a
 * redraw. Once the text reaches six characters, the whole text goes to the registered
 * OnInputFinishListener, if one is set.
 */
package com.obvavio.cdw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * 6位支付密码输入框,每位一格,以圆点显示
 */
public class PwdEditText extends EditText {
    /** 密码位数 */
    private static final int PWD_LENGTH = 6;

    private Paint borderPaint;
    private Paint dotPaint;
    private RectF rect;
    /** 边框圆角 */
    private float radius;
    /** 圆点半径 */
    private float dotRadius;

    private OnInputFinishListener listener;

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = dp2px(4);
        dotRadius = dp2px(6);
        rect = new RectF();
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp2px(1));
        borderPaint.setColor(Color.parseColor("#cccccc"));
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.parseColor("#333333"));
        // 只能输入6位数字,不显示光标和原文字
        setBackgroundColor(Color.TRANSPARENT);
        // The text and caret are hidden, so onDraw's cells and dots are all the user sees.
        setCursorVisible(false);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The LengthFilter holds the text at six characters, so onDraw never gets more than six
        // dots to place.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(PWD_LENGTH) });
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // A stroke straddles its path, so the outline is inset by half the stroke width and its
        // outer edge stays inside the view instead of being clipped.
        float half = borderPaint.getStrokeWidth() / 2;
        // 外框
        rect.set(half, half, width - half, height - half);
        canvas.drawRoundRect(rect, radius, radius, borderPaint);
        // 分隔线
        float cell = (float) width / PWD_LENGTH;
        // Each cell is width / 6. For a 300px view the five dividers fall at 50, 100, 150, 200 and
        // 250.
        for (int i = 1; i < PWD_LENGTH; i++) {
            canvas.drawLine(cell * i, 0, cell * i, height, borderPaint);
        }
        // 已输入的位数画圆点
        int length = getText().length();
        // The dot count follows the current text length, read here rather than kept in a field.
        for (int i = 0; i < length; i++) {
            // Dot i is centred in cell i. For example, the third digit in a 300px view sits at x =
            // 50 * 2 + 25 = 125.
            canvas.drawCircle(cell * i + cell / 2, height / 2.0f, dotRadius, dotPaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // onDraw reads getText() itself, so invalidating is enough to bring the dots in line with
        // the new length.
        invalidate();
        // 输满6位回调
        if (text.length() == PWD_LENGTH && listener != null) {
            // This fires every time the length becomes six, so deleting a digit and typing it
            // again calls the listener a second time.
            listener.onInputFinish(text.toString());
        }
    }

    public void setOnInputFinishListener(OnInputFinishListener listener) {
        this.listener = listener;
    }

    /**
     * 输入完成监听
     */
    public interface OnInputFinishListener {
        void onInputFinish(String pwd);
    }
}

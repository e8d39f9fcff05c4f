/*
 * Lays children out left to right and wraps to a new line when the next child would pass the
 * content width, with an 8 dp gap between children and between lines. onMeasure and onLayout run
 * the same wrapping walk over children that are not GONE, so a change to one must be copied into
 * the other. setAdapter fills the layout with one TextView per string.
 */
package com.obvavio.cdw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 自动换行布局,一行放不下时子控件换到下一行
 */
public class AutoLinefeedLayout extends ViewGroup {
    /** 子控件间距 dp */
    private static final int SPACING = 8;
    private int spacing;

    public AutoLinefeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts the dp constant to pixels once, using the display density.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SPACING,
                getResources().getDisplayMetrics());
    }

    /**
     * 按布局逐条添加文字
     *
     * @param context
     * @param layout 子项布局,根控件为TextView
     * @param list   文字列表
     */
    public void setAdapter(Context context, int layout, List<String> list) {
        removeAllViews();
        if (list == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < list.size(); i++) {
            // Passing the parent with attachToRoot false keeps the item layout's LayoutParams; the
            // root of the layout must be a TextView or the cast fails.
            TextView tv = (TextView) inflater.inflate(layout, this, false);
            tv.setText(list.get(i));
            addView(tv);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // 放不下则换行
            if (x > 0 && x + w > maxWidth) {
                height += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            // x carries a trailing gap after each child, and usedWidth subtracts it. Example with
            // maxWidth 300 and an 8 px gap: children of 100 and 150 share a line (x = 266,
            // usedWidth = 258), and a third child of 60 wraps because 266 + 60 > 300.
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
            usedWidth = Math.max(usedWidth, x - spacing);
        }
        // Adds the height of the last line, which the wrap branch never counts.
        height += lineHeight;
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The x > 0 test puts a child wider than the whole line on a line of its own instead
            // of wrapping before it again and again.
            if (x > 0 && x + w > maxWidth) {
                y += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            // Sizes come from onMeasure; this pass only places each child, offset by the left and
            // top padding.
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}

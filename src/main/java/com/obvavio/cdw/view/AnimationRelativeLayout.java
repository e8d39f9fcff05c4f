/*
 * A RelativeLayout that acts as a pressable button. A touch inside shrinks it to 96 percent about
 * its center. Releasing restores the scale and, once that animation ends, calls the stored click
 * listener if the finger lifted inside the visible area. Moving out of the view cancels the press
 * without a click. An internal TextView takes all text and styling calls, and the down flag links
 * onTouchEvent and clearAnimation so each press is restored at most once.
 */
package com.obvavio.cdw.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AnimationRelativeLayout extends RelativeLayout {
    private TextView tv;

    public AnimationRelativeLayout(Context context) {
        super(context);
        // The text view is not attached until the first setText call adds it.
        tv = new TextView(context);
    }

    public AnimationRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tv = new TextView(context);
    }

    /**
     * Kept here instead of being passed to View, so clicks come only from the end of the release
     * animation and never from the framework's own click handling.
     */
    private OnClickListener l;

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.l = l;
    }

    /**
     * Styling may be set before any text; it applies to the detached TextView and carries over
     * once that view is attached.
     */
    public void setTextSize(float size) {
        tv.setTextSize(size);
    }

    public void setTextSize(int unit, float size) {
        tv.setTextSize(unit, size);
    }

    public void setTextColor(int color) {
        tv.setTextColor(color);
    }

    public void setTextColor(ColorStateList colors) {
        tv.setTextColor(colors);
    }

    public final void setText(int resid) {
        tv.setText(resid);
        // The parent check attaches the text view once, whichever setText overload runs first.
        if (tv.getParent() == null) {
            addView(tv, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public final void setText(int resid, TextView.BufferType type) {
        tv.setText(resid, type);
        if (tv.getParent() == null) {
            addView(tv, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public final void setText(CharSequence text) {
        tv.setText(text);
        if (tv.getParent() == null) {
            addView(tv, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    public void setText(CharSequence text, TextView.BufferType type) {
        tv.setText(text, type);
        if (tv.getParent() == null) {
            addView(tv, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //获取View位何局部可见区域的矩形形状
        ScaleAnimation scaleAnimation = null;
        Rect rect = new Rect();
        getLocalVisibleRect(rect);
        boolean inViewScope = false;
        // Coordinates are local to this view and the comparison is strict, so a touch exactly on
        // an edge counts as outside.
        if (event.getX() < rect.right && event.getX() > rect.left
                && event.getY() < rect.bottom && event.getY() > rect.top) {
            inViewScope = true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second DOWN while already pressed is refused with false, so the shrink
                // animation is not restarted.
                if (!down) {
                    scaleAnimation = new ScaleAnimation(1.00f, 0.96f, 1.00f,
                            0.96f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(100);
                    // Fill-after holds the view at 96 percent until the restore animation replaces
                    // it.
                    scaleAnimation.setFillAfter(true);
                    startAnimation(scaleAnimation);
                    down = true;
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                //不能收到ACTION_UP,说明肯定不是点击事件
                clearAnimation(scaleAnimation, inViewScope, false);
                break;
            case MotionEvent.ACTION_UP:
                //设置了点击事件
                clearAnimation(scaleAnimation, inViewScope, true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves inside the view are not consumed. A move outside restores the scale and
                // clears down, so the later UP neither animates nor clicks.
                if (!inViewScope) {//不在区域内
                    clearAnimation(scaleAnimation, inViewScope, false);
                } else {
                    return false;
                }
                break;
        }
        // Returning true for DOWN keeps the rest of the gesture coming to this view.
        return true;
    }

    private boolean down = false;
    private float f = 10.0f;

    /**
     * Returns the scale that narrows the width by 10 dp. With density 2 and a width of 400 px, 10
     * dp is 20 px and the result is 1 - 20/400 = 0.95. A width of zero divides by zero and gives
     * negative infinity.
     */
    public float getF() {
        return 1
                - Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, f,
                getResources().getDisplayMetrics()))
                / (float) getWidth();
    }

    private void clearAnimation(ScaleAnimation scaleAnimation,
                                final boolean inView, boolean up) {
        // Only a pressed view is restored, which makes repeated CANCEL, MOVE or UP events
        // harmless. The passed animation is replaced by a new one scaling from 96 back to 100
        // percent.
        if (down) {
            down = false;
            scaleAnimation = new ScaleAnimation(0.96f, 1.00f, 0.96f, 1.00f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setDuration(100);
            // Only an UP attaches the end listener, so CANCEL and moves outside never produce a
            // click.
            if (up) {
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // inView tells whether the release was inside the view.
                        if (l != null && inView) {
                            l.onClick(AnimationRelativeLayout.this);
                        }
                    }
                });
            }
            startAnimation(scaleAnimation);
        }
    }
}

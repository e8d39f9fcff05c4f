/*
 * A GridView that, inside a ScrollView, measures itself tall enough to lay out every item instead
 * of scrolling on its own.
 */
package com.obvavio.cdw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌套在ScrollView中的GridView,显示全部条目
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不限,按全部条目计算
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits in the 30 bits a MeasureSpec keeps for size, so this AT_MOST
        // limit never holds the height back.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

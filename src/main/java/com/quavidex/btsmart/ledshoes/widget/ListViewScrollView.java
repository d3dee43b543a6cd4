/*
 * A ListView that measures its height with a very large AT_MOST limit, so it takes its full
 * content height instead of scrolling.
 */
package com.quavidex.btsmart.ledshoes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewScrollView extends ListView {


    public ListViewScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public ListViewScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The shift keeps the size within the 30 bits a MeasureSpec stores beside its mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }


}

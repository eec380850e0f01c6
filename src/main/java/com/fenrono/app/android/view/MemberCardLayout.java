/*
 * Measures the card at a fixed height-to-width ratio of 1.538 and fits it inside the space
 * offered. When the width-based height would be too tall, it shrinks the width to match the
 * available height instead.
 */
package com.fenrono.app.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.cardview.widget.CardView;

public class MemberCardLayout extends CardView
{
    private Context mContext;

    public MemberCardLayout(Context context)
    {
        super(context);
        mContext = context;
    }
    public MemberCardLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    public MemberCardLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int originalWidth  = View.MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // keep the card's height at 1.538 times its width, within the available space
        int resultCalculate  = (int) ((double) originalWidth * 1.538);

        // Both lines test resultCalculate, computed from the original width. For example, with
        // width 1000 and height 1200, 1538 > 1200, so the width becomes (int)(1200 / 1.538) = 780
        // and the height stays 1200. With height 2000 the result would be 1000 by 1538.
        originalWidth   = resultCalculate > originalHeight ? (int) ((double) originalHeight / 1.538) : originalWidth;
        originalHeight  = resultCalculate > originalHeight ? originalHeight : resultCalculate;

        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(originalWidth,
                View.MeasureSpec.EXACTLY);
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(originalHeight,
                View.MeasureSpec.EXACTLY);
        super.onMeasure(childWidthSpec, childHeightSpec);
    }
}

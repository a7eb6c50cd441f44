/*
 * Draws a ring chart. updateDrawNumber turns a part and a total into a sweep angle and stores the
 * part's colour, then requests a redraw. onDraw paints the part as a wedge, paints the remainder
 * in the total colour, then covers the centre with a background-coloured circle. What remains
 * visible is a ring mBorderSize pixels thick.
 */
package com.elvefen.unlimitedcalllog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

public final class DoughnutView extends View {
    private int mTotalNumber = 0;
    private int mDrawNumber = 0;
    /**
     * Minus 90 degrees starts the arc at the top, since drawArc's zero is at three o'clock and
     * positive angles run clockwise.
     */
    private float mDrawStart = -90;
    private float mDrawSweep = 0;
    private float mCircleAngle = 360;
    /**
     * Replaced by a dimension resource in the constructor.
     */
    private int mBorderSize = 20;
    private int mTotalColor = 0;
    private int mDrawColor = 0;
    private int mBackgroudColor = 0;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Left and top stay 0 while onDraw sets right and bottom, so the ring fills a min(w, h) square
     * at the top-left of the view.
     */
    private RectF mBoundingRectf = new RectF(0, 0, 0, 0);

    public DoughnutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        mBorderSize = AppContext.getResDimension(R.dimen.doughnutview_bordersize);
        mTotalColor = ThemeUtils.instance().getColorAttribute(context, R.attr.color_frontstrong);
        mBackgroudColor = ThemeUtils.instance().getColorAttribute(context, R.attr.color_front);
    }

    public DoughnutView(Context context) {
        this(context, null);
    }

    public DoughnutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int w = this.getWidth();
        int h = this.getHeight();
        // Negative counts skip drawing entirely.
        if (w <= 0 || h <= 0 || mTotalNumber < 0 || mDrawNumber < 0)
            return;

        int diameter = Math.min(w, h);
        mBoundingRectf.right = mBoundingRectf.bottom = diameter; 
        
        // Inner radius is half the diameter minus the border. For example, a 200px square with a
        // 20px border gives 80. A border wider than the radius draws nothing.
        float radiusDraw = mBoundingRectf.centerX() - mBorderSize;
        if (radiusDraw < 0)
            return;

        // Draw the highlighted part
        mPaint.setColor(mDrawColor);
        // useCenter true draws filled wedges, which the centre circle later turns into a ring.
        canvas.drawArc(mBoundingRectf, mDrawStart, mDrawSweep, true, mPaint);

        // Draw the remaining part
        mPaint.setColor(mTotalColor);
        // The remainder starts where the highlighted part ends, so the two arcs together cover 360
        // degrees.
        canvas.drawArc(mBoundingRectf, mDrawStart + mDrawSweep, mCircleAngle - mDrawSweep, true, mPaint);

        // Draw center view
        mPaint.setColor(mBackgroudColor);
        canvas.drawCircle(mBoundingRectf.centerX(), mBoundingRectf.centerY(), radiusDraw, mPaint);
    }

    /**
     * The sweep is part divided by total, times 360. For example, 1 of 4 gives 90 degrees, and 1
     * of 200 gives 1.8, which is raised to 5 so a non-zero part stays visible. A drawRate above
     * the total is clamped, giving a full circle.
     */
    public final void updateDrawNumber(int totalRate, int drawRate, int drawColor) {
        mTotalNumber = totalRate;
        if (mTotalNumber <= 0)
            mTotalNumber = 0;

        mDrawColor = drawColor;
        // Uses the raw totalRate, so a negative total makes mDrawNumber negative, and onDraw then
        // returns early.
        mDrawNumber = Math.min(totalRate, drawRate);
        if (mTotalNumber > 0) {
            mDrawSweep = ((float) mDrawNumber) / mTotalNumber * mCircleAngle;
            if (mDrawNumber > 0 && mDrawSweep < 5.0f)
                mDrawSweep = 5.0f;
        } else {
            mDrawSweep = 0.0f;
        }

        // Requests a redraw with the new values.
        this.invalidate();
    }
}

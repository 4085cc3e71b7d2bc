/*
 * Mirrors BottomCircleLayout for the top edge. It paints a 5 dp circle centered on each top
 * corner, filled with the base white color and outlined in a 0.5 dp stroke. The stroke color
 * matches the bottom variant, written with an explicit alpha. Only the quarter inside the bounds
 * normally shows, and children drawn later cover it.
 */
package com.garlevel.loan.bill.v.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garlevel.loan.bill.R;

import unnamed.DimenUtils;

public class TopCircleLayout extends LinearLayout {

    private Paint paint = new Paint();

    private Paint strokePaint = new Paint();

    public TopCircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(getResources().getColor(R.color.base_color_white));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Same outline color as BottomCircleLayout, written with the alpha digits included.
        strokePaint.setColor(Color.parseColor("#ffebecf1"));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The decimal conversion keeps the half-dp width instead of rounding it.
        strokePaint.setStrokeWidth(DimenUtils.dpToPxDecimal(this.getContext(), 0.5));
    }

    public TopCircleLayout(Context context) {
        this(context, null);
    }

    public TopCircleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The fills are drawn before the strokes, so each outline is painted over its fill.
        canvas.drawCircle(0, 0, DimenUtils.dpToPx(this.getContext(), 5),
                paint);
        canvas.drawCircle(getWidth(), 0, DimenUtils.dpToPx(this.getContext(), 5), paint);

        canvas.drawCircle(0, 0, DimenUtils.dpToPx(this.getContext(), 5), strokePaint);
        canvas.drawCircle(getWidth(), 0, DimenUtils.dpToPx(this.getContext(), 5), strokePaint);
    }
}

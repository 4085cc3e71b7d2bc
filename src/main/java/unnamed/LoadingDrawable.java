/*
 * Draws a spinner of SPOKES lines and animates it by rescheduling itself. start() posts run()
 * after FRAME_DELAY ms; each run() advances angle by stepAngle mod 360, invalidates, and reposts
 * while running. stop() clears the flag and removes pending posts. Motion shows only while the
 * drawable has a callback, such as an ImageView, to schedule on and redraw.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * @Desc 菊花样式的加载图：12 根辐条，透明度依次递减，每帧转过固定角度
 */
public class LoadingDrawable extends Drawable implements Animatable, Runnable {

    private static final int SPOKES = 12;
    private static final long FRAME_DELAY = 80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int stepAngle;
    private final int intrinsicSize;
    private int alpha = 255;
    private int angle = 0;
    private boolean running = false;

    public LoadingDrawable() {
        // The default step is 360 / 12 = 30 degrees, one spoke per frame.
        this(360 / SPOKES);
    }

    public LoadingDrawable(int stepAngle) {
        this.stepAngle = stepAngle;
        this.intrinsicSize = (int) (32 * Resources.getSystem().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#ff999999"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float outer = size / 2f;
        // The stroke is a twelfth of the shorter side; for example, a 96 px box gives outer 48 and
        // stroke 8, with spokes running from 24 to 44 px from the center.
        float stroke = size / 12f;
        paint.setStrokeWidth(stroke);
        float start = outer * 0.5f;
        float end = outer - stroke / 2f;
        canvas.save();
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < SPOKES; i++) {
            // 当前辐条最亮，其后依次变淡
            paint.setAlpha(alpha * (SPOKES - i) / SPOKES);
            canvas.drawLine(cx, cy - start, cx, cy - end, paint);
            // Turning backwards places each fainter spoke behind the bright one, opposite to the
            // clockwise turn that angle applies.
            canvas.rotate(-360f / SPOKES, cx, cy);
        }
        canvas.restore();
    }

    @Override
    public void run() {
        angle = (angle + stepAngle) % 360;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void start() {
        // The guard keeps repeated start() calls from posting extra runs, which would speed up the
        // spin.
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicSize;
    }
}

/*
 * A custom View that draws a circular slider and turns touches into values. onDraw maps
 * curProcess/maxProcess to an arc sweep and a thumb position. onTouchEvent turns the touch point
 * into a value through valueAt and passes it to setCurProcess, which clamps it, redraws and
 * notifies the listener. setMaxProcess keeps max at least 1, so neither drawing nor touch divides
 * by zero.
 */
package ir.privolor.logomaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circular slider from 0 to max: a ring, the covered arc from the top clockwise, and a thumb.
 */
public class CircleSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onChanged(CircleSeekBar seekbar, int curValue);

        void onTouchDown(CircleSeekBar seekbar, int pro);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Thumb radius in pixels (10 dp); onDraw also insets the ring by it, so the thumb stays inside
     * the view.
     */
    private float thumbRadius;
    private int maxProcess = 100;
    private int curProcess;
    private OnSeekBarChangeListener listener;

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(0x55888888);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF3F51B5);
        thumbPaint.setColor(0xFF3F51B5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The ring leaves room for the thumb. Example: a 200 by 100 px view at density 2 gives cx
        // 100, cy 50, r = 50 - 20 = 30; a view smaller than the thumb draws nothing.
        float r = Math.min(cx, cy) - thumbRadius;
        if (r <= 0) return;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, ringPaint);
        // Example: value 25 of 100 gives a 90° sweep, an arc from 12 o'clock to 3 o'clock.
        float sweep = 360f * curProcess / maxProcess;
        canvas.drawArc(oval, -90, sweep, false, progressPaint);
        // The arc starts at -90°, so the same shift puts the thumb at the arc's end: a 90° sweep
        // gives angle 0 and the thumb at (cx + r, cy).
        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), thumbRadius, thumbPaint);
    }

    /**
     * A touch reports onTouchDown first, then sets the value under the finger (onChanged).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the parent, such as a scrolling container, from taking the following move
                // events while the user drags.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // The listener receives the value as it was before this touch changes it.
                if (listener != null) listener.onTouchDown(this, curProcess);
                setCurProcess(valueAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_MOVE:
                setCurProcess(valueAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
                // Releasing counts as a click, so any click listener on the view runs.
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int valueAt(float x, float y) {
        // atan2 of (dx, -dy) measures the angle clockwise from 12 o'clock, as onDraw does.
        // Example: a touch right of centre gives 90°; a touch left of centre gives -90°, shifted
        // to 270°.
        double degrees = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        if (degrees < 0) degrees += 360;
        // With max 100, 90° gives 25 and 270° gives 75; 359° rounds up to 100, so the top of the
        // ring maps to both 0 and max.
        return (int) Math.round(degrees * maxProcess / 360);
    }

    public void setMaxProcess(int max) {
        maxProcess = Math.max(1, max);
        // A lower max pulls the current value down so it never exceeds the new max.
        curProcess = Math.min(curProcess, maxProcess);
        invalidate();
    }

    public int getCurProcess() {
        return curProcess;
    }

    /**
     * Sets the value (clamped to 0..max), redraws and, when a listener is set, calls onChanged.
     */
    public void setCurProcess(int process) {
        curProcess = Math.max(0, Math.min(maxProcess, process));
        invalidate();
        if (listener != null) listener.onChanged(this, curProcess);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }
}

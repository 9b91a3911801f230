// Stand-in for the controlwear virtual joystick library: a knob dragged inside a base circle, reported while held.
package io.github.controlwear.virtual.joystick.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class JoystickView extends View {
    public interface OnMoveListener {
        /** Angle in degrees (0 = right, counter-clockwise), strength 0..100. */
        void onMove(int angle, int strength);
    }

    /**
     * The report interval is fixed at 50 ms here. The library uses the same default but also
     * accepts another interval through an overload of setOnMoveListener, which this stub does not
     * offer.
     */
    private static final long REPEAT_MS = 50;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            report();
            handler.postDelayed(this, REPEAT_MS);
        }
    };
    private OnMoveListener listener;
    /** Knob offset from the centre in px. */
    private float knobX, knobY;

    public JoystickView(Context context) {
        this(context, null);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The AttributeSet is not read, so XML attributes for the joystick's colours and sizes have no
     * effect here, unlike the library.
     */
    public JoystickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.listener = listener;
    }

    /** 0 (left) .. 100 (right), 50 at rest. */
    public int getNormalizedX() {
        return Math.round((knobX / baseRadius() + 1) * 50);
    }

    /** 0 (top) .. 100 (bottom), 50 at rest. */
    public int getNormalizedY() {
        return Math.round((knobY / baseRadius() + 1) * 50);
    }

    private float baseRadius() {
        return Math.max(1, Math.min(getWidth(), getHeight()) * 0.375f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (150 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setColor(0x33000000);
        canvas.drawCircle(cx, cy, baseRadius(), paint);
        paint.setColor(0xFF888888);
        canvas.drawCircle(cx + knobX, cy + knobY, baseRadius() / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            handler.removeCallbacks(repeat);
            knobX = knobY = 0;
        } else {
            knobX = event.getX() - getWidth() / 2f;
            knobY = event.getY() - getHeight() / 2f;
            float distance = (float) Math.hypot(knobX, knobY), r = baseRadius();
            if (distance > r) {
                knobX *= r / distance;
                knobY *= r / distance;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(repeat);
                handler.postDelayed(repeat, REPEAT_MS);
            }
        }
        invalidate();
        report();
        return true;
    }

    private void report() {
        if (listener == null) return;
        int angle = (int) ((Math.toDegrees(Math.atan2(-knobY, knobX)) + 360) % 360);
        listener.onMove(angle, Math.min(100, Math.round((float) Math.hypot(knobX, knobY) / baseRadius() * 100)));
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(repeat);
        super.onDetachedFromWindow();
    }
}

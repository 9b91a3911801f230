// Stand-in for the com.flask colour picker library: a hue/saturation wheel with a brightness strip under it.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    private final List<OnColorChangedListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Hue, saturation and value of the picked colour; white at first. */
    private final float[] hsv = {0f, 0f, 1f};
    private final float bar = 32 * getResources().getDisplayMetrics().density;
    private float cx, cy, radius, barTop;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (bar * 8), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width + (int) (bar * 1.5f), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        barTop = h - bar;
        radius = Math.max(1, Math.min(w, barTop - bar / 2) / 2f);
        cx = w / 2f;
        cy = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Hue goes round the wheel, saturation grows outwards, and a black veil shows the value.
        paint.setShader(new SweepGradient(cx, cy, new int[]{Color.RED, Color.YELLOW, Color.GREEN,
                Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setShader(new RadialGradient(cx, cy, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setShader(null);
        paint.setColor(Color.argb((int) (255 * (1 - hsv[2])), 0, 0, 0));
        canvas.drawCircle(cx, cy, radius, paint);

        int full = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f});
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, Color.BLACK, full, Shader.TileMode.CLAMP));
        canvas.drawRect(0, barTop, getWidth(), getHeight(), paint);
        paint.setShader(null);

        // Markers: a ring on the wheel and a line on the strip.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(bar / 10);
        paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        double a = Math.toRadians(hsv[0]);
        canvas.drawCircle(cx + (float) Math.cos(a) * hsv[1] * radius, cy + (float) Math.sin(a) * hsv[1] * radius, bar / 4, paint);
        paint.setColor(Color.GRAY);
        canvas.drawLine(hsv[2] * getWidth(), barTop, hsv[2] * getWidth(), getHeight(), paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
            return true;
        float x = event.getX(), y = event.getY();
        // Here one view holds both parts, and a touch near or below the strip sets value from x;
        // the library itself keeps lightness on a separate LightnessSlider view.
        if (y < barTop - bar / 4) {
            float dx = x - cx, dy = y - cy;
            hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
            hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
        } else {
            hsv[2] = Math.max(0f, Math.min(1f, x / getWidth()));
        }
        invalidate();
        int color = Color.HSVToColor(hsv);
        for (OnColorChangedListener listener : listeners) listener.onColorChanged(color);
        return true;
    }
}

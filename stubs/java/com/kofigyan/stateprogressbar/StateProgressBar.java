// Stand-in for the kofigyan StateProgressBar library: numbered step circles joined by a line, with a description under each.
package com.kofigyan.stateprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class StateProgressBar extends View {
    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Colours and sizes are fixed in this stub, with no setters for them, whereas the library lets
     * them be set.
     */
    private static final int DONE = 0xFF2196F3, TODO = 0xFFDDDDDD;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final float radius = 16 * density;
    private String[] descriptions = new String[0];
    private int max = 5;
    private boolean animate;
    /** How far the progress has come, in states (1 = first state reached); animated between states. */
    private float shown = 1;
    private ValueAnimator animator;

    public StateProgressBar(Context context) {
        this(context, null);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The AttributeSet is only passed on to View and nothing is read from it, so XML attributes
     * for the state count, current state or colours have no effect here, unlike the library, which
     * reads its own styled attributes.
     */
    public StateProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(13 * density);
        textPaint.setColor(0xFF555555);
        paint.setStrokeWidth(4 * density);
    }

    public void setStateDescriptionData(String[] data) {
        descriptions = data;
        requestLayout();
        invalidate();
    }

    public void enableAnimationToCurrentState(boolean enable) {
        animate = enable;
    }

    public void setMaxStateNumber(StateNumber number) {
        max = number.getValue();
        invalidate();
    }

    public void setCurrentStateNumber(StateNumber number) {
        if (animator != null) animator.cancel();
        if (!animate) {
            shown = number.getValue();
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(shown, number.getValue());
        animator.setDuration(400);
        animator.addUpdateListener(a -> {
            shown = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setStateNumberTypeface(String assetPath) {
        numberPaint.setTypeface(fromAsset(assetPath));
        invalidate();
    }

    public void setStateDescriptionTypeface(String assetPath) {
        textPaint.setTypeface(fromAsset(assetPath));
        invalidate();
    }

    /** The font under assets/, or the default font when the asset is missing. */
    private Typeface fromAsset(String path) {
        try {
            return Typeface.createFromAsset(getContext().getAssets(), path);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (radius * 2 + 8 * density + (descriptions.length > 0 ? textPaint.getTextSize() * 2 : 0));
        setMeasuredDimension(resolveSize((int) (max * radius * 4), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) max;
        float cy = getPaddingTop() + 4 * density + radius;
        for (int i = 0; i < max; i++) {
            float cx = getPaddingLeft() + step * (i + 0.5f);
            if (i < max - 1) {
                float done = Math.max(0, Math.min(1, shown - 1 - i));
                paint.setColor(TODO);
                canvas.drawLine(cx, cy, cx + step, cy, paint);
                paint.setColor(DONE);
                canvas.drawLine(cx, cy, cx + step * done, cy, paint);
            }
            boolean reached = shown >= i + 1;
            paint.setColor(reached ? DONE : TODO);
            canvas.drawCircle(cx, cy, radius, paint);
            numberPaint.setColor(reached ? 0xFFFFFFFF : 0xFF888888);
            canvas.drawText(String.valueOf(i + 1), cx, cy - (numberPaint.ascent() + numberPaint.descent()) / 2, numberPaint);
            if (i < descriptions.length)
                canvas.drawText(descriptions[i], cx, cy + radius + textPaint.getTextSize() * 1.5f, textPaint);
        }
    }
}

/*
 * A TextView that can draw its text along a circle instead of in lines. In curve mode, onMeasure
 * forces a square view as wide as the offered width and keeps that width in pw. onDraw then sizes
 * the text to fit, builds a circular path from pw and the text size, and draws the text along it.
 * Toggling the curve or its direction requests a new layout so the size is recomputed.
 */
package ir.privolor.logomaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class CurveTextView extends TextView {
    Path mArc;
    int pw;
    boolean userSetCurveSize = false;

    private Path.Direction direction = Path.Direction.CW;
    private boolean isCurve = false;

    public CurveTextView(Context context) {
        super(context);
    }

    public CurveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isCurve) {
            // Refitting happens on every draw and uses the width saved by the last onMeasure.
            refitText(getText().toString(), pw, pw);
            makeArc();
            canvas.drawTextOnPath(getText().toString(), mArc, 0, 0, getPaint());
        } else
            super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isCurve) {
            int ph = MeasureSpec.getSize(heightMeasureSpec);
            int pw = MeasureSpec.getSize(widthMeasureSpec);
            System.out.println("ph:" + ph + " pw:" + pw);
            this.pw = pw;
            // Height is set equal to width so the whole circle fits in the view.
            setMeasuredDimension(pw, pw);
        }
    }


    private void makeArc() {
        mArc = new Path();
        // The radius is reduced by the text size to leave room for the glyphs; with pw 400 and
        // size 40 the circle is centered at (200, 200) with radius 160.
        mArc.addCircle(pw / 2.0f, pw / 2.0f, (pw / 2.0f) - getTextSize(), direction);
    }


    private void refitText(String text, final int textWidth, final int textHeight) {

        if (userSetCurveSize)
            return;
        if (textHeight <= 0 || textWidth <= 0)
            return;

        // The height cap is a quarter of the padded height: 400 px with no padding gives 100.
        float targetHeight = ((textHeight - getPaddingTop() - getPaddingBottom()) * 0.5f) / 2f;
        // With 400 px and no padding the width target is 800.
        float targetWidth = (textWidth - getPaddingLeft() - getPaddingRight()) * 2f;

        final float threshold = 0.5f; // How close we have to be

        float high = 800;
        float low = 10;

        Paint testPaint = new Paint();
        testPaint.set(getPaint());


        // A binary search between 10 and 800 that stops once the bounds are within 0.5. low ends
        // near the largest size whose measured width stays under the target.
        while ((high - low) > threshold) {
            float size = (high + low) / 2;
            testPaint.setTextSize(size);
            if (testPaint.measureText(text) >= targetWidth) {
                high = size; // Too big
            } else {
                low = size; // Too small
            }
        }
        // The result is the smaller of the width fit and the height cap, truncated to whole
        // pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.min(targetHeight, low));

    }

    public boolean isCurve() {
        return isCurve;
    }

    public void setCurve(boolean curve) {
        isCurve = curve;
        requestLayout();
    }


    public void setUserSize(int curveSize) {
        // Once set, the flag makes refitText return early, so automatic fitting stays off for the
        // rest of this view's life.
        userSetCurveSize = true;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, curveSize);
    }

    public Path.Direction getCurveType() {
        return direction;
    }

    public void setCurveType(Path.Direction direction) {
        this.direction = direction;
        requestLayout();
    }
}

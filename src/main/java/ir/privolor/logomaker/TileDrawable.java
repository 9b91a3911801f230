/*
 * A Drawable that paints a repeating pattern. The constructor turns the source into a bitmap once
 * and wraps it in a BitmapShader with the same tile mode on both axes. draw fills the bounds with
 * that shader, so tiles line up with the canvas origin, not the bounds' corner. Alpha and colour
 * filter changes go to the shared paint and trigger a redraw.
 */
package ir.privolor.logomaker;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Repeats the given drawable (rasterised once, vectors included) over its bounds.
 */
public class TileDrawable extends Drawable {

    private final Paint paint = new Paint();

    public TileDrawable(Drawable drawable, Shader.TileMode tileMode) {
        paint.setShader(new BitmapShader(getBitmap(drawable), tileMode, tileMode));
    }

    private static Bitmap getBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is reused directly.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // Other drawables are drawn at their intrinsic size; a size of -1, meaning none, becomes 1
        // px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This sets the bounds of the drawable passed in, which the caller still holds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the tile may contain transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}

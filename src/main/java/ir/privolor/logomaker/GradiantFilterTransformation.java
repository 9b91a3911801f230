/*
 * A Glide BitmapTransformation that tints an image with a two-colour horizontal gradient while
 * keeping its shape. The image is copied into a bitmap from the pool, then a gradient rectangle is
 * drawn over it with SRC_IN, so the gradient shows only where the image has alpha. equals,
 * hashCode and updateDiskCacheKey all depend on both colours, so Glide caches one result for each
 * colour pair.
 */
package ir.privolor.logomaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Recolours the image with a left-to-right gradient colorCode[0] -> colorCode[1], keeping its
 * alpha. The "no colour" value -1565 leaves the image unchanged.
 */
public class GradiantFilterTransformation extends BitmapTransformation {

    private static final String ID = "ir.privolor.logomaker.GradiantFilterTransformation";
    private static final int NO_COLOR = -1565;

    private final int color1, color2;

    public GradiantFilterTransformation(Integer[] colorCode) {
        // Only the first two entries are read: a shorter array throws, and a null entry throws
        // when it is unboxed.
        color1 = colorCode[0];
        color2 = colorCode[1];
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (color1 == NO_COLOR || color2 == NO_COLOR)
            return toTransform;
        int w = toTransform.getWidth(), h = toTransform.getHeight();
        // The output keeps the source's size; outWidth and outHeight are not used.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient runs along x from 0 to the image width, so the left edge gets color1 and
        // the right edge color2.
        paint.setShader(new LinearGradient(0, 0, w, 0, color1, color2, Shader.TileMode.CLAMP));
        // SRC_IN keeps the alpha of the pixels already drawn and takes its colour from the
        // gradient: a transparent pixel stays transparent, and an opaque one becomes the gradient
        // colour at its x.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, w, h, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GradiantFilterTransformation
                && ((GradiantFilterTransformation) o).color1 == color1
                && ((GradiantFilterTransformation) o).color2 == color2;
    }

    @Override
    public int hashCode() {
        // Combines the ID with both colours, so objects that are equal always have equal hashes;
        // int overflow just wraps.
        return ID.hashCode() + 31 * color1 + 961 * color2;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key string joins the ID and both colours, so each colour pair gets its own
        // disk-cache entry; CHARSET is Glide's UTF-8 key charset.
        messageDigest.update((ID + color1 + "," + color2).getBytes(CHARSET));
    }
}

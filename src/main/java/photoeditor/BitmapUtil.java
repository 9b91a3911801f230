package photoeditor;

import android.graphics.Bitmap;

class BitmapUtil {

    /**
     * Crops away the border rows and columns whose pixels all equal color, for example the
     * transparent (0) or background-coloured space around a design. A bitmap made only of that
     * colour comes back unchanged, so the result is never empty. A null bitmap (a failed capture)
     * stays null.
     */
    static Bitmap removeMargins(Bitmap bitmap, int color) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (pixels[y * w + x] != color) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = y;
                }
            }
        }
        if (right < 0) return bitmap;
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}

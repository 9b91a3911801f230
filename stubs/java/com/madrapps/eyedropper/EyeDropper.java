// Stand-in for the madrapps EyeDropper library: reports the colour of the drawn pixel under the finger.
package com.madrapps.eyedropper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class EyeDropper {
    public interface ColorSelectionListener {
        void onColorSelected(int color);
    }

    /** Attaches a touch listener to the view; each touch draws the view into a bitmap and reads the touched pixel. */
    public EyeDropper(View view, ColorSelectionListener listener) {
        view.setOnTouchListener((v, event) -> {
            int x = (int) event.getX(), y = (int) event.getY();
            if (x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight()) return true;
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(bitmap));
            int color = bitmap.getPixel(x, y);
            bitmap.recycle();
            listener.onColorSelected(color);
            return true;
        });
    }
}

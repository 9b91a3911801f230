/*
 * Checks BitmapUtil.removeMargins on a 10×8 white bitmap holding two coloured pixels, then on a
 * background colour no pixel has, an all-transparent bitmap and null.
 */
package photoeditor;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

/** The margin removal of the save options. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {
    @Test
    public void removeMarginsKeepsTheSmallestBoxOfPixelsThatDifferFromTheBackground() {
        Bitmap b = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        b.setPixel(2, 3, Color.RED);
        b.setPixel(6, 5, Color.BLUE);
        Bitmap cut = BitmapUtil.removeMargins(b, Color.WHITE);
        // Red at (2,3) and blue at (6,5) bound columns 2 to 6 and rows 3 to 5, giving 5×3, with
        // red at the crop's (0,0) and blue at (4,2).
        assertEquals("5x3", cut.getWidth() + "x" + cut.getHeight());
        assertEquals(Color.RED, cut.getPixel(0, 0));
        assertEquals(Color.BLUE, cut.getPixel(4, 2));
        // against another background nothing is a margin; an empty design keeps its size; no capture stays none
        assertEquals(10, BitmapUtil.removeMargins(b, Color.TRANSPARENT).getWidth());
        Bitmap empty = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertSame(empty, BitmapUtil.removeMargins(empty, Color.TRANSPARENT));
        assertNull(BitmapUtil.removeMargins(null, Color.TRANSPARENT));
    }
}

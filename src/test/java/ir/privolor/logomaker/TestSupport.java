package ir.privolor.logomaker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.MediaStoreProvider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests: the host's MediaStore, waiting on the main looper, and screen PNGs. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Registers the stand-in for the system's MediaStore, as the device would provide it, and puts the public
     * folders (Pictures...) under the external storage as on a device (Robolectric keeps them apart). Each test
     * has new folders, so FileProvider's static cache of the folders of an earlier test is emptied.
     */
    public static void installMediaStore() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Runs the main looper until the condition holds, for work that arrives from other threads (network). */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks the first view of the activity's window that shows the string, as the user taps a label. */
    public static void clickText(Activity activity, int stringId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

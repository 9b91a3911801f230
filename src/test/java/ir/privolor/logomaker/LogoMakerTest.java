/*
 * Robolectric tests of the logo maker: a form with brand title, description and subject list, then
 * a preview screen that builds previews from the chosen sticker packs. Before each test, sticker
 * PNGs and font files are written into the download folder from Setting, at the relative paths the
 * app reads, so it finds them as downloaded content. Previews are checked through the adapter's
 * private item list read by reflection. Images are awaited because Glide loads them off the main
 * thread, and Glide is torn down after each test so its state does not carry over.
 */
package ir.privolor.logomaker;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ir.privolor.logomaker.Activity.LogoMakerActivity;
import ir.privolor.logomaker.Activity.MakedLogosActivity;
import ir.privolor.logomaker.Fragment.StickerBSFragment;
import ir.privolor.logomaker.Obj_Adapter.LogoMakerAdapter;
import ir.privolor.logomaker.Obj_Adapter.obj_subj_slctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The logo maker: brand title, description and subjects, then 100 previews. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoMakerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Absolute paths written by placeDownloads; the rules test compares each preview's chosen logo
     * and font with them.
     */
    private String blackLogo, redLogo, faFont, engFont;

    /** The first two sticker packs (one logo each, black and red) and the font pack, as the download leaves them. */
    @Before
    public void placeDownloads() throws Exception {
        // One black and one red logo, so both colour rules can be exercised: a black logo must get
        // a palette colour, a coloured one keeps its own.
        blackLogo = logo("stickers_v2/weather/b&w/1.lwavem", Color.BLACK);
        redLogo = logo("stickers_v2/transport/color/008-cabriolet.lwavem", Color.RED);
        // The Persian font is a bundled asset copied under another file name; the Latin one is
        // read from the host machine's font folder, so that file must exist where the tests run.
        faFont = download(app.getAssets().open("fonts/Fa/Estedad-Medium.ttf"), "fonts/Fa/Homa.ttf");
        engFont = download(new FileInputStream("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf"), "fonts/Eng/DejaVuSansMono.ttf");
    }

    @After
    public void tearDown() {
        // Resets the Glide singleton so queued loads and caches from this test don't reach the
        // next one.
        Glide.tearDown();
    }

    private String download(InputStream in, String name) throws Exception {
        // name is relative to the download folder; mkdirs creates nested pack folders, and
        // REPLACE_EXISTING lets reruns overwrite files. The returned path is the one the app will
        // later report.
        File file = new File(new Setting(app).getDlFilesPath(), name);
        file.getParentFile().mkdirs();
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
        return file.getPath();
    }

    private String logo(String name, int color) throws Exception {
        // A 64×64 bitmap filled with one colour and saved as lossless PNG, so every decoded pixel
        // is exactly that colour.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return download(new ByteArrayInputStream(png.toByteArray()), name);
    }

    /**
     * True once any drawable has been set on the image, which is how finished asynchronous loads
     * are detected.
     */
    private static boolean loaded(View row, int image) {
        return ((ImageView) row.findViewById(image)).getDrawable() != null;
    }

    @Test
    public void makesHundredPreviewsFromTheChosenSubjects() throws Exception {
        LogoMakerActivity maker = Robolectric.buildActivity(LogoMakerActivity.class, new Intent(app, LogoMakerActivity.class)).setup().get();
        ((TextInputLayout) maker.findViewById(R.id.til_title)).getEditText().setText("موج");
        ((TextInputLayout) maker.findViewById(R.id.til_desc)).getEditText().setText("طراحی لوگو");
        RecyclerView subjects = maker.findViewById(R.id.rc_subj);
        // Lets the subject adapter bind its rows; getChildAt only sees rows already laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // The first two subjects match the two packs placed before the test.
        subjects.getChildAt(0).performClick();
        subjects.getChildAt(1).performClick();
        // Waits up to ten seconds for the second row's sticker so the screenshot shows it.
        TestSupport.waitUntil(() -> loaded(subjects.getChildAt(1), R.id.imgSticker), 10000);
        TestSupport.screenshot(maker, "logo_maker");
        TestSupport.clickText(maker, R.string.lbl_next);

        // Replays the intent the Next button started into a real preview screen.
        MakedLogosActivity made = Robolectric.buildActivity(MakedLogosActivity.class, shadowOf(maker).getNextStartedActivity()).setup().get();
        RecyclerView previews = made.findViewById(R.id.rc);
        // The preview count is 100 even with just two packs chosen.
        assertEquals(100, previews.getAdapter().getItemCount());
        // Only attached rows are checked; every one must show both its logo and its frame before
        // the screenshot.
        TestSupport.waitUntil(() -> {
            for (int i = 0; i < previews.getChildCount(); i++)
                if (!loaded(previews.getChildAt(i), R.id.logo) || !loaded(previews.getChildAt(i), R.id.frame)) return false;
            return true;
        }, 10000);
        TestSupport.screenshot(made, "maked_logos");
        assertEquals("موج", ((TextView) previews.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("طراحی لوگو", ((TextView) previews.getChildAt(0).findViewById(R.id.subtitle)).getText().toString());
    }

    @Test
    public void emptyTitleOrNoSubjectIsRefused() {
        LogoMakerActivity maker = Robolectric.buildActivity(LogoMakerActivity.class, new Intent(app, LogoMakerActivity.class)).setup().get();
        TextInputLayout title = maker.findViewById(R.id.til_title);
        // A whitespace-only title is refused like an empty one.
        title.getEditText().setText("  ");
        TestSupport.clickText(maker, R.string.lbl_next);
        assertEquals("عنوان برند وارد را وارد نمایید!", title.getError().toString());
        title.getEditText().setText("موج");
        TestSupport.clickText(maker, R.string.lbl_next);
        // With a valid title the field error is cleared; the missing subject is then reported by a
        // toast and nothing starts.
        assertNull(title.getError());
        assertEquals("حداقل یک موضوع انتخاب نمایید!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(maker).getNextStartedActivity());
    }

    /** Opens the previews as LogoMakerActivity does, for the first two subjects. */
    private MakedLogosActivity make(String title) {
        // The first two packs are the ones placed by placeDownloads. They are copied into an
        // ArrayList because putParcelableArrayListExtra takes one; the description is empty.
        ArrayList<obj_subj_slctor> subjects = new ArrayList<>(StickerBSFragment.getStickers(new Setting(app), app).subList(0, 2));
        Intent intent = new Intent(app, MakedLogosActivity.class).putExtra("title", title).putExtra("desc", "")
                .putParcelableArrayListExtra("stkrs", subjects);
        return Robolectric.buildActivity(MakedLogosActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static List<MakedLogosActivity.objPrwLogo> previews(MakedLogosActivity made) throws Exception {
        // itms is private in the adapter, hence setAccessible before reading it.
        Field items = LogoMakerAdapter.class.getDeclaredField("itms");
        items.setAccessible(true);
        return (List<MakedLogosActivity.objPrwLogo>) items.get(((RecyclerView) made.findViewById(R.id.rc)).getAdapter());
    }

    /**
     * At size 100, "iiiiWWWW" has different widths in a proportional and a monospaced face, so
     * equal widths within 0.01 identify which file a Typeface came from.
     */
    private static float width(Typeface font) {
        Paint paint = new Paint();
        paint.setTypeface(font);
        paint.setTextSize(100);
        return paint.measureText("iiiiWWWW");
    }

    /**
     * Each preview: a frame of the four frame folders without the ruban packs, any of their files; a logo of the chosen
     * packs; the logo's colour, or a palette colour when the logo is black; the Fa fonts when the title has a Persian
     * letter, else the Eng fonts. A colourable frame is drawn in the preview's colour.
     */
    @Test
    public void previewsPickFrameLogoColourAndFontByTheRules() throws Exception {
        String[] folders = {"frame/frame_abstract", "frame/frame_colorful", "frame/frame_colorable_blue", "frame/frame_colorable_basic"};
        Set<String> used = new HashSet<>();
        // Each title is paired with the font file it must get; one Persian letter in a mostly
        // Latin title is enough to pick the Persian fonts.
        String[][] titles = {{"موج", faFont}, {"Wave", engFont}, {"Wave گ", faFont}};
        for (String[] title : titles) {
            MakedLogosActivity made = make(title[0]);
            float fontWidth = width(Typeface.createFromFile(title[1]));
            for (MakedLogosActivity.objPrwLogo preview : previews(made)) {
                // Collects every frame and logo across all three screens, 300 previews in all.
                used.add(preview.frame);
                used.add(preview.logo);
                // A red logo keeps red; any other logo here is black and must have been given a
                // non-black palette colour.
                if (preview.logo.equals(redLogo)) assertEquals(Color.RED, preview.frameColor);
                else assertNotEquals(Color.BLACK, preview.frameColor);
                assertEquals(title[0], fontWidth, width(preview.font), 0.01f);
            }
        }
        // Both logos must appear; once removed, only frames remain, and they must equal every file
        // in the four folders, so each frame was picked and none came from elsewhere.
        assertTrue(used.remove(blackLogo) && used.remove(redLogo));
        Set<String> frames = new HashSet<>();
        for (String folder : folders)
            for (String name : app.getAssets().list(folder)) frames.add(folder + "/" + name);
        assertEquals(frames, used);

        MakedLogosActivity made = make("موج");
        List<MakedLogosActivity.objPrwLogo> items = previews(made);
        int i = 0;
        while (!items.get(i).frame.contains("_colorable_")) i++;
        RecyclerView rc = made.findViewById(R.id.rc);
        // Scrolls and idles so position i gets a bound view holder.
        rc.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        View row = rc.findViewHolderForAdapterPosition(i).itemView;
        TestSupport.waitUntil(() -> loaded(row, R.id.frame), 10000);
        Bitmap drawn = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.frame)).getDrawable()).getBitmap();
        // Every fully opaque pixel must equal the preview's colour; edge pixels that are partly
        // transparent are skipped, and the count ensures something opaque was checked.
        int opaque = 0;
        for (int x = 0; x < drawn.getWidth(); x++)
            for (int y = 0; y < drawn.getHeight(); y++)
                if (Color.alpha(drawn.getPixel(x, y)) == 255) {
                    assertEquals(items.get(i).frameColor, drawn.getPixel(x, y));
                    opaque++;
                }
        assertTrue(opaque > 0);
        // The title view holds the very Typeface object chosen for that preview.
        assertSame(items.get(i).font, ((TextView) row.findViewById(R.id.title)).getTypeface());
    }
}

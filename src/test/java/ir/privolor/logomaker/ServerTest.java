package ir.privolor.logomaker;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.material.tabs.TabLayout;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import ir.privolor.logomaker.Activity.EditImageActivity;
import ir.privolor.logomaker.Activity.ErrorActivity;
import ir.privolor.logomaker.Activity.ExtractDataActivity;
import ir.privolor.logomaker.Activity.OnlineMakedLogoActivity;
import ir.privolor.logomaker.Activity.showAsGalleryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Using the app's servers (the stand-in in stubs/server): the crash screen's update check, the
 * online logos and the content downloads, each from its own screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The test run must set standin.dir. Without it new File(null) throws NullPointerException and
     * no test in the class can be created.
     */
    private final File standin = new File(System.getProperty("standin.dir"));
    /**
     * Base path the downloads are written under, also used to check which files exist afterwards.
     */
    private final String dl = new Setting(app).getDlFilesPath();

    @After
    public void tearDown() throws Exception {
        // Removing update.properties and bringing the server back keep one test's changes from
        // reaching the next. Glide.tearDown drops Glide's singleton, and with it any requests
        // still held.
        new File(standin, "update.properties").delete();
        server(true);
        Glide.tearDown();
    }

    /** Takes the stand-in down (it stops listening while its work dir holds "down") or brings it back up. */
    private void server(boolean up) throws Exception {
        // The file only asks the server to change state. The loop polls port 80 every 50 ms for up
        // to 10 s until reachability matches, and fails with a message if it never does.
        File down = new File(standin, "down");
        if (up) down.delete();
        else down.createNewFile();
        for (long end = System.currentTimeMillis() + 10000; reachable() != up; Thread.sleep(50))
            assertTrue("stand-in server not " + (up ? "up" : "down"), System.currentTimeMillis() < end);
    }

    private static boolean reachable() {
        // A successful TCP connect is all "reachable" means here; the socket is closed at once.
        try (Socket s = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The crash screen as the crash handler opens it. */
    private ErrorActivity crashScreen() {
        Intent i = new Intent(app, ErrorActivity.class)
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", "java.lang.IllegalStateException: test");
        return Robolectric.buildActivity(ErrorActivity.class, i).setup().get();
    }

    /** Runs the main looper with the clock moving until the condition holds. */
    private static void await(java.util.function.BooleanSupplier done) throws Exception {
        // Each round checks the condition, fails after 20 s, advances the looper clock by 50 ms,
        // then sleeps 20 ms of real time so network threads can progress.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Draws the window into target/screens/<name>.png as it shows two seconds later, once its view animations have
     * played (they run on the window's drawing time, which only a device's frames would set).
     */
    private static void shot(View root, String name) throws Exception {
        // Runs pending work first. The bitmap is at least 1x1, because createBitmap rejects a zero
        // size before layout.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 3; frame++) {
            // Sets the window's drawing time by reflection before each of the three draws, one
            // second apart, so time-based view animations advance.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(new Canvas(b));
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        }
        // The screens.dir property overrides the output folder. Without it, target/screens is
        // used.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void crashScreenNamesTheNewerVersion() throws Exception {
        // The server then reports these package, version code and name values. The bar must show
        // the name and reach full alpha once its fade ends.
        Files.write(new File(standin, "update.properties").toPath(),
                "package=ir.privolor.logomaker\nversionCode=35\nversionName=9.2.0\n".getBytes());
        ErrorActivity a = crashScreen();
        TextView bar = a.findViewById(R.id.err_bar);
        await(() -> bar.getText().toString().contains("9.2.0") && bar.getAlpha() == 1f);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shot(a.getWindow().getDecorView(), "error-update");
    }

    @Test
    public void crashScreenHidesTheBarWhenCurrentAndShowsItWhenTheServerIsDown() throws Exception {
        // With no update.properties the installed version counts as current, and the bar goes
        // GONE.
        TextView current = crashScreen().findViewById(R.id.err_bar);
        await(() -> current.getVisibility() == View.GONE);

        // With the server down the bar still appears, showing the generic update label rather than
        // a version.
        server(false);
        ErrorActivity a = crashScreen();
        TextView bar = a.findViewById(R.id.err_bar);
        await(() -> bar.getAlpha() == 1f);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(a.getString(R.string.lbl_err_update), bar.getText().toString());
        shot(a.getWindow().getDecorView(), "error-server-down");
    }

    @Test
    public void onlineLogosShowTheGridAndOpenTheGalleryAtTheTappedImage() throws Exception {
        OnlineMakedLogoActivity a = Robolectric.buildActivity(OnlineMakedLogoActivity.class,
                new Intent(app, OnlineMakedLogoActivity.class)).setup().get();
        RecyclerView grid = a.findViewById(R.id.rc);
        // Four items, each with its image loaded; loaded() alone would pass on an empty grid.
        await(() -> grid.getChildCount() == 4 && loaded(grid, R.id.imgSticker));
        assertTrue(((TextView) a.findViewById(R.id.desc)).getText().toString().startsWith("نمونه لوگوهای ساخته‌شده"));
        shot(a.getWindow().getDecorView(), "online-logos");

        // Tapping item 1 must open the gallery at page 1, with all four thumbnails below it.
        grid.getChildAt(1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        showAsGalleryActivity g = Robolectric.buildActivity(showAsGalleryActivity.class, open).setup().get();
        ViewGroup gallery = g.findViewById(R.id.scroll_gallery_view);
        assertEquals(1, ((ViewPager) gallery.getChildAt(0)).getCurrentItem());
        // The thumbnail strip is the first child of the gallery view's second child.
        ViewGroup thumbs = (ViewGroup) ((ViewGroup) gallery.getChildAt(1)).getChildAt(0);
        assertEquals(4, thumbs.getChildCount());
        await(() -> loaded(thumbs, 0));
        shot(g.getWindow().getDecorView(), "online-logos-gallery");
        // A new Glide request for the same image has no placeholder, so options given to the
        // thumbnails did not become defaults of other requests.
        assertEquals("the thumbnails' options stay theirs", 0, Glide.with(g).load(open.getStringArrayListExtra("imgs").get(1)).getPlaceholderId());
    }

    /** Glide has put its image into each child of the list (or into the child's view of that id). */
    private static boolean loaded(ViewGroup list, int id) {
        // When id is 0 the children themselves are the ImageViews. The loop returns false at the
        // first view not yet loaded, and true for an empty list.
        for (int i = 0; i < list.getChildCount(); i++)
            if (!loaded(id == 0 ? (ImageView) list.getChildAt(i) : list.getChildAt(i).findViewById(id))) return false;
        return true;
    }

    /** Glide has put the image into the view. */
    private static boolean loaded(ImageView v) {
        // A fresh target reads the request Glide stored on the view. It is null when no load has
        // started there.
        Request r = new DrawableImageViewTarget(v).getRequest();
        return r != null && r.isComplete();
    }

    @Test
    public void onlineLogosToastAndCloseWhenTheServerIsDown() throws Exception {
        server(false);
        OnlineMakedLogoActivity a = Robolectric.buildActivity(OnlineMakedLogoActivity.class,
                new Intent(app, OnlineMakedLogoActivity.class)).setup().get();
        // With the server down the screen closes itself after showing a fixed error toast.
        await(a::isFinishing);
        assertEquals("خطا در دریافت اطلاعات ❌", ShadowToast.getTextOfLatestToast());
    }

    /** The editor as the home screen's new design opens it, its tools shown. */
    private ActivityController<EditImageActivity> editor() {
        Intent i = new Intent(app, EditImageActivity.class).putExtra("WIDTH", 1000).putExtra("HEIGHT", 1000);
        ActivityController<EditImageActivity> c = Robolectric.buildActivity(EditImageActivity.class, i).setup();
        // 1100 ms lets the editor's delayed start finish and show its tools.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        return c;
    }

    /** Taps the editor's tool at that place in its tool list and gives the panel it opens. */
    private static DialogFragment tool(EditImageActivity e, int place) {
        // The tool list's child at that adapter position is clicked. The last DialogFragment found
        // is taken as the opened panel, or null if none opened.
        RecyclerView tools = e.findViewById(R.id.rvConstraintTools);
        tools.findViewHolderForAdapterPosition(place).itemView.performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        DialogFragment panel = null;
        for (Object f : e.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment) panel = (DialogFragment) f;
        return panel;
    }

    /**
     * Taps a panel's download prompt, runs the download screen it opens until that closes (seeing its progress
     * when progressShot is given), and resumes the editor.
     */
    private static void download(ActivityController<EditImageActivity> c, View prompt, String progressShot) throws Exception {
        // The prompt must be visible, showing that the panel lacks its pack, and its click must
        // target ExtractDataActivity.
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(ExtractDataActivity.class.getName(), i.getComponent().getClassName());
        // The editor is paused and stopped as a real screen switch would do, then restarted and
        // resumed so the panel reacts to the new files.
        c.pause().stop();
        ExtractDataActivity d = Robolectric.buildActivity(ExtractDataActivity.class, i).setup().get();
        if (progressShot != null) {
            TextView size = d.findViewById(R.id.max_prg), percent = d.findViewById(R.id.cur_prg);
            // Progress looks like "1,024KB/2,048KB". The percent pattern accepts 1% to 99%, so the
            // shot is taken mid-download.
            await(() -> size.getText().toString().matches("[\\d,]+KB/[\\d,]+KB"));
            assertTrue(percent.getText().toString(), percent.getText().toString().matches("[1-9]\\d?%"));
            shot(d.getWindow().getDecorView(), progressShot);
        }
        await(d::isFinishing);
        c.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stickerAndLogoPanelsDownloadAPackAndListIt() throws Exception {
        ActivityController<EditImageActivity> c = editor();
        // Positions 2 and 3 are the sticker and logo tools. Each panel's first tab shows the
        // download prompt, and after the download it lists 6 items.
        for (int place : new int[]{2, 3}) {
            DialogFragment panel = tool(c.get(), place);
            TabLayout tabs = panel.getView().findViewById(R.id.tabs);
            tabs.getTabAt(0).view.performClick();
            download(c, panel.getView().findViewById(R.id.fr_needDl), null);
            RecyclerView grid = panel.getView().findViewById(R.id.rvEmoji);
            assertEquals(View.VISIBLE, grid.getVisibility());
            assertEquals(6, grid.getAdapter().getItemCount());
            await(() -> loaded(grid, R.id.imgSticker));
            shot(panel.getDialog().getWindow().getDecorView(), place == 2 ? "sticker-panel-pack" : "logo-panel-pack");
            panel.getView().performClick();
        }
        // The downloaded packs are unpacked into these paths under the download folder.
        assertTrue(new File(dl, "stickers_v2/weather/b&w/1.lwavem").isFile());
        assertTrue(new File(dl, "logos_v2/animal/color_1/9.lwavem").isFile());
    }

    @Test
    public void emojiPanelDownloadsItsFontAndShowsTheEmoji() throws Exception {
        ActivityController<EditImageActivity> c = editor();
        // Position 4 is the emoji tool, whose content needs a downloaded font.
        DialogFragment panel = tool(c.get(), 4);
        download(c, panel.getView().findViewById(R.id.fr_needDl), null);
        RecyclerView grid = panel.getView().findViewById(R.id.rvEmoji);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertTrue(new File(dl, "fonts/emoji/emojione-android.ttf").isFile());
        TextView emoji = grid.getChildAt(0).findViewById(R.id.txtEmoji), tab = panel.getView().findViewById(R.id.emj_andrd);
        // The grid's typeface differs from the tab's, so the emoji use the downloaded font.
        assertNotSame(tab.getTypeface(), emoji.getTypeface()); // the downloaded font, not the app's default
        shot(panel.getDialog().getWindow().getDecorView(), "emoji-panel-font");
    }

    @Test
    public void textEditorDownloadsThePersianFonts() throws Exception {
        ActivityController<EditImageActivity> c = editor();
        // Position 1 is the text editor, which needs the Persian and English font packs.
        DialogFragment editor = tool(c.get(), 1);
        download(c, editor.getView().findViewById(R.id.fr_needDl), "download-progress");
        assertEquals(View.GONE, editor.getView().findViewById(R.id.fr_needDl).getVisibility());
        assertTrue(new File(dl, "fonts/Fa/Homa.ttf").isFile());
        assertTrue(new File(dl, "fonts/Eng").list().length > 0);
        TextView text = editor.getView().findViewById(R.id.add_text_edit_text), done = editor.getView().findViewById(R.id.add_text_done_tv);
        assertNotSame(done.getTypeface(), text.getTypeface()); // Homa, not the app's default
        shot(editor.getDialog().getWindow().getDecorView(), "text-editor-fonts");
    }

    /** The download screen as a panel opens it for that pack. */
    private ExtractDataActivity downloadScreen(String type, String pack) {
        // A plain Activity acts as the caller. beginDownload starts an intent from it, and that
        // intent builds the download screen.
        Activity panel = Robolectric.buildActivity(Activity.class).setup().get();
        ExtractDataActivity.beginDownload(panel, type, dl + pack);
        return Robolectric.buildActivity(ExtractDataActivity.class, shadowOf(panel).getNextStartedActivity()).setup().get();
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        ExtractDataActivity d = downloadScreen("fonts", "/fonts3-1");
        View cancel = d.findViewById(R.id.txt_cansel);
        // Cancel must still be enabled when clicked; a finished download would make the check
        // meaningless.
        assertTrue("download already over", cancel.isEnabled());
        cancel.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.isFinishing());
        // Five seconds of real time plus looper runs, after which neither the unpacked folder nor
        // the zip may remain.
        for (int i = 0; i < 50; i++) { // longer than the whole pack takes
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(new File(dl, "fonts").exists());
        assertFalse(new File(dl, "fonts3-1.zip").exists());
    }

    @Test
    public void aMissingPackShowsTheErrorAndCloses() throws Exception {
        // The server has no such pack. The screen must close with the extraction error and leave
        // no partial zip behind.
        ExtractDataActivity d = downloadScreen("sticker_v2", "/stickers_v2/sport");
        await(d::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("خطای بازگشایی فایل"));
        assertFalse(new File(dl, "stickers_v2/sport.zip").exists());
    }

    @Test
    public void aZipEntryOutsideTheDownloadFolderOrUnderAnotherPasswordIsRefused() throws Exception {
        File zip = new File(app.getCacheDir(), "evil.zip");
        ZipParameters p = new ZipParameters();
        p.setEncryptFiles(true);
        p.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        // The entry name climbs out of the extraction folder through "..".
        p.setFileNameInZip("../evil.txt");
        try (ZipFile z = new ZipFile(zip, "<zip-password>".toCharArray())) {
            z.addStream(new java.io.ByteArrayInputStream("x".getBytes()), p);
        }
        ExtractDataActivity d = Robolectric.buildActivity(ExtractDataActivity.class).setup().get();
        // extractFile must return false and write nothing beside the download folder, and the
        // toast names the entry it refused.
        assertFalse(d.extractFile(zip.getPath()));
        assertFalse(new File(new File(dl).getParentFile(), "evil.txt").exists());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("evil.txt"));

        File locked = new File(app.getCacheDir(), "locked.zip");
        // A normal-looking entry path, but the zip is locked with a password other than the app's,
        // so extraction fails with the generic error.
        p.setFileNameInZip("stickers_v2/locked/1.lwavem");
        try (ZipFile z = new ZipFile(locked, "another password".toCharArray())) {
            z.addStream(new java.io.ByteArrayInputStream("x".getBytes()), p);
        }
        assertFalse(d.extractFile(locked.getPath()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("خطای بازگشایی فایل"));
    }
}

/*
 * Drives the editor, My works and My projects screens under Robolectric with native graphics, and
 * checks what saving writes to storage. The helpers build a 1000x1000 editor holding a red
 * sticker, open its save dialog, press a save button and wait for the progress dialog to close.
 * They then take the file whose name sorts last in the Pictures folder and decode it, checking its
 * format and size. The project tests save layers into a .wavelm file under the app's external
 * files dir. They reopen it through the loadPrjct extra and compare each layer's position,
 * transform, bitmap and text settings with what was set before saving.
 */
package ir.privolor.logomaker;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ir.privolor.logomaker.Activity.EditImageActivity;
import ir.privolor.logomaker.Activity.MyProjectActivity;
import ir.privolor.logomaker.Activity.MyWorkActivity;
import ir.privolor.logomaker.PayWebPart.TinyDB;
import ir.privolor.logomaker.PayWebPart.activity.UpgradePlansActivity;
import ir.privolor.logomaker.PayWebPart.obj_adapter.obj_Plan;
import ir.privolor.logomaker.PayWebPart.obj_adapter.obj_user_Plan;
import photoeditor.BrushDrawingView;
import photoeditor.PhotoEditor;
import photoeditor.PhotoEditorView;
import photoeditor.TextStyleBuilder;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Saving designs as images and projects, and the My works and My projects screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveFilesTest {
    /**
     * The permission these tests grant or deny through the shadow application, and expect the
     * editor and the My works screen to request.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Moves the main looper's clock forward by ms and runs everything that falls due in that span,
     * so posted delays and animations fire without real waiting.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private File pictures() {
        // Saved images are expected in a WaveLogoMaker folder of the public Pictures directory.
        // Both save() and the My works test read and write there.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WaveLogoMaker");
    }

    /** A new 1000x1000 design, as the home screen opens it, with a 200x100 red sticker on it. */
    private EditImageActivity editor(boolean granted) throws Exception {
        // Runs before the activity is built, so the media store setup is already in place when the
        // editor saves.
        TestSupport.installMediaStore();
        // Clears the showFhledi flag before the editor starts, so the editor opens with that
        // first-run step treated as done.
        new Setting(app).setIsFrst("showFhledi", false);
        if (granted) shadowOf(app).grantPermissions(WRITE);
        // The WIDTH and HEIGHT extras give a 1000x1000 canvas. Saves that keep margins come out
        // 1000x1000, while margin removal crops to the 200x100 sticker.
        EditImageActivity a = open(new Intent(app, EditImageActivity.class).putExtra("WIDTH", 1000).putExtra("HEIGHT", 1000));
        Bitmap red = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Adds the bitmap as a sticker layer. It becomes child 1 of the canvas, after the
        // background at child 0, as the project test relies on.
        a.onStickerClick(red, new Integer[]{-1565, -1565});
        idle(100);
        return a;
    }

    private static EditImageActivity open(Intent intent) {
        // setup() runs create, start, resume and visible. The one-second idle lets the editor's
        // delayed start-up work run before the test touches it.
        EditImageActivity a = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        idle(1000);
        return a;
    }

    /** The editor's engine, to add layers as the editor's tools do. */
    private static PhotoEditor photoEditor(EditImageActivity a) throws ReflectiveOperationException {
        // mPhotoEditor is private, so reflection reaches the engine that adds text and brush
        // layers the way the editor's tools do.
        Field f = EditImageActivity.class.getDeclaredField("mPhotoEditor");
        f.setAccessible(true);
        return (PhotoEditor) f.get(a);
    }

    private static Dialog saveDialog(EditImageActivity a) {
        // The 400 ms idle lets the dialog show before it is taken as the latest dialog.
        a.findViewById(R.id.imgSave).performClick();
        idle(400);
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a save button of the save dialog and waits until the saving dialog goes. */
    private File save(Dialog d, int button) {
        d.findViewById(button).performClick();
        // After the click the latest dialog is the saving progress dialog, not the save dialog.
        // Once it stops showing, the file has been written.
        Dialog saving = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil(() -> !saving.isShowing(), 20000);
        // Needs the Pictures folder to exist. It picks the file whose name sorts last and treats
        // that as the newest save.
        File newest = null;
        for (File f : pictures().listFiles())
            if (newest == null || f.getName().compareTo(newest.getName()) > 0) newest = f;
        return newest;
    }

    private static Bitmap image(File f, String mime, int w, int h) {
        // Passing Options makes decodeFile fill outMimeType. One decode therefore checks both the
        // encoder used and the pixel size, e.g. "image/png" and "200x100" for a trimmed sticker.
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap b = BitmapFactory.decodeFile(f.getPath(), o);
        assertEquals(mime, o.outMimeType);
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
        return b;
    }

    @Test
    public void savesPngJpgAndWebpWithTheChosenBackgroundAndMargins() throws Exception {
        EditImageActivity a = editor(true);
        Dialog d = saveDialog(a);
        // PNG as the dialog starts: transparent background, margins removed
        Bitmap png = image(save(d, R.id.alrt_savePng), "image/png", 200, 100);
        // With margins removed the image is only the sticker, so even pixel (0,0) is its red.
        assertEquals(Color.RED, png.getPixel(0, 0));
        // JPG has no transparency: the switch goes and the swatch's white is saved, margins kept; then the user picks cyan on the wheel
        ((Spinner) d.findViewById(R.id.sp_export)).setSelection(1);
        idle(100);
        assertEquals(View.GONE, d.findViewById(R.id.sch_trans_bg).getVisibility());
        // This click turns the margin switch off, so this save and every later one keep the full
        // 1000x1000 canvas.
        d.findViewById(R.id.sch_rmv_margin).performClick();
        int white = image(save(d, R.id.alrt_savePng), "image/jpeg", 1000, 1000).getPixel(5, 5);
        // JPEG is lossy, so white is checked as each channel above 250 rather than exactly. The
        // hex string is the failure message.
        assertTrue(Integer.toHexString(white), Color.red(white) > 250 && Color.green(white) > 250 && Color.blue(white) > 250);
        d.findViewById(R.id.clolor_picker).performClick();
        idle(600);
        Dialog picker = ShadowDialog.getLatestDialog();
        View wheel = picker.findViewById(R.id.color_picker_view);
        // One ACTION_DOWN at the middle of the wheel's top edge sets the colour before Done is
        // pressed.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 3, wheel.getWidth() / 2f, 0));
        picker.findViewById(R.id.btn_done).performClick();
        Bitmap jpg = image(save(d, R.id.alrt_savePng), "image/jpeg", 1000, 1000);
        // Pixel (5,5) is background and so carries the picked colour. The canvas centre (500,500)
        // is covered by the red sticker.
        assertTrue(Color.red(jpg.getPixel(5, 5)) < 60 && Color.blue(jpg.getPixel(5, 5)) > 200);
        assertTrue(Color.red(jpg.getPixel(500, 500)) > 200 && Color.blue(jpg.getPixel(500, 500)) < 60);
        // PNG with the switch turned off by the user: the swatch's white
        ((Spinner) d.findViewById(R.id.sp_export)).setSelection(0);
        idle(100);
        // Back on PNG the transparent-background switch shows again. One click turns it off, and
        // the margin switch is still off from before, hence 1000x1000.
        d.findViewById(R.id.sch_trans_bg).performClick();
        assertEquals(Color.WHITE, image(save(d, R.id.alrt_savePng), "image/png", 1000, 1000).getPixel(5, 5));
        // WEBP is transparent again
        ((Spinner) d.findViewById(R.id.sp_export)).setSelection(2);
        idle(100);
        // WEBP keeps transparency, so the background corner has alpha 0.
        assertEquals(0, Color.alpha(image(save(d, R.id.alrt_savePng), "image/webp", 1000, 1000).getPixel(5, 5)));
        // Five saves give five files, so no save overwrote another.
        assertEquals(5, pictures().list().length);
        // Insert statement 1 is the second save, the first JPG, so its media record carries
        // image/jpeg.
        assertEquals("image/jpeg", shadowOf(app.getContentResolver()).getInsertStatements().get(1).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        TestSupport.screenshot(a, "editor-saved");
    }

    @Test
    public void shareSendsTheSavedImageThroughTheFileProvider() throws Exception {
        EditImageActivity a = editor(true);
        // The share button saves with the dialog's starting settings and then starts a chooser
        // that wraps a send intent carrying the file's uri.
        save(saveDialog(a), R.id.alrt_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The uri goes through the app's FileProvider authority rather than a plain file path.
        // Reading it back through the content resolver proves the provider serves it.
        assertEquals("ir.privolor.logomaker.provider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // Width 200 shows that sharing used the default margin removal, leaving just the
            // 200x100 sticker.
            assertEquals(200, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void savingWaitsForTheStoragePermission() throws Exception {
        EditImageActivity a = editor(false);
        Dialog d = saveDialog(a);
        d.findViewById(R.id.alrt_savePng).performClick();
        idle(500);
        // Without the permission the click must write nothing. The folder may not even exist yet,
        // and both cases count as empty.
        assertFalse(pictures().exists() && pictures().list().length > 0);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(WRITE, asked.requestedPermissions[0]);
        // A denial is answered silently, with no toast.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertNull(ShadowToast.getLatestToast());
        shadowOf(app).grantPermissions(WRITE);
        // The permission is granted on the shadow app before the callback, so the editor's own
        // check passes. The toast then asks the user to press save again; saving does not resume
        // by itself, so save() clicks once more.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(a.getString(R.string.reclick_save), ShadowToast.getTextOfLatestToast());
        assertNotNull(save(d, R.id.alrt_savePng));
    }

    @Test
    public void backTwiceOpensTheSaveDialogWhenThereIsADesign() throws Exception {
        EditImageActivity a = editor(true);
        // The first back only warns with a toast. The second opens the save dialog, because the
        // canvas holds a sticker, and the activity stays open.
        a.onBackPressed();
        assertEquals(a.getString(R.string.twice_back), ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.alrt_savePng));
        assertFalse(a.isFinishing());
        // A canvas with no layers finishes on the second back instead of asking to save.
        EditImageActivity empty = open(new Intent(app, EditImageActivity.class).putExtra("WIDTH", 1000).putExtra("HEIGHT", 1000));
        empty.onBackPressed();
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void myWorksListsSharesAndDeletesSavedImages() throws Exception {
        TestSupport.installMediaStore();
        shadowOf(app).grantPermissions(WRITE);
        pictures().mkdirs();
        // Two 300x300 PNGs, one blue and one green, are written straight into the folder as if
        // saved earlier, so the list must find files it did not create.
        for (String name : new String[]{"waveLogo_1.PNG", "waveLogo_2.PNG"}) {
            Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            b.eraseColor(name.contains("1") ? Color.BLUE : Color.GREEN);
            try (FileOutputStream out = new FileOutputStream(new File(pictures(), name))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        MyWorkActivity w = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        RecyclerView rc = w.findViewById(R.id.rc);
        idle(500);
        assertEquals(2, rc.getAdapter().getItemCount());
        // A real sleep, because idling the looper does not wait for work on other threads, such as
        // thumbnail loading, before the screenshot.
        Thread.sleep(1000);
        TestSupport.screenshot(w, "my-works");
        rc.getChildAt(0).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(w).getNextStartedActivity();
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ir.privolor.logomaker.provider", uri.getAuthority());
        // Each round deletes the first row and confirms the dialog. left is the number of files
        // that should remain: 1, then 0.
        for (int left = 1; left >= 0; left--) {
            rc.getChildAt(0).findViewById(R.id.delete).performClick();
            idle(100);
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            idle(500);
            assertEquals(left, pictures().list().length);
        }
        // With no files left, the empty-state view shows and the list hides.
        assertEquals(View.VISIBLE, w.findViewById(R.id.ll_noLogo).getVisibility());
        assertEquals(View.GONE, rc.getVisibility());
        TestSupport.screenshot(w, "my-works-empty");
    }

    @Test
    public void myWorksClosesWhenStorageIsRefused() {
        // The permission is not granted here, so the screen requests it on start. Answering with a
        // denial must close the screen.
        MyWorkActivity w = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(w).getLastRequestedPermission();
        w.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertTrue(w.isFinishing());
    }

    /**
     * Mixes quotes, an apostrophe, angle brackets, an ampersand, a backslash, an asterisk and
     * right-to-left letters. The saved project must return every one of these characters
     * unchanged.
     */
    private static final String TEXT = "Wave* \"Logo\" it's <A&B> \\ لوگو";

    @Test
    public void savedProjectIsListedOpensWithItsLayersAndIsDeleted() throws Exception {
        EditImageActivity a = editor(true);
        // a text as the text tool adds it, with an English font from the downloaded pack
        File font = new File(new Setting(app).getDlFilesPath() + "fonts/Eng/DejaVuSans.ttf");
        font.getParentFile().mkdirs();
        Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), font.toPath());
        // The two colours go in as the text colour array and come back as the tag_colors1 and
        // tag_colors2 tags after reopening.
        View text = photoEditor(a).addText(TEXT, new TextStyleBuilder().withTextColor(new Integer[]{Color.BLUE, Color.GREEN})
                .withGravity(Gravity.RIGHT).withTextTypeFace(font.getPath()));
        idle(100);
        PhotoEditorView canvas = a.findViewById(R.id.photoEditorView);
        // Child 0 is the background, child 1 the sticker from editor() and child 2 the text, as
        // the reopened canvas's count of 3 confirms.
        View sticker = canvas.getChildAt(1);
        // Each transform value differs from its default, so losing any one of them shows in the
        // string "100.0 50.0 30.0 1.5 1.5 0.5" compared later.
        sticker.setX(100);
        sticker.setY(50);
        sticker.setRotation(30);
        sticker.setScaleX(1.5f);
        sticker.setScaleY(1.5f);
        sticker.setAlpha(0.5f);
        text.setY(700);
        // Only the text's y is set; x stays where right gravity placed it. The reopened x is
        // compared to this value.
        float textX = text.getX();
        TestSupport.screenshot(a, "project-designed");

        // a free user is sent to upgrade
        Dialog d = saveDialog(a);
        // With no stored plan, saving a project starts UpgradePlansActivity instead of asking for
        // a name.
        d.findViewById(R.id.alrt_savePrgt).performClick();
        assertEquals(UpgradePlansActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // One stored user plan with sku ProPlan lets the following project saves go on to the name
        // prompt.
        obj_user_Plan plan = new obj_user_Plan();
        plan.plan = new obj_Plan();
        plan.plan.p_sku = "ProPlan";
        ArrayList<obj_user_Plan> plans = new ArrayList<>();
        plans.add(plan);
        new TinyDB(app).putListUserPlans(plans);
        // an empty name is refused
        File projects = new File(app.getExternalFilesDir(null), "wavelms");
        // A name of only a space is refused. "my logo" is saved as "my logo.wavelm", so exactly
        // one file is expected.
        for (String name : new String[]{" ", "my logo"}) {
            saveDialog(a).findViewById(R.id.alrt_savePrgt).performClick();
            MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
            input.getInputEditText().setText(name);
            input.getActionButton(DialogAction.POSITIVE).performClick();
            // Two seconds of looper time let each save finish before the next dialog opens.
            idle(2000);
        }
        assertEquals(1, projects.list().length);

        MyProjectActivity m = Robolectric.buildActivity(MyProjectActivity.class).setup().get();
        idle(100);
        View row = ((RecyclerView) m.findViewById(R.id.rc)).getChildAt(0);
        assertEquals("my logo", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // A file saved moments ago is dated "just now".
        assertEquals("just now", ((TextView) row.findViewById(R.id.subTitle)).getText().toString());
        // The size is shown in whole KB by integer division, e.g. 5,300 bytes gives "5KB".
        assertEquals(new File(projects, "my logo.wavelm").length() / 1024 + "KB", ((TextView) row.findViewById(R.id.size)).getText().toString());
        TestSupport.screenshot(m, "my-projects");

        // Tapping the row starts the editor. open() builds it from that started intent, and 2500
        // ms more lets the layers load.
        row.performClick();
        EditImageActivity b = open(shadowOf(m).getNextStartedActivity());
        idle(2500);
        TestSupport.screenshot(b, "project-opened");
        PhotoEditorView opened = b.findViewById(R.id.photoEditorView);
        assertEquals(3, opened.getChildCount());
        View img = opened.getChildAt(1);
        assertEquals("100.0 50.0 30.0 1.5 1.5 0.5", img.getX() + " " + img.getY() + " " + img.getRotation() + " " + img.getScaleX() + " " + img.getScaleY() + " " + img.getAlpha());
        ImageView iv = (ImageView) ((FrameLayout) img).getChildAt(0);
        // The sticker pixel is still red, so the bitmap's content was saved, not only the layer's
        // placement.
        assertEquals(Color.RED, ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(10, 10));
        View txt = opened.getChildAt(2);
        assertEquals(textX + " 700.0", txt.getX() + " " + txt.getY());
        TextView tv = txt.findViewById(R.id.tvPhotoEditorText);
        assertEquals(TEXT, tv.getText().toString());
        // The mask drops vertical gravity bits, so only the horizontal RIGHT is compared.
        assertEquals(Gravity.RIGHT, tv.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The typeface path and the colours are kept as view tags keyed by integer resources, and
        // the project restores those tags.
        assertEquals(font.getPath(), tv.getTag(R.integer.tag_typeface));
        assertEquals(Color.BLUE + " " + Color.GREEN, tv.getTag(R.integer.tag_colors1) + " " + tv.getTag(R.integer.tag_colors2));

        // Deleting through the row's button and its confirmation removes the file and brings back
        // the empty-state view.
        row.findViewById(R.id.delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);
        assertEquals(0, projects.list().length);
        assertEquals(View.VISIBLE, m.findViewById(R.id.ll_noLogo).getVisibility());
    }

    @Test
    public void projectRoundTripKeepsCanvasSizeBrushStrokesAndHiddenLayersAndRefusesABrokenFile() throws Exception {
        // An 800x500 canvas with no sticker checks that a non-square size survives the round trip.
        EditImageActivity a = open(new Intent(app, EditImageActivity.class).putExtra("WIDTH", 800).putExtra("HEIGHT", 500));
        PhotoEditor pe = photoEditor(a);
        BrushDrawingView brush = pe.AddBrushDrawing();
        idle(100);
        // Down at (100,100), then move and up at (300,300), draws a stroke through (200,200) that
        // stays well clear of (600,100).
        for (int act : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            brush.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, act == MotionEvent.ACTION_DOWN ? 100 : 300, act == MotionEvent.ACTION_DOWN ? 100 : 300, 0));
        // A text layer set to GONE must still be GONE after reopening.
        pe.addText("hidden", (Integer[]) null).setVisibility(View.GONE);
        idle(100);
        // Saves through SaveOpenLayers directly, skipping the dialog and the plan check. The
        // ".wavelm" suffix is added, as the loadPrjct name shows.
        new SaveOpenLayers(a, a.findViewById(R.id.photoEditorView)).save("round trip");
        // A project file whose bytes are plain text, not a zip, to check how the editor handles
        // one it cannot read.
        Files.write(new File(app.getExternalFilesDir(null), "wavelms/broken.wavelm").toPath(), "not a zip".getBytes());

        PhotoEditorView opened = open(new Intent(app, EditImageActivity.class).putExtra("loadPrjct", "round trip.wavelm")).findViewById(R.id.photoEditorView);
        idle(2500);
        assertEquals("800x500", opened.getWidth() + "x" + opened.getHeight());
        // The brush layer comes back as an image layer whose bitmap has the full canvas size.
        Bitmap strokes = ((BitmapDrawable) ((ImageView) ((FrameLayout) opened.getChildAt(1)).getChildAt(0)).getDrawable()).getBitmap();
        assertEquals("800x500", strokes.getWidth() + "x" + strokes.getHeight());
        assertNotEquals(0, Color.alpha(strokes.getPixel(200, 200)));
        // Exactly 0 means fully transparent; no paint reached that point.
        assertEquals(0, strokes.getPixel(600, 100));
        assertEquals(View.GONE, opened.getChildAt(2).getVisibility());

        opened = open(new Intent(app, EditImageActivity.class).putExtra("loadPrjct", "broken.wavelm")).findViewById(R.id.photoEditorView);
        idle(2500);
        // A project it cannot read leaves only the background and shows an error toast instead of
        // crashing.
        assertEquals(1, opened.getChildCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("خطا در باز سازی"));
    }
}

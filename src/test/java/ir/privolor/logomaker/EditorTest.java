/*
 * Robolectric tests that open EditImageActivity the way the home screen does and work each tool
 * and property panel through its real views, checking layer tags, transforms and rendered pixels.
 * The class also holds the static helpers that EditorRulesTest imports: looper idling,
 * RecyclerView row clicks, multi-pointer touch events, drags, joystick holds and screenshots.
 * Fixture methods put fonts, packs and a pro plan where the app looks for them; most tests call
 * them before start(), and one adds fonts later and pauses and resumes the activity. Pickers the
 * activity starts for a result are answered through its Robolectric shadow.
 */
package ir.privolor.logomaker;

import android.app.*;
import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.*;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import ir.privolor.logomaker.Activity.*;
import ir.privolor.logomaker.Fragment.*;
import ir.privolor.logomaker.Obj_Adapter.DBAdapter;
import ir.privolor.logomaker.PayWebPart.TinyDB;
import ir.privolor.logomaker.PayWebPart.obj_adapter.*;
import photoeditor.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The design editor as the home screen opens it: each tool and layer property on the canvas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class EditorTest {
  /**
   * Kept so tests can pause, resume or recreate the activity. start() sets a and canvas fresh each
   * time.
   */
  ActivityController<EditImageActivity> ctl;
  EditImageActivity a;
  PhotoEditorView canvas;

  /** The host decodes the picked image as Android does (Robolectric's own answer is a blank bitmap). */
  @Implements(MediaStore.Images.Media.class)
  public static class GalleryMedia {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws Exception {
      try (InputStream in = cr.openInputStream(uri)) {
        return BitmapFactory.decodeStream(in);
      }
    }
  }

  static Context app() {
    return RuntimeEnvironment.getApplication();
  }

  void start() {
    // A 1000 by 1000 design. On this 400dp-wide screen the zoom test expects the canvas to open at
    // scale 0.4.
    start(new Intent(app(), EditImageActivity.class).putExtra("WIDTH", 1000).putExtra("HEIGHT", 1000));
  }

  /** The editor opened with that intent, its help prompts already seen. */
  void start(Intent intent) {
    Setting s = new Setting(app());
    s.setIsFrst("showFhledi", false);
    s.setIsFrst("showhlimfl3", false);
    ctl = Robolectric.buildActivity(EditImageActivity.class, intent).setup();
    a = ctl.get();
    canvas = v(R.id.photoEditorView);
    // The 1.5 second idle lets work posted during setup finish before tests touch views.
    idle(1500);
  }

  static <T extends View> T in(View root, int id) {
    return root.findViewById(id);
  }

  static <T extends View> T in(Fragment f, int id) {
    return f.getView().findViewById(id);
  }

  <T extends View> T v(int id) {
    return a.findViewById(id);
  }

  static void idle(long ms) {
    ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
  }

  static void click(RecyclerView rv, int pos) {
    // Scrolling and idling bring the row into the adapter's range. Relaying out at the same bounds
    // then binds its holder before the click.
    rv.scrollToPosition(pos);
    shadowOf(Looper.getMainLooper()).idle();
    rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
    row(rv, pos).performClick();
    // Runs the click's posted effects.
    idle(300);
  }

  static View row(RecyclerView rv, int pos) {
    // Throws NullPointerException when no holder is bound at pos.
    return rv.findViewHolderForAdapterPosition(pos).itemView;
  }

  <T extends Fragment> T frag(Class<T> c) {
    // Returns the first visible fragment of that type, or null when none shows.
    for (Fragment f : a.getSupportFragmentManager().getFragments())
      if (c.isInstance(f) && f.isVisible()) return c.cast(f);
    return null;
  }

  void tool(int pos) {
    v(R.id.addLayer).performClick();
    // Tool positions as the tests use them: 0 frame, 1 text, 2 sticker, 3 logo, 4 emoji, 5 brush,
    // 6 gallery image.
    click(v(R.id.rvConstraintTools), pos);
  }

  void prop(int pos) {
    v(R.id.properties).performClick();
    // The items depend on the selected layer. For a frame, 0 is size and move, 3 rotate, 4 mirror
    // and 5 filters; for a brush, 5 is the eraser and 6 delete.
    click(v(R.id.rc_properties), pos);
  }

  /** A touch event with one pointer per (x, y) pair. */
  static MotionEvent ev(int action, float... xy) {
    // One pointer per pair of values; a trailing odd value is ignored.
    MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[xy.length / 2];
    MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[pp.length];
    for (int i = 0; i < pp.length; i++) {
      pp[i] = new MotionEvent.PointerProperties();
      // Pointer ids run from 0, so the second pointer is index 1, which the POINTER_DOWN event in
      // the pinch gesture names.
      pp[i].id = i;
      pc[i] = new MotionEvent.PointerCoords();
      pc[i].x = xy[2 * i];
      pc[i].y = xy[2 * i + 1];
    }
    long t = SystemClock.uptimeMillis();
    // Down time and event time are the same instant; pressure and size are 1, and the remaining
    // fields are 0.
    return MotionEvent.obtain(t, t, action, pp.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  static void touch(View v, int action, float x, float y) {
    v.dispatchTouchEvent(ev(action, x, y));
  }

  static void drag(View v, float x0, float y0, float x1, float y1) {
    touch(v, MotionEvent.ACTION_DOWN, x0, y0);
    // Four equal steps: a drag from x = 20 to x = 380 moves through 110, 200, 290 and 380.
    for (int k = 1; k <= 4; k++) touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 4, y0 + (y1 - y0) * k / 4);
    touch(v, MotionEvent.ACTION_UP, x1, y1);
    idle(300);
  }

  /** Holds the joystick knob at (fx, fy) of its size for ms, then lets go. */
  static void joystick(View j, float fx, float fy, long ms) {
    touch(j, MotionEvent.ACTION_DOWN, j.getWidth() / 2f, j.getHeight() / 2f);
    // fx and fy are fractions of the view's size: (1, 0.5) holds the knob at the middle of the
    // right edge, pushing right.
    touch(j, MotionEvent.ACTION_MOVE, j.getWidth() * fx, j.getHeight() * fy);
    // The main looper runs for ms with the knob held, so any motion the joystick repeats over time
    // takes effect.
    idle(ms);
    touch(j, MotionEvent.ACTION_UP, 0, 0);
  }

  void shot(String name) throws Exception {
    TestSupport.screenshot(a, name);
  }

  static void shot(Dialog d, String name) throws Exception {
    View v = d.getWindow().getDecorView();
    // Draws the dialog's decor view at its own size. Files go to the screens.dir system property,
    // or target/screens if that is unset.
    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    File f = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
    f.getParentFile().mkdirs();
    try (FileOutputStream o = new FileOutputStream(f)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, o);
    }
  }

  static String dl() {
    return new Setting(app()).getDlFilesPath();
  }

  /** A downloaded font, as the download leaves it, copied from a machine font. */
  static File font(String rel, String machineFont) throws Exception {
    File f = new File(dl() + rel);
    f.getParentFile().mkdirs();
    // Files.copy throws if the target already exists, so each path can be placed only once per
    // test.
    Files.copy(new File("/usr/share/fonts/truetype/dejavu/" + machineFont).toPath(), f.toPath());
    return f;
  }

  static void fonts() throws Exception {
    // Clears the oldFonts1 first-run flag before the font files are placed.
    new Setting(app()).setIsFrst("oldFonts1", false);
    font("fonts/Fa/Homa.ttf", "DejaVuSans.ttf");
    font("fonts/Fa/Titr.ttf", "DejaVuSans-Bold.ttf");
    font("fonts/Eng/Mono.ttf", "DejaVuSansMono.ttf");
  }

  /** A downloaded content pack, as the download leaves it (the stand-in server's pack files). */
  static void pack(String rel) throws Exception {
    // Each subdirectory of the pack is a kind, and its files are copied one level deep. list()
    // returns null for a missing folder, which throws here.
    for (String kind : new File("stubs/server/data/packs/" + rel).list())
      for (File f : new File("stubs/server/data/packs/" + rel + "/" + kind).listFiles()) {
        File t = new File(dl() + rel + "/" + kind + "/" + f.getName());
        t.getParentFile().mkdirs();
        Files.copy(f.toPath(), t.toPath());
      }
  }

  /** The user's plans as UserPlans stores them after the payment server answers: a pro plan. */
  static void plan() {
    obj_user_Plan p = new obj_user_Plan();
    p.plan = new obj_Plan();
    p.plan.p_sku = "ProPlan";
    // A single plan with SKU ProPlan is stored as the whole plan list.
    new TinyDB(app()).putListUserPlans(new ArrayList<>(Collections.singletonList(p)));
  }

  View addFrame(int colorTile) {
    tool(0);
    FrameBSFragment f = frag(FrameBSFragment.class);
    click(in(f, R.id.rc_colors), colorTile);
    click(in(f, R.id.rvEmoji), 0);
    // The new layer is the last child of the canvas.
    return canvas.getChildAt(canvas.getChildCount() - 1);
  }

  View addText(String text, int colorTile) {
    tool(1);
    View d = frag(TextEditorDialogFragment.class).getView();
    ((EditText) in(d, R.id.add_text_edit_text)).setText(text);
    click(in(d, R.id.add_text_color_picker_recycler_view), colorTile);
    in(d, R.id.add_text_done_tv).performClick();
    idle(300);
    return canvas.getChildAt(canvas.getChildCount() - 1);
  }

  static Bitmap solid(int color) {
    Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
    b.eraseColor(color);
    return b;
  }

  /** Answers the host's activity started for a result, as the user's pick there would. */
  void answer(String action, Intent data) {
    // The started intent may be a chooser that wraps the real request in EXTRA_INTENT. The action
    // is checked on the inner intent when there is one.
    Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
    Intent real = asked.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(action, (real != null ? real : asked).getAction());
    shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
    idle(300);
  }

  /** Takes a photo with the camera button; the camera answers with its small "data" picture. */
  Bitmap photoBackground() {
    v(R.id.imgCamera).performClick();
    Bitmap photo = solid(0xFF1565C0);
    answer(MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", photo));
    return photo;
  }

  static ImageView img(View layer) {
    // An image layer is a FrameLayout whose first child is the ImageView.
    return (ImageView) ((FrameLayout) layer).getChildAt(0);
  }

  static Bitmap bmp(View layer) {
    return ((BitmapDrawable) img(layer).getDrawable()).getBitmap();
  }

  static int tag(View v, int key) {
    // Colours are kept as signed int text, so parseInt of toString returns them; 0xFFFFF3B0, for
    // example, comes back as a negative int.
    return Integer.parseInt(v.getTag(key).toString());
  }

  @Test
  public void frameIsTintedWithTheChosenGradient() throws Exception {
    start();
    View frame = addFrame(5);
    shot("editor_frame");
    assertEquals(2, canvas.getChildCount());
    // Colour tile 5 carries the gradient 0xFFFFF3B0 to 0xFFCA26FF.
    assertEquals(0xFFFFF3B0, tag(img(frame), R.integer.tag_colors1));
    assertEquals(0xFFCA26FF, tag(img(frame), R.integer.tag_colors2));
    // the white ring now shows the gradient's purple end on its right side
    Bitmap b = bmp(frame);
    // Scans leftward along the middle row from the right edge to the first nearly opaque pixel,
    // the ring's outer edge. Green below 0x80 there shows the purple end, not white.
    int x = b.getWidth() - 1;
    while (Color.alpha(b.getPixel(x, b.getHeight() / 2)) < 250) x--;
    assertTrue(Color.green(b.getPixel(x, b.getHeight() / 2)) < 0x80);
  }

  @Test
  public void textNeedsPersianFontsThenTakesColourAlignmentFontAndSpecialCharacters() throws Exception {
    start();
    tool(1);
    TextEditorDialogFragment dlg = frag(TextEditorDialogFragment.class);
    View d = dlg.getView();
    // With no Persian fonts on disk, the dialog shows the download prompt.
    assertEquals(View.VISIBLE, in(d, R.id.fr_needDl).getVisibility());
    in(d, R.id.fr_needDl).performClick();
    Intent dl = shadowOf(a).getNextStartedActivity();
    assertEquals(ExtractDataActivity.class.getName(), dl.getComponent().getClassName());
    assertEquals("fonts", dl.getStringExtra("type"));
    fonts();
    // Pausing and resuming makes the dialog check the disk again, so the prompt hides.
    ctl.pause().resume();
    idle(300);
    assertEquals(View.GONE, in(d, R.id.fr_needDl).getVisibility());
    ((EditText) in(d, R.id.add_text_edit_text)).setText("Wave");
    click(in(d, R.id.add_text_color_picker_recycler_view), 12);
    // One press on the align button gives left gravity, as asserted below.
    in(d, R.id.text_align).performClick();
    // Special character 21 is appended to the typed text, giving the string checked below.
    click(in(d, R.id.rv_sps_char), 21);
    shot(dlg.getDialog(), "editor_text_dialog");
    in(d, R.id.add_text_done_tv).performClick();
    idle(300);
    shot("editor_text");
    TextView t = canvas.getChildAt(1).findViewById(R.id.tvPhotoEditorText);
    assertEquals("Wave\ufdfc", t.getText().toString());
    assertEquals(Gravity.LEFT, t.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    assertEquals(0xFFD53369, tag(t, R.integer.tag_colors1));
    assertTrue(t.getTag(R.integer.tag_typeface).toString().endsWith("fonts/Fa/Homa.ttf"));
  }

  @Test
  public void stickerFromADownloadedPack() throws Exception {
    pack("stickers_v2/weather");
    start();
    tool(2);
    StickerBSFragment f = frag(StickerBSFragment.class);
    ((TabLayout) in(f, R.id.tabs)).getTabAt(0).select();
    click(in(f, R.id.rvEmoji), 3);
    Bitmap want = BitmapFactory.decodeFile(dl() + "stickers_v2/weather/color/1.lwavem");
    View s = canvas.getChildAt(1);
    assertTrue(want.sameAs(bmp(s)));
    // A sticker carries no gradient tag.
    assertNull(img(s).getTag(R.integer.tag_colors1));
  }

  @Test
  public void logoWithItsGradient() throws Exception {
    pack("logos_v2/animal");
    start();
    tool(3);
    StickerBSFragment f = frag(StickerBSFragment.class);
    ((TabLayout) in(f, R.id.tabs)).getTabAt(0).select();
    click(in(f, R.id.rc_colors), 24);
    // The colour change runs off the main thread, so a real sleep lets it finish before the looper
    // is idled.
    Thread.sleep(1000);
    idle(100);
    shot(f.getDialog(), "editor_logo_dialog");
    click(in(f, R.id.rvEmoji), 3);
    shot("editor_logo");
    View logo = canvas.getChildAt(1);
    assertEquals(0xFF00D2FF, tag(img(logo), R.integer.tag_colors1));
    assertEquals(0xFF3A47D5, tag(img(logo), R.integer.tag_colors2));
    // Tinting with the gradient makes the placed bitmap differ from the pack's file.
    assertFalse(BitmapFactory.decodeFile(dl() + "logos_v2/animal/color_1/9.lwavem").sameAs(bmp(logo)));
  }

  @Test
  public void emojiInTheDownloadedEmojiFont() throws Exception {
    // The emoji font file is present before start, so the emoji sheet hides its download prompt.
    font("fonts/emoji/emojione-android.ttf", "DejaVuSerif.ttf");
    start();
    tool(4);
    EmojiBSFragment f = frag(EmojiBSFragment.class);
    assertEquals(View.GONE, in(f, R.id.fr_needDl).getVisibility());
    shot(f.getDialog(), "editor_emoji_dialog");
    click(in(f, R.id.rvEmoji), 0);
    TextView t = canvas.getChildAt(1).findViewById(R.id.tvPhotoEditorText);
    assertEquals(PhotoEditor.getEmojis(a).get(0), t.getText().toString());
    assertEquals(ViewType.EMOJI, canvas.getChildAt(1).getTag());
  }

  @Test
  public void brushDrawsTheChosenShapeColourOpacityAndSize() throws Exception {
    start();
    tool(5);
    PropertiesBSFragment p = frag(PropertiesBSFragment.class);
    in(p, R.id.rd_circle).performClick();
    ((SeekBar) in(p, R.id.sbOpacity)).setProgress(50);
    ((SeekBar) in(p, R.id.sbSize)).setProgress(40);
    click(in(p, R.id.rvColors), 1);
    BrushDrawingView brush = (BrushDrawingView) canvas.getChildAt(1);
    // The asserted pixels show an outline: painted near x = 200 to 215 on the row y = 350, the
    // drag's midpoint, and empty at 230 and at the centre (400, 350).
    drag(brush, 200, 200, 600, 500);
    shot("editor_brush");
    Bitmap b = Extera.screenShot(brush);
    assertEquals(127, Color.alpha(b.getPixel(200, 350)), 3);
    assertEquals(127, Color.alpha(b.getPixel(215, 350)), 3);
    assertEquals(0, Color.alpha(b.getPixel(230, 350)));
    assertEquals(0, Color.alpha(b.getPixel(400, 350)));

    // the screen turns with the sheet open: the sheet comes back without a brush layer, so it closes
    tool(5);
    a = ctl.recreate().get();
    idle(1500);
    for (Fragment f : a.getSupportFragmentManager().getFragments()) assertFalse(f instanceof PropertiesBSFragment);
  }

  @Test
  @Config(shadows = GalleryMedia.class)
  public void imageFromTheGallery() throws Exception {
    start();
    tool(6);
    Bitmap photo = solid(0xFF2E7D32);
    // The photo is written to the cache and returned as a file Uri, which the GalleryMedia shadow
    // decodes.
    File f = new File(app().getCacheDir(), "photo.png");
    try (FileOutputStream o = new FileOutputStream(f)) {
      photo.compress(Bitmap.CompressFormat.PNG, 100, o);
    }
    answer(Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(f)));
    shot("editor_gallery");
    assertTrue(photo.sameAs(bmp(canvas.getChildAt(1))));
  }

  @Test
  public void cameraPhotoReplacesTheDesignAsBackground() throws Exception {
    start();
    addFrame(1);
    Bitmap photo = photoBackground();
    shot("editor_camera");
    // Only the source remains, so the earlier frame layer is gone.
    assertEquals(1, canvas.getChildCount());
    assertSame(photo, ((BitmapDrawable) canvas.getSource().getDrawable()).getBitmap());
  }

  @Test
  public void sizeMoveRotateAndMirror() throws Exception {
    start();
    View frame = addFrame(1);
    prop(0);
    joystick(v(R.id.manual_move), 1, 0.5f, 500);
    assertTrue(frame.getTranslationX() > 30);
    // A one-finger drag on the canvas moves the selected layer by exactly the drag, 100 px down.
    drag(canvas, 500, 500, 500, 600);
    assertEquals(100, frame.getTranslationY(), 0.01);
    // two fingers spreading apart and turning slowly, half a degree per move
    touch(canvas, MotionEvent.ACTION_DOWN, 400, 500);
    for (int k = 0; k <= 20; k++) {
      // The fingers sit 200 px apart at k = 0 and 400 px apart at k = 20, giving scale 2. The
      // angle reaches 20 / 2 = 10 degrees.
      double r = Math.toRadians(k / 2.0), c = 100 * Math.cos(r) * (1 + k / 20.0), s = 100 * Math.sin(r) * (1 + k / 20.0);
      // The first event adds pointer index 1 beside the finger already down at (400, 500).
      canvas.dispatchTouchEvent(ev(k == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE, (float) (500 - c), (float) (500 - s), (float) (500 + c), (float) (500 + s)));
    }
    touch(canvas, MotionEvent.ACTION_UP, 0, 0);
    assertEquals(2, frame.getScaleX(), 0.01);
    assertEquals(10, frame.getRotation(), 1);
    SeekBar scale = v(R.id.manual_scale), alpha = v(R.id.manual_transparent);
    drag(scale, scale.getWidth() / 3f, 5, scale.getWidth() * 0.66f, 5);
    // Scale is 3 * progress / 90, so a progress of 60 gives 2.
    assertEquals(3f * scale.getProgress() / 90, frame.getScaleX(), 0.001);
    assertTrue(frame.getScaleX() > 1.5);
    drag(alpha, alpha.getWidth() * 0.9f, 5, alpha.getWidth() / 2f, 5);
    assertEquals(alpha.getProgress() / 100f, frame.getAlpha(), 0.001);
    assertTrue(frame.getAlpha() < 0.6);
    shot("editor_size_move");
    v(R.id.move2center).performClick();
    idle(1000);
    assertEquals(0, frame.getTranslationX(), 0.01);
    assertEquals(0, frame.getTranslationY(), 0.01);
    prop(3);
    CircleSeekBar dial = v(R.id.manual_rotate);
    // A drag of zero length at the middle of the dial's right edge sets 90 degrees.
    drag(dial, dial.getWidth(), dial.getHeight() / 2f, dial.getWidth(), dial.getHeight() / 2f);
    assertEquals(90, frame.getRotation(), 0.01);
    assertEquals("90°", ((TextView) v(R.id.rotate_degree)).getText().toString());
    v(R.id.rotate_45).performClick();
    assertEquals(45, frame.getRotation(), 0.01);
    prop(4);
    // Each use of the mirror item toggles rotationY between 180 and 0.
    assertEquals(180, frame.getRotationY(), 0.01);
    prop(4);
    assertEquals(0, frame.getRotationY(), 0.01);
  }

  @Test
  public void gradientColourAndDropperFromTheRenderedCanvas() throws Exception {
    start();
    photoBackground();
    fonts();
    View text = addText("Logo", 1);
    prop(1);
    // Tile 24 is the gradient 0xFF00D2FF to 0xFF3A47D5, as the logo test also asserts.
    click(v(R.id.rc_colors), 24);
    TextView t = in(text, R.id.tvPhotoEditorText);
    assertEquals(0xFF3A47D5, tag(t, R.integer.tag_colors2));
    assertNotNull(t.getPaint().getShader());
    prop(2);
    // the canvas is rendered to a file off the main thread, then shown for sampling
    TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.perivewImg) != null, 10000);
    Dialog d = ShadowDialog.getLatestDialog();
    ImageView preview = d.findViewById(R.id.perivewImg);
    TestSupport.waitUntil(() -> preview.getDrawable() != null, 10000);
    idle(100);
    // A tap of zero length near the top centre samples the camera photo's colour, 0xFF1565C0.
    drag(preview, preview.getWidth() / 2f, 20, preview.getWidth() / 2f, 20);
    shot(d, "editor_dropper");
    d.findViewById(R.id.card_slctdColor).performClick();
    idle(300);
    assertEquals(0xFF1565C0, tag(t, R.integer.tag_colors1));
    assertEquals(0xFF1565C0, t.getCurrentTextColor());
  }

  @Test
  public void textEditFontsAddedFontAndCurve() throws Exception {
    fonts();
    start();
    View layer = addText("Logo", 12);
    CurveTextView t = in(layer, R.id.tvPhotoEditorText);
    prop(3);
    TextEditorDialogFragment dlg = frag(TextEditorDialogFragment.class);
    EditText et = in(dlg, R.id.add_text_edit_text);
    assertEquals("Logo", et.getText().toString());
    assertEquals(0xFFD53369, et.getCurrentTextColor());
    // The edit dialog receives the layer's typeface path as an argument.
    assertEquals(t.getTag(R.integer.tag_typeface), dlg.getArguments().getString(TextEditorDialogFragment.EXTRA_TYPEFACE_PATH));
    et.setText("Logo2");
    in(dlg, R.id.add_text_done_tv).performClick();
    idle(300);
    assertEquals("Logo2", t.getText().toString());
    assertEquals(0xFFD53369, t.getCurrentTextColor());
    RecyclerView list = v(R.id.rv_fonts);
    prop(4);
    click(list, 0);
    assertEquals(dl() + "fonts/Eng/Mono.ttf", t.getTag(R.integer.tag_typeface));
    prop(5);
    ((EditText) v(R.id.et_srch_font)).setText("titr");
    // The lower-case query matches Titr.ttf, so one row remains.
    assertEquals(1, list.getAdapter().getItemCount());
    click(list, 0);
    assertEquals(dl() + "fonts/Fa/Titr.ttf", t.getTag(R.integer.tag_typeface));
    prop(6);
    // Both files are picked. The .otf one is refused with a toast that names .ttf, so only My.ttf
    // is copied into fonts/Added.
    for (String name : new String[]{"My.ttf", "My.otf"}) {
      click(list, 0);
      answer(Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(font("picked/" + name, "DejaVuSerif.ttf"))));
    }
    assertTrue(ShadowToast.getTextOfLatestToast().contains(".ttf"));
    assertArrayEquals(new String[]{"My.ttf"}, new File(dl() + "fonts/Added").list());
    assertEquals(2, list.getAdapter().getItemCount());
    click(list, 1);
    assertEquals(dl() + "fonts/Added/My.ttf", t.getTag(R.integer.tag_typeface));
    prop(7);
    v(R.id.curve_enable).performClick();
    v(R.id.cw_ccw).performClick();
    SeekBar size = v(R.id.manual_curve_size);
    drag(size, size.getWidth() * 0.2f, 5, size.getWidth() / 2f, 5);
    idle(1000);
    shot("editor_text_curve");
    assertTrue(t.isCurve());
    assertEquals(Path.Direction.CCW, t.getCurveType());
    // The curve size bar sets text size to progress + 50.
    assertEquals(size.getProgress() + 50, t.getTextSize(), 0.01);
    v(R.id.curve_enable).performClick();
    assertFalse(t.isCurve());
  }

  @Test
  public void textShadowFollowsTheBarsAndTakesTheColour() throws Exception {
    fonts();
    start();
    TextView t = in(addText("Logo", 1), R.id.tvPhotoEditorText);
    prop(8);
    assertEquals(View.VISIBLE, v(R.id.ll_shadow).getVisibility());
    SeekBar dx = v(R.id.sh_dx), dy = v(R.id.sh_dy);
    drag(dx, dx.getWidth() / 2f, 5, dx.getWidth() * 0.9f, 5);
    drag(dy, dy.getWidth() / 2f, 5, dy.getWidth() * 0.2f, 5);
    // Each shadow offset is progress - 15, so bar positions above 15 give positive offsets.
    assertEquals(dx.getProgress() - 15, t.getShadowDx(), 0.01);
    assertEquals(dy.getProgress() - 15, t.getShadowDy(), 0.01);
    assertTrue(t.getShadowDx() > 5 && t.getShadowDy() < -5);
    click(v(R.id.rc_sh_colors), 12);
    assertEquals(0xFFD53369, t.getShadowColor());
    shot("editor_text_shadow");
  }

  @Test
  public void photoFiltersPreviewAndApply() throws Exception {
    start();
    View frame = addFrame(24);
    prop(5);
    RecyclerView row = v(R.id.rvFilterView);
    // The filter row offers 18 filters.
    assertEquals(18, row.getAdapter().getItemCount());
    Bitmap before = bmp(frame);
    click(row, 4);
    shot("editor_filters");
    assertFalse(before.sameAs(bmp(frame)));
  }

  @Test
  public void brushColourRecolourAndEraser() throws Exception {
    start();
    photoBackground();
    tool(5);
    PropertiesBSFragment p = frag(PropertiesBSFragment.class);
    ((SeekBar) in(p, R.id.sbSize)).setProgress(60);
    p.dismiss();
    BrushDrawingView brush = (BrushDrawingView) canvas.getChildAt(1);
    drag(brush, 100, 500, 900, 500);
    prop(2);
    click(v(R.id.rc_brush_colors), 57);
    drag(brush, 500, 100, 500, 900);
    Bitmap b = Extera.screenShot(brush);
    // The first, horizontal stroke stays black. The second, vertical one uses tile 57's blue.
    assertEquals(Color.BLACK, b.getPixel(200, 500));
    assertEquals(a.getResources().getColor(R.color.blue_color_picker), b.getPixel(500, 200));
    prop(1);
    click(v(R.id.rc_colors), 57);
    // Recolouring with the same tile turns the earlier black stroke blue.
    assertEquals(b.getPixel(500, 200), Extera.screenShot(brush).getPixel(200, 500));
    prop(5);
    drag(brush, 100, 300, 900, 300);
    shot("editor_brush_eraser");
    assertEquals(0, Color.alpha(Extera.screenShot(brush).getPixel(500, 300)));
    // only the brush layer is erased: the photo below shows through
    assertEquals(0xFF1565C0, Extera.screenShot(canvas).getPixel(500, 300));
  }

  @Test
  public void deleteBrushLayerThenUndoBringsItBack() throws Exception {
    plan();
    start();
    tool(5);
    frag(PropertiesBSFragment.class).dismiss();
    BrushDrawingView brush = (BrushDrawingView) canvas.getChildAt(1);
    drag(brush, 100, 500, 900, 500);
    prop(6);
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    idle(300);
    assertEquals(1, canvas.getChildCount());
    v(R.id.imgUndo).performClick();
    assertSame(canvas, brush.getParent());
    // After undo, the restored layer still holds its stroke.
    assertEquals(Color.BLACK, Extera.screenShot(brush).getPixel(500, 500));
    v(R.id.imgRedo).performClick();
    assertNull(brush.getParent());
  }

  @Test
  public void layersListSelectOrderHideAndLock() throws Exception {
    fonts();
    start();
    View frame = addFrame(5), text = addText("Logo", 12);
    v(R.id.imglayers).performClick();
    idle(300);
    RecyclerView list = v(R.id.lst_layers);
    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    assertEquals(2, list.getAdapter().getItemCount());
    shot("editor_layers");
    // Row 0 is the top layer, the text, and row 1 the frame. Bringing the frame to front puts it
    // at index 2.
    in(row(list, 1), R.id.toFront).performClick();
    idle(300);
    assertEquals(2, canvas.indexOfChild(frame));
    in(row(list, 0), R.id.toBack).performClick();
    idle(300);
    assertEquals(1, canvas.indexOfChild(frame));
    View top = row(list, 0);
    in(top, R.id.visibility).performClick();
    assertEquals(View.GONE, text.getVisibility());
    in(top, R.id.visibility).performClick();
    assertEquals(View.VISIBLE, text.getVisibility());
    in(row(list, 1), R.id.lock).performClick();
    // While the frame is locked, a canvas drag leaves it in place. After unlocking, the same drag
    // moves it by -100.
    drag(canvas, 500, 400, 500, 300);
    assertEquals(0, frame.getTranslationY(), 0.01);
    in(row(list, 1), R.id.lock).performClick();
    drag(canvas, 500, 400, 500, 300);
    assertEquals(-100, frame.getTranslationY(), 0.01);
    // Clicking the text row shows its text in the preview field.
    row(list, 0).performClick();
    assertEquals("Logo", ((TextView) v(R.id.prw_txt)).getText().toString());
    assertEquals(View.VISIBLE, v(R.id.prw_txt).getVisibility());
  }

  @Test
  public void zoomAndPanTheCanvas() throws Exception {
    start();
    assertEquals(0.4f, canvas.getScaleX(), 0.001);
    v(R.id.zoom).performClick();
    idle(500);
    assertEquals(View.VISIBLE, v(R.id.ll_zoom).getVisibility());
    SeekBar zoom = v(R.id.seek_zoom);
    drag(zoom, zoom.getWidth() * 0.3f, 5, zoom.getWidth() / 2f, 5);
    // Canvas scale is progress / 25, so a value above 1 needs a progress above 25.
    assertEquals(zoom.getProgress() / 25f, canvas.getScaleX(), 0.001);
    assertTrue(canvas.getScaleX() > 1);
    // Holding the knob at the left edge pans the canvas left.
    joystick(v(R.id.manual_move_zoom), 0, 0.5f, 300);
    assertTrue(canvas.getTranslationX() < -50);
    View chess = v(R.id.img_shatranji);
    // The chessboard behind the canvas copies the canvas's translation and scale.
    assertEquals(canvas.getTranslationX(), chess.getTranslationX(), 0.01);
    assertEquals(canvas.getScaleX(), chess.getScaleX(), 0.001);
    shot("editor_zoom_pan");
    v(R.id.zoom_1).performClick();
    idle(500);
    assertEquals(0, canvas.getTranslationX(), 0.01);
    assertEquals(0.4f, canvas.getScaleX(), 0.001);
  }

  @Test
  public void undoAndRedoForAUserWithAPlan() throws Exception {
    plan();
    fonts();
    start();
    View frame = addFrame(1), text = addText("Logo", 12);
    TextView t = in(text, R.id.tvPhotoEditorText);
    prop(1);
    click(v(R.id.rc_colors), 24);
    drag(canvas, 500, 400, 500, 300);
    assertEquals(-100, frame.getTranslationY(), 0.01);
    prop(3);
    v(R.id.rotate_90).performClick();
    View undo = v(R.id.imgUndo), redo = v(R.id.imgRedo);
    // The undos reverse the steps in order: rotation, move, gradient, then the added text. Four
    // redos reapply all of them.
    undo.performClick();
    assertEquals(0, frame.getRotation(), 0.01);
    undo.performClick();
    assertEquals(0, frame.getTranslationY(), 0.01);
    undo.performClick();
    assertEquals(0xFFD53369, tag(t, R.integer.tag_colors1));
    undo.performClick();
    assertNull(text.getParent());
    for (int i = 0; i < 4; i++) redo.performClick();
    assertSame(canvas, text.getParent());
    assertEquals(0xFF00D2FF, tag(t, R.integer.tag_colors1));
    assertEquals(-100, frame.getTranslationY(), 0.01);
    assertEquals(90, frame.getRotation(), 0.01);
  }

  @Test
  public void visitCardUsesTheChosenCardAndPlacesTheAddress() throws Exception {
    SQLiteDatabase db = new DBAdapter.DatabaseHelper(app()).getWritableDatabase();
    // Builds the card table in the app's own database with two rows. The assertions expect the
    // colours and address position of the row whose c_id is 2 when VCardId is 1.
    db.execSQL("CREATE TABLE tb_card (c_id INTEGER, c_cardPath TEXT, c_orgCardWidth INTEGER, c_orgCardHeight INTEGER,"
        + " c_orgLogoWidth INTEGER, c_orgLogoHeight INTEGER, c_orgLogoXPos INTEGER, c_orgLogoYPos INTEGER, c_orgShopNameXPos INTEGER,"
        + " c_orgShopNameYPos INTEGER, c_orgShopTelXPos INTEGER, c_orgShTelYPos INTEGER, c_orgShopAdrsXPos INTEGER,"
        + " c_orgShopAdrsYPos INTEGER, c_shopNameColor TEXT, c_shopTelColor TEXT, c_shopAdrsColor TEXT)");
    db.execSQL("INSERT INTO tb_card VALUES (1, 'ic_launcher.png', 100, 100, 10, 10, 0, 0, 50, 10, 50, 20, 50, 30, '#FF0000', '#00FF00', '#0000FF')");
    db.execSQL("INSERT INTO tb_card VALUES (2, 'ic_launcher.png', 100, 100, 20, 20, 10, 10, 50, 40, 50, 60, 50, 80, '#111111', '#222222', '#333333')");
    db.close();
    File logo = new File(app().getCacheDir(), "logo.png");
    try (OutputStream out = new FileOutputStream(logo)) {
      Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    start(new Intent(app(), EditImageActivity.class).putExtra("VCardId", 1).putExtra("shopName", "Shop").putExtra("shopTel", "0210")
        .putExtra("shopAdrs", "Tehran").putExtra("logoPath", logo.getPath()));
    // The card, name and address layers sit at canvas indices 1, 3 and 5.
    View card = canvas.getChildAt(1), name = canvas.getChildAt(3), address = canvas.getChildAt(5);
    shot("editor_visit_card");
    assertEquals(0xFF111111, tag(in(name, R.id.tvPhotoEditorText), R.integer.tag_colors1));
    assertEquals("Tehran", ((TextView) in(address, R.id.tvPhotoEditorText)).getText().toString());
    assertEquals(0xFF333333, tag(in(address, R.id.tvPhotoEditorText), R.integer.tag_colors1));
    // Address row value 80 against card height 100 gives a top margin of 80% of the card's height
    // plus the card's y.
    assertEquals((int) (80 * card.getHeight() / 100 + card.getY()), ((RelativeLayout.LayoutParams) address.getLayoutParams()).topMargin);
  }
}

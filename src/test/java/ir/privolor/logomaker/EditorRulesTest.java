/*
 * Robolectric tests that drive PhotoEditor, the layers adapter, the colour picker adapter and the
 * font picker adapter on a bare Activity instead of the full editor screen. Touch, looper and row
 * helpers come from EditorTest through the static import. Each test that needs an editor calls
 * editor() first: it stores a pro plan, sizes the canvas to 400 by 400 and builds a fresh
 * PhotoEditor over it. The undo and redo assertions rely on the exact order of edits made after
 * that call. Painted strokes are checked by reading the alpha of rendered pixels through px.
 */
package ir.privolor.logomaker;

import android.app.Activity;
import android.graphics.*;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import ir.privolor.logomaker.Obj_Adapter.*;
import ir.privolor.logomaker.PayWebPart.activity.UpgradePlansActivity;
import photoeditor.*;

import static ir.privolor.logomaker.EditorTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the editor: undo/redo stacks, layer moves, colour tiles, font filter and lock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRulesTest {
  /**
   * JUnit makes a new instance for each test, so every test gets its own Activity and canvas from
   * these initialisers.
   */
  final Activity act = Robolectric.setupActivity(Activity.class);
  final PhotoEditorView canvas = new PhotoEditorView(act);
  PhotoEditor editor;

  /**
   * The plan is written before the editor is built, and the canvas gets its 400 by 400 size before
   * it becomes the content view.
   */
  void editor() {
    plan();
    canvas.initPhotoEditorWidthHeight(400, 400);
    act.setContentView(canvas);
    editor = new PhotoEditor.Builder(act, canvas).build();
  }

  /**
   * Hosts the adapter as the activity's only content. The 100 ms idle lets the layout pass create
   * view holders, because row() finds nothing without them.
   */
  RecyclerView list(RecyclerView.Adapter<?> adapter) {
    RecyclerView rv = new RecyclerView(act);
    rv.setLayoutManager(new LinearLayoutManager(act));
    rv.setAdapter(adapter);
    act.setContentView(rv);
    idle(100);
    return rv;
  }

  /**
   * Returns the alpha from 0 to 255 of one rendered pixel: 255 where a full stroke lies and 0 on
   * untouched area.
   */
  static int px(View v, int x, int y) {
    return Color.alpha(Extera.screenShot(v).getPixel(x, y));
  }

  @Test
  public void addedAndRemovedLayersUndoAndRedoBrushLayersToo() {
    editor();
    // solid(0) gives a fully transparent 160 by 120 bitmap, so only the layer's parent matters
    // here.
    View img = editor.addImage(solid(0));
    editor.undo();
    assertNull(img.getParent());
    editor.redo();
    assertSame(canvas, img.getParent());
    BrushDrawingView brush = editor.AddBrushDrawing();
    idle(100);
    // A horizontal stroke across y = 100, so the pixel (200, 100) lies on it.
    drag(brush, 20, 100, 380, 100);
    // Each layer is removed, restored by undo, removed again by redo and restored by a last undo.
    // Both layers are back on the canvas for the next pass and for the checks after the loop.
    for (View layer : new View[]{img, brush}) {
      // The layer's tag holds its ViewType, which viewRemove needs.
      editor.viewRemove(layer, (ViewType) layer.getTag());
      assertNull(layer.getParent());
      editor.undo();
      assertSame(canvas, layer.getParent());
      editor.redo();
      assertNull(layer.getParent());
      editor.undo();
    }
    idle(100);
    assertEquals(255, px(brush, 200, 100));
    // Three children: the source image at index 0 plus the image and brush layers.
    assertEquals(3, canvas.getChildCount());
  }

  @Test
  public void viewAndTextStatesUndoAndRedo() {
    editor();
    View img = editor.addImage(solid(0));
    // The snapshot is pushed before the changes, so undoing it returns rotation 0 and alpha 1.
    editor.addUndoStep(new obj_undoRedo(img).setViewInfo());
    img.setRotation(30);
    img.setAlpha(0.5f);
    View text = editor.addText("a", new Integer[]{Color.RED, Color.RED});
    CurveTextView t = text.findViewById(R.id.tvPhotoEditorText);
    editor.addUndoStep(new obj_undoRedo(text).setTextInfo());
    t.setText("b");
    t.setCurve(true);
    new TextStyleBuilder().withTextColor(new Integer[]{Color.BLUE, Color.BLUE}).applyStyle(t);
    // The stack holds addImage, the view snapshot, addText and the text snapshot. This first undo
    // restores text, curve and colour together.
    editor.undo();
    assertEquals("a", t.getText().toString());
    assertFalse(t.isCurve());
    assertEquals(Color.RED, t.getCurrentTextColor());
    // The second undo takes back addText and the third restores the view snapshot. The redos then
    // replay in the same order: rotation 30 comes first, then the text, then its edits.
    editor.undo();
    editor.undo();
    assertEquals(0, img.getRotation(), 0.01);
    assertEquals(1, img.getAlpha(), 0.01);
    editor.redo();
    assertEquals(30, img.getRotation(), 0.01);
    editor.redo();
    editor.redo();
    assertEquals("b", t.getText().toString());
    assertTrue(t.isCurve());
    assertEquals(Color.BLUE, t.getCurrentTextColor());
  }

  @Test
  public void theBuildersTextTypefaceIsUsedWithoutAnEmojiTypeface() {
    editor();
    Typeface font = Typeface.createFromFile("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
    editor = new PhotoEditor.Builder(act, canvas).setDefaultTextTypeface(font).build();
    // A null colour array: the test checks only that the builder's typeface reaches the text view.
    TextView t = editor.addText("a", (Integer[]) null).findViewById(R.id.tvPhotoEditorText);
    assertSame(font, t.getTypeface());
  }

  @Test
  public void brushStrokesUndoOneByOneThenTheLayerEntry() {
    editor();
    BrushDrawingView brush = editor.AddBrushDrawing();
    idle(100);
    // Two strokes, at y = 100 and at y = 200.
    drag(brush, 20, 100, 380, 100);
    drag(brush, 20, 200, 380, 200);
    // Only the second stroke goes; the one at y = 100 stays. The return values below are pinned as
    // observed: redo reports true twice and false on its third call, and after that both strokes
    // show again.
    assertTrue(editor.undo());
    assertEquals(0, px(brush, 200, 200));
    assertEquals(255, px(brush, 200, 100));
    assertFalse(editor.undo());
    assertFalse(editor.undo());
    assertFalse(editor.isCacheEmpty());
    assertTrue(editor.redo());
    assertTrue(editor.redo());
    assertEquals(255, px(brush, 200, 100));
    assertFalse(editor.redo());
    assertEquals(255, px(brush, 200, 200));
    // a new stroke after an undo drops the undone one
    editor.undo();
    drag(brush, 20, 300, 380, 300);
    editor.redo();
    assertEquals(0, px(brush, 200, 200));
  }

  @Test
  public void layerMovesKeepTheListAndTheCanvasInStep() {
    // Three empty layers over the source, so a, b and c sit at canvas indices 1, 2 and 3.
    View a = new FrameLayout(act), b = new FrameLayout(act), c = new FrameLayout(act);
    for (View v : new View[]{a, b, c}) canvas.addView(v);
    // The rows run top layer first, so c, the highest index, is row 0.
    List<View> rows = new ArrayList<>(Arrays.asList(c, b, a));
    RecyclerView rv = list(new layersAdapter(canvas, rows));
    // Each move is a row position and a button. Worked trace: a to back leaves it unchanged, and c
    // up leaves it unchanged. c to back gives b a c, a down gives b c a, a to front gives a b c,
    // and b up gives b a c.
    int[][] moves = {{2, R.id.toBack}, {0, R.id.toUp}, {0, R.id.toBack}, {1, R.id.toDown}, {2, R.id.toFront}, {1, R.id.toUp}};
    View[][] after = {{c, b, a}, {c, b, a}, {b, a, c}, {b, c, a}, {a, b, c}, {b, a, c}};
    for (int i = 0; i < moves.length; i++) {
      in(row(rv, moves[i][0]), moves[i][1]).performClick();
      idle(100);
      // A fresh layout binds holders at the new positions before the next row() lookup.
      rv.layout(0, 0, rv.getWidth(), rv.getHeight());
      assertEquals(Arrays.asList(after[i]), rows);
      // Row k matches canvas index 3 - k, because index 0 belongs to the source image.
      for (int k = 0; k < 3; k++) assertEquals(3 - k, canvas.indexOfChild(after[i][k]));
      assertSame(canvas.getSource(), canvas.getChildAt(0));
    }
  }

  @Test
  public void colourTilesGiveTheirPairAndTheFirstOpensTheGradientPicker() {
    ColorPickerAdapter adapter = new ColorPickerAdapter(act, true);
    List<Integer[]> picked = new ArrayList<>();
    adapter.setOnColorPickerClickListener(picked::add);
    RecyclerView rv = list(adapter);
    View custom = row(rv, 0);
    // Tile 0 shows the clear icon and no number; numbering starts at tile 1.
    assertEquals(View.VISIBLE, in(custom, R.id.clearColor).getVisibility());
    assertEquals(View.GONE, in(custom, R.id.number).getVisibility());
    assertEquals("1", ((TextView) in(row(rv, 1), R.id.number)).getText());
    click(rv, 1);
    // Tile 1 hands over its pair straight away: grey 0xFF7F8C8D and black.
    assertArrayEquals(new Integer[]{0xFF7F8C8D, Color.BLACK}, picked.get(0));
    click(rv, 0);
    // Tile 0 delivers nothing on click and opens a dialog instead. Pressing done in that dialog
    // delivers the black-and-white pair.
    assertEquals(1, picked.size());
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
    assertArrayEquals(new Integer[]{Color.BLACK, Color.WHITE}, picked.get(1));
  }

  /** The search field's filter, which runs off the main thread and then redraws the list. */
  static void filter(FontPickerAdapter adapter, String text, int count) {
    adapter.getFilter().filter(text);
    // Waits up to 5 seconds for the filtered count. The idle then runs the list update posted to
    // the main looper.
    TestSupport.waitUntil(() -> adapter.getItemCount() == count, 5000);
    idle(100);
  }

  @Test
  public void fontSearchKeepsTheFreeLimitOfTheFullList() throws Exception {
    // Thirty files named font00 to font29, all hard links to one machine font, so only their names
    // differ.
    File dir = new File(new Setting(act).getDlFilesPath() + "fonts/Fa");
    dir.mkdirs();
    for (int i = 0; i < 30; i++)
      Files.createLink(new File(dir, String.format("font%02d.ttf", i)).toPath(), new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath());
    FontPickerAdapter adapter = new FontPickerAdapter(act, "Fa");
    List<String> picked = new ArrayList<>();
    adapter.setOnTypeface(new FontPickerAdapter.OnTypefacePickerClickListener() {
      public void onTypefacePickerClickListener(String path) {
        picked.add(path);
      }

      public void onAddTypefacePickerClickListener() {
        picked.add("add");
      }
    });
    RecyclerView rv = list(adapter);
    assertEquals(30, adapter.getItemCount());
    // The upper-case query still finds font27. That file lies past the free part of the full list,
    // so its single filtered row keeps the lock.
    filter(adapter, "FONT27", 1);
    rv.layout(0, 0, rv.getWidth(), rv.getHeight());
    assertEquals(View.VISIBLE, in(row(rv, 0), R.id.ic_lock).getVisibility());
    // A locked row reports no pick and opens the upgrade plans screen instead.
    click(rv, 0);
    assertTrue(picked.isEmpty());
    assertEquals(UpgradePlansActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    // font03 lies in the free part, so clicking it reports its file path.
    filter(adapter, "font03", 1);
    click(rv, 0);
    assertEquals(new File(dir, "font03.ttf").getPath(), new File(picked.get(0)).getPath());
    filter(adapter, "", 30);
    // With the language set to "Added", row 0 calls the add callback instead of reporting a path.
    adapter.setLanguage("Added");
    click(rv, 0);
    assertEquals("add", picked.get(1));
  }
}

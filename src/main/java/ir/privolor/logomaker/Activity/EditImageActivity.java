/*
 * Hosts a layered logo and image editor: a PhotoEditorView canvas, driven by a PhotoEditor built
 * in onCreate, plus tool and property panels that add layers (text, images, stickers, logos,
 * frames, emoji, brush drawings) and then adjust the selected one. PhotoEditor listener callbacks
 * pass the selected layer to initManualControle, which rebinds every slider, joystick, rotate
 * button and color picker to that layer and records an undo snapshot before each change.
 * changeButtons keeps a single bottom panel visible at a time. Zoom and pan are applied as scale
 * and translation to the canvas and its checkerboard backdrop together. The save dialog chooses
 * format, background and margins and hands them to saveImage; whole projects are saved and
 * reopened through SaveOpenLayers.
 */
package ir.privolor.logomaker.Activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.madrapps.eyedropper.EyeDropper;

import io.github.controlwear.virtual.joystick.android.JoystickView;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.privolor.logomaker.CHk_permission;
import ir.privolor.logomaker.CircleSeekBar;
import ir.privolor.logomaker.ColorPickerDialog;
import ir.privolor.logomaker.CurveTextView;
import ir.privolor.logomaker.Extera;
import ir.privolor.logomaker.Fragment.EmojiBSFragment;
import ir.privolor.logomaker.Fragment.FrameBSFragment;
import ir.privolor.logomaker.Fragment.PropertiesBSFragment;
import ir.privolor.logomaker.Fragment.StickerBSFragment;
import ir.privolor.logomaker.Fragment.TextEditorDialogFragment;
import ir.privolor.logomaker.Obj_Adapter.ColorPickerAdapter;
import ir.privolor.logomaker.Obj_Adapter.DBAdapter;
import ir.privolor.logomaker.Obj_Adapter.EditingPropertiesAdapter;
import ir.privolor.logomaker.Obj_Adapter.EditingToolsAdapter;
import ir.privolor.logomaker.Obj_Adapter.FontPickerAdapter;
import ir.privolor.logomaker.Obj_Adapter.ToolType;
import ir.privolor.logomaker.Obj_Adapter.VCard;
import ir.privolor.logomaker.Obj_Adapter.layersAdapter;
import ir.privolor.logomaker.Obj_Adapter.obj_undoRedo;
import ir.privolor.logomaker.PayWebPart.activity.UpgradePlansActivity;
import ir.privolor.logomaker.R;
import ir.privolor.logomaker.SaveOpenLayers;
import ir.privolor.logomaker.Setting;
import ir.privolor.logomaker.TileDrawable;
import ir.privolor.logomaker.base.BaseActivity;
import ir.privolor.logomaker.filters.FilterViewAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import photoeditor.BrushDrawingView;
import photoeditor.MultiTouchListener;
import photoeditor.OnPhotoEditorListener;
import photoeditor.PhotoEditor;
import photoeditor.PhotoEditorView;
import photoeditor.SaveSettings;
import photoeditor.TextStyleBuilder;
import photoeditor.ViewType;
import photoeditor.toGradiant;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

/**
 * Implements the listener interfaces of the editor, the bottom-sheet fragments and the tool and
 * property adapters, so all of them call back into this activity, which then routes each callback
 * to the canvas or to a panel.
 */
@SuppressWarnings("all")
public class EditImageActivity extends BaseActivity implements OnPhotoEditorListener,
    View.OnClickListener,
    EmojiBSFragment.EmojiListener,
    StickerBSFragment.StickerListener, EditingToolsAdapter.OnItemSelected, FrameBSFragment.FrameListener, EditingPropertiesAdapter.OnItemSelected {

  public static final String EXTRA_IMAGE_PATHS = "extra_image_paths";
  private static final String TAG = EditImageActivity.class.getSimpleName();
  /**
   * Request code used for the gallery chooser in onToolSelected and matched in onActivityResult,
   * where the picked image is added as a new layer.
   */
  private static final int PICK_REQUEST = 53;
  /**
   * Request code for the camera intent; onActivityResult uses it to replace the canvas source with
   * the returned thumbnail.
   */
  private static final int CAMERA_REQUEST = 52;
  /**
   * Divisor that turns zoom seek-bar progress into a scale factor: progress 25 gives scale 1.0, 50
   * gives 2.0 and 100 gives 4.0.
   */
  private static final int PRG_SCALE_1 = 25;
  private PhotoEditorView mPhotoEditorView;
  /**
   * Passed both to the PhotoEditor builder and to MultiTouchListener.adjustTranslation, so that
   * gesture-driven rotation and scaling move the on-screen dial and scale bar along with the
   * layer.
   */
  MultiTouchListener.onChangeViewWithTouch onChangeView;
  private PhotoEditor mPhotoEditor;
  private PropertiesBSFragment mPropertiesBSFragment;
  private EmojiBSFragment mEmojiBSFragment;
  private StickerBSFragment mStickerBSFragment;
  private StickerBSFragment mLogoBSFragment;
  private FrameBSFragment mFrameBSFragment;
  TextView prw_txt;
  ImageView prvIcon;
  ImageView prw_icon_bg;
  View rl_rotate;
  View ll_filters;
  private RecyclerView rv_fonts;
  View ll_font;
  private RecyclerView lst_layers;
  ImageView imglayers;
  View ll_shadow, ll_curve;
  View manual_controler;
  SeekBar manual_scale, manual_transparent, shadow_dx, shadow_dy, manual_curve_size;
  CircleSeekBar manual_rotate;
  JoystickView manual_move, manual_move_zoom;
  CheckBox curve_enable, cw_ccw;
  private RecyclerView rc_colors;
  private RecyclerView rc_sh_colors;
  private RecyclerView rc_brush_colors;
  private RecyclerView mRvFilters;
  /**
   * colorPickerAdapter serves the general color panel for any layer type, while
   * brushColorPickerAdapter serves the brush-only color panel; the two are built with different
   * constructor flags.
   */
  ColorPickerAdapter colorPickerAdapter, brushColorPickerAdapter;
  FilterViewAdapter mFilterViewAdapter;
  private RecyclerView rc_properties;
  private RecyclerView mRvTools;
  /**
   * Built with this activity as its selection listener, but it is only attached to mRvTools later
   * by initTools, after the delay given there.
   */
  private EditingToolsAdapter mEditingToolsAdapter = new EditingToolsAdapter(this);
  private FontPickerAdapter fontpickerAdapter;

  ImageView imgUndo;
  ImageView imgRedo;
  ImageView imgCamera;
  ImageView imgSave;
  ImageView img_shatranji;
  ImageView zoom;
  ImageView zoom_1;
  SeekBar seek_zoom;
  ImageView properties;
  EditText et_srch_font;
  private View rootView;
  /**
   * The layer that the manual controls are currently bound to; initManualControle skips rebinding
   * when asked for the same view again, and the font-import callback reopens the font list for it.
   */
  View lastSlctdView;
  /**
   * Kept so the previous search watcher can be removed before a new one is added; otherwise every
   * font panel opened would leave another watcher filtering its own adapter.
   */
  private TextWatcher fontSrch;
  Setting setting;

  /**
   * Registered as a field initializer because registerForActivityResult must be called before the
   * activity starts. A picked file whose name ends in .ttf is copied into the fonts/Added folder
   * under the download path, and the font list is then rebuilt for lastSlctdView; any other name
   * only shows a warning toast, and copy failures are only printed.
   */
  ActivityResultLauncher<Intent> onSlctFont = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
    if (result.getResultCode() == RESULT_OK) {

      Intent data = result.getData();
      Uri selectedFont = data.getData();
      if (selectedFont != null) {
        try {

          // mkdirs creates the whole folder chain on first use and does nothing when the folder
          // already exists.
          File addedFont = new File(new Setting(EditImageActivity.this).getDlFilesPath() + "/fonts/Added/");
          addedFont.mkdirs();

          // Only the last path segment of the reported display name is kept, so the copy always
          // lands directly inside the Added folder.
          String fName = new File(Extera.getFileName(EditImageActivity.this, selectedFont)).getName();

          // The extension test is case-sensitive, so a name such as FONT.TTF takes the warning
          // branch.
          if (fName.endsWith(".ttf")) {
            Extera.copy(EditImageActivity.this, selectedFont, new File(addedFont.getPath() + File.separator + fName));
            // Reopening in P_ADDED_FONT mode builds a new FontPickerAdapter, so the list picks up
            // the copied file.
            onProperties(ToolType.P_ADDED_FONT, lastSlctdView);

          } else {
            Toast.makeText(EditImageActivity.this, "⚠️ پسوند فونت باید .ttf باشد.", Toast.LENGTH_SHORT).show();
          }

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  });

  /**
   * Setup order matters here: views are looked up before adapters are attached to them, and
   * onChangeView is created before the builder receives it. The canvas is sized or a project is
   * opened only after the editor exists, and zoom1 runs last so the canvas is fitted to the
   * screen.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_image);

    setting = new Setting(this);
    initViews();

    colorPickerAdapter = new ColorPickerAdapter(this, true);
    rc_colors.setAdapter(colorPickerAdapter);
    brushColorPickerAdapter = new ColorPickerAdapter(this, false);
    rc_brush_colors.setAdapter(brushColorPickerAdapter);

    mPropertiesBSFragment = new PropertiesBSFragment();

    mEmojiBSFragment = new EmojiBSFragment();
    mEmojiBSFragment.setEmojiListener(this);
    mStickerBSFragment = new StickerBSFragment();
    Bundle args = new Bundle();
    args.putString("TYPE", "STICKER_V2");
    mStickerBSFragment.setArguments(args);
    mStickerBSFragment.setStickerListener(this);
    mLogoBSFragment = new StickerBSFragment();
    Bundle args2 = new Bundle();
    args2.putString("TYPE", "LOGOS_V2");
    mLogoBSFragment.setArguments(args2);
    mLogoBSFragment.setStickerListener(this);
    mFrameBSFragment = new FrameBSFragment();
    mFrameBSFragment.setFrameiListener(this);

    // Routes the add-layer button through onClick so that the tools panel starts out as the only
    // visible panel and the header icons get their matching state.
    onClick(findViewById(R.id.addLayer));
    // Attaches the tools list after one second, so its fall-down layout animation plays once the
    // screen has appeared.
    initTools(1000);

    PhotoEditor.Builder builder = new PhotoEditor.Builder(this, mPhotoEditorView);
    try {
      // If the emoji font file is missing or unreadable, createFromFile throws, the exception is
      // ignored and the builder keeps its default emoji typeface.
      Typeface typeface = Typeface.createFromFile(setting.getDlFilesPath() + "fonts/emoji/emoji_facebook.ttf");
      builder.setDefaultEmojiTypeface(typeface);
    } catch (Exception ignored) {
    }

    onChangeView = new MultiTouchListener.onChangeViewWithTouch() {
      @Override
      public void onRotate(View view) {
        if (manual_rotate != null) {
          // Maps view rotation onto the 0–360 dial: -30 becomes 330 and 45 stays 45, while 0
          // becomes 360, which the degree label later shows as 0.
          int tmp = (int) view.getRotation();
          manual_rotate.setCurProcess((tmp > 0 ? tmp : 360 + tmp));
        }
      }

      @Override
      public void onScale(View view) {
        // Keeps the scale bar in step with pinch gestures; initManualControle's listener ignores
        // this because fromUser is false.
        manual_scale.setProgress((int) getPrgFromScaleView(view));
      }

      @Override
      public void onMove(View view, float dx, float dy) {
      }
    };

    // Text layers may be resized by pinching, and gesture changes are reported through
    // onChangeView.
    mPhotoEditor = builder.setPinchTextScalable(true).setonChangeView(onChangeView).build(); // build photo editor sdk

    // Adding, removing and touching layers now reach this activity through onAddViewListener,
    // onRemoveViewListener and the start/stop change callbacks.
    mPhotoEditor.setOnPhotoEditorListener(this);

    img_shatranji = findViewById(R.id.img_shatranji);
    // A repeating chessboard tile behind the canvas, so transparent areas of the design are
    // visible; zoom and pan move it together with the canvas.
    img_shatranji.setBackground(new TileDrawable(getResources().getDrawable(R.drawable.ic_chess_board), Shader.TileMode.REPEAT));

    // Rounds the corners of the transparent placeholder behind the selected-layer preview icon.
    Glide.with(this).load(R.drawable.transparent_n)
        .apply(new RequestOptions().transform(new RoundedCornersTransformation(40, 0))).into((ImageView) findViewById(R.id.prw_icon_bg));
    showHelp();
    // Loads the native library named NativeImageProcessor into the process once the editor is set
    // up.
    System.loadLibrary("NativeImageProcessor");

    // A VCardId extra builds a business-card layout from a stored template; this can be combined
    // with the project or size branches below.
    if (getIntent().hasExtra("VCardId")) initVisitCard();
    // An opened project takes priority; otherwise the canvas is sized only when both WIDTH and
    // HEIGHT extras are present, and with neither branch it keeps its default size.
    if (getIntent().hasExtra("loadPrjct")) {
      SaveOpenLayers open = new SaveOpenLayers(this, mPhotoEditorView);
      open.open(getIntent().getExtras().getString("loadPrjct"), mPhotoEditor);
    } else if (getIntent().hasExtra("WIDTH") && getIntent().hasExtra("HEIGHT")) {
      mPhotoEditorView.initPhotoEditorWidthHeight(getIntent().getExtras().getInt("WIDTH"), getIntent().getExtras().getInt("HEIGHT"));
    }
    zoom1();
  }

  /**
   * Looks up a card template by the index passed in the intent, then adds the card image, the logo
   * and three text layers. After 300 ms, once the layers have been measured, it places them by
   * scaling the template's original coordinates to the card's drawn size.
   */
  @Deprecated
  private void initVisitCard() {
    int index = getIntent().getExtras().getInt("VCardId");
    DBAdapter dbAdapter = new DBAdapter(this);
    dbAdapter.open();
    // The index comes straight from the intent and is used as a list position, so it must lie
    // within the stored card list.
    VCard vCard = dbAdapter.getVisitCards().get(index);
    dbAdapter.close();

    String shopName = getIntent().getExtras().getString("shopName");
    String shopTel = getIntent().getExtras().getString("shopTel");
    String shopAdrs = getIntent().getExtras().getString("shopAdrs");
    String logoPath = getIntent().getExtras().getString("logoPath");

    // Each text gets the same color twice, which gives a flat gradient pair in the two-color
    // format that addText takes.
    Integer[] colors1 = new Integer[]{Color.parseColor(vCard.c_shopNameColor), Color.parseColor(vCard.c_shopNameColor)},
        colors2 = new Integer[]{Color.parseColor(vCard.c_shopTelColor), Color.parseColor(vCard.c_shopTelColor)},
        colors3 = new Integer[]{Color.parseColor(vCard.c_shopAdrsColor), Color.parseColor(vCard.c_shopAdrsColor)};

    // Resolves the template file name, without its .png suffix, to a mipmap resource in this
    // package; getIdentifier returns 0 when no resource has that name.
    int imageResource = getResources().getIdentifier(vCard.c_cardPath.replace(".png", ""), "mipmap", getPackageName());

    View iCard = mPhotoEditor.addImage(BitmapFactory.decodeResource(getResources(), imageResource));
    View fLogo = mPhotoEditor.addImage(BitmapFactory.decodeFile(logoPath));
    View tShopName = mPhotoEditor.addText(shopName, colors1);
    View tShopTel = mPhotoEditor.addText(shopTel, colors2);
    View tShopAdrs = mPhotoEditor.addText(shopAdrs, colors3);
    // The delay lets the new layers be laid out first; before that, getWidth and getHeight return
    // 0 and every computed position would collapse.
    new android.os.Handler().postDelayed(() -> {

      int fcardHeight = vCard.c_orgCardHeight;
      int fcardWidth = vCard.c_orgCardWidth;
      int logoXPos = vCard.c_orgLogoXPos;
      int logoYPos = vCard.c_orgLogoYPos;
      int widthLogo = vCard.c_orgLogoWidth;
      int heightLogo = vCard.c_orgLogoHeight;

      int shopNameXPos = vCard.c_orgShopNameXPos;
      int shopNameYPos = vCard.c_orgShopNameYPos;
      int shopTelXPos = vCard.c_orgShopTelXPos;
      int shopTelYPos = vCard.c_orgShTelYPos;

      // Scales template coordinates to the drawn card, multiplying before dividing to keep integer
      // precision: a logo at x 200 on a 1000-wide template, drawn on a 500-wide card, gets fX =
      // 200 * 500 / 1000 = 100, and the card's own x offset is added below.
      int fX = (logoXPos * iCard.getWidth()) / fcardWidth;
      int fY = (logoYPos * iCard.getHeight()) / fcardHeight;
      int fH = (heightLogo * iCard.getHeight()) / fcardHeight;
      int fw = (widthLogo * iCard.getWidth()) / fcardWidth;
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fLogo.getLayoutParams();
      layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT); //remove rule that make hidden object
      layoutParams.leftMargin = (int) (fX + iCard.getX()); // X and Y position
      layoutParams.topMargin = (int) (fY + iCard.getY());
      layoutParams.width = fw;
      layoutParams.height = fH;
      fLogo.setLayoutParams(layoutParams);
      fLogo.invalidate();

      int tX = (shopNameXPos * iCard.getWidth()) / fcardWidth;
      int tY = (shopNameYPos * iCard.getHeight()) / fcardHeight;
      layoutParams = (RelativeLayout.LayoutParams) tShopName.getLayoutParams();
      layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT); //remove rule that make hidden object
      // Subtracting half the text's width centers the text horizontally on the template's x point
      // instead of starting it there.
      layoutParams.leftMargin = (int) (tX - tShopName.getWidth() / 2 + iCard.getX());
      layoutParams.topMargin = (int) (tY + iCard.getY());
      tShopName.setLayoutParams(layoutParams);

      tX = (shopTelXPos * iCard.getWidth()) / fcardWidth;
      tY = (shopTelYPos * iCard.getHeight()) / fcardHeight;
      layoutParams = (RelativeLayout.LayoutParams) tShopTel.getLayoutParams();
      layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT); //remove rule that make hidden object
      layoutParams.leftMargin = (int) (tX - tShopTel.getWidth() / 2 + iCard.getX());
      layoutParams.topMargin = (int) (tY + iCard.getY());
      tShopTel.setLayoutParams(layoutParams);

      tX = (vCard.c_orgShopAdrsXPos * iCard.getWidth()) / fcardWidth;
      tY = (vCard.c_orgShopAdrsYPos * iCard.getHeight()) / fcardHeight;
      layoutParams = (RelativeLayout.LayoutParams) tShopAdrs.getLayoutParams();
      layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT); //remove rule that make hidden object
      layoutParams.leftMargin = (int) (tX - tShopAdrs.getWidth() / 2 + iCard.getX());
      layoutParams.topMargin = (int) (tY + iCard.getY());
      tShopAdrs.setLayoutParams(layoutParams);

    }, 300);

  }

  /**
   * Deferred attachment of the tools adapter, with the layout animation set just before so that it
   * runs on the first bind.
   */
  private void initTools(int delay) {
    new android.os.Handler().postDelayed(() -> {
      mRvTools.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down));
      mRvTools.setAdapter(mEditingToolsAdapter);
    }, delay);
  }

  /**
   * Must run after setContentView, because every lookup here reads the inflated
   * activity_edit_image layout.
   */
  private void initViews() {
    rootView = findViewById(R.id.rootView);
    mPhotoEditorView = findViewById(R.id.photoEditorView);
    mRvTools = findViewById(R.id.rvConstraintTools);
    mRvFilters = findViewById(R.id.rvFilterView);
    ll_filters = findViewById(R.id.ll_filters);
    rc_colors = findViewById(R.id.rc_colors);
    rc_brush_colors = findViewById(R.id.rc_brush_colors);
    rv_fonts = findViewById(R.id.rv_fonts);
    ll_font = findViewById(R.id.ll_font);
    et_srch_font = findViewById(R.id.et_srch_font);
    rc_properties = findViewById(R.id.rc_properties);
    rl_rotate = findViewById(R.id.rl_rotate);
    lst_layers = findViewById(R.id.lst_layers);
    // A vertical divider between entries of the layer list.
    lst_layers.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    imglayers = findViewById(R.id.imglayers);
    manual_controler = findViewById(R.id.manual_controler);
    manual_rotate = findViewById(R.id.manual_rotate);
    // With a maximum of 360, dial positions map one-to-one onto degrees of rotation.
    manual_rotate.setMaxProcess(360);
    manual_scale = findViewById(R.id.manual_scale);
    manual_transparent = findViewById(R.id.manual_transparent);
    manual_move = findViewById(R.id.manual_move);
    ll_curve = findViewById(R.id.ll_curve);
    curve_enable = findViewById(R.id.curve_enable);
    cw_ccw = findViewById(R.id.cw_ccw);
    manual_curve_size = findViewById(R.id.manual_curve_size);
    ll_shadow = findViewById(R.id.ll_shadow);
    shadow_dx = findViewById(R.id.sh_dx);
    shadow_dy = findViewById(R.id.sh_dy);

    rc_sh_colors = findViewById(R.id.rc_sh_colors);
    // Held only by the recycler; initManualControle gets it back through rc_sh_colors.getAdapter()
    // to bind the shadow-color click for the selected text.
    ColorPickerAdapter shcolorPickerAdapter = new ColorPickerAdapter(this, false);
    rc_sh_colors.setAdapter(shcolorPickerAdapter);

    prvIcon = findViewById(R.id.prw_icon);
    prw_icon_bg = findViewById(R.id.prw_icon_bg);
    prw_txt = findViewById(R.id.prw_txt);

    imgUndo = findViewById(R.id.imgUndo);
    imgUndo.setOnClickListener(this);

    imgRedo = findViewById(R.id.imgRedo);
    imgRedo.setOnClickListener(this);

    imgCamera = findViewById(R.id.imgCamera);
    imgCamera.setOnClickListener(this);

    imgSave = findViewById(R.id.imgSave);
    imgSave.setOnClickListener(this);

    zoom = findViewById(R.id.zoom);
    zoom_1 = findViewById(R.id.zoom_1);


    zoom.setOnClickListener(this);
    zoom_1.setOnClickListener(this);
    properties = findViewById(R.id.properties);
    seek_zoom = findViewById(R.id.seek_zoom);
    manual_move_zoom = findViewById(R.id.manual_move_zoom);
    // Pan joystick and zoom bar are wired once here; both move the canvas and the checkerboard
    // together.
    manual_move_zoom.setOnMoveListener(onZoomMove());
    seek_zoom.setOnSeekBarChangeListener(onZoom());

  }

  /**
   * Toggles the zoom box: when it is gone it is shown and slides in; otherwise it fades out, and
   * it is set to GONE only in onStop so that the fade stays visible.
   */
  private void toggleZoomBox() {
    View ll_zoom = findViewById(R.id.ll_zoom);
    int visibility = ll_zoom.getVisibility();
    if (visibility == View.GONE) {
      ll_zoom.setVisibility(View.VISIBLE);
      ViewAnimator.animate(ll_zoom)
          .slideLeftIn()
          .duration(300)
          .waitForHeight()
          .start();
    } else
      ViewAnimator.animate(ll_zoom)
          .fadeOut()
          .duration(300)
          .onStop(() -> ll_zoom.setVisibility(View.GONE))
          .start();
  }

  /**
   * Fit-to-screen: clears any pan, dims the button while working, then after 300 ms (so sizes are
   * measured) steps seek_zoom one unit at a time. Each setProgress runs onZoom at once, so the
   * loop test sees the new scale. Example: a canvas 1000 high in an 800-high root, starting at
   * progress 25, steps down until 1000 * p / 25 is no longer above 800, which stops at p = 20
   * (scale 0.8).
   */
  private void zoom1() {
    mPhotoEditorView.setTranslationX(0);
    mPhotoEditorView.setTranslationY(0);
    img_shatranji.setTranslationX(0);
    img_shatranji.setTranslationY(0);
    zoom_1.setAlpha(0.3f);
    new Handler(Looper.getMainLooper()).postDelayed(() -> {
      // Shrinks while either scaled side is larger than the root, but never below progress 1.
      if (mPhotoEditorView.getHeight() * mPhotoEditorView.getScaleY() > rootView.getHeight() || mPhotoEditorView.getWidth() * mPhotoEditorView.getScaleX() > rootView.getWidth()) {
        while ((mPhotoEditorView.getHeight() * mPhotoEditorView.getScaleY() > rootView.getHeight() || mPhotoEditorView.getWidth() * mPhotoEditorView.getScaleX() > rootView.getWidth()) && seek_zoom.getProgress() > 1)
          seek_zoom.setProgress(seek_zoom.getProgress() - 1);
      } else if (mPhotoEditorView.getHeight() * mPhotoEditorView.getScaleY() < rootView.getHeight() && mPhotoEditorView.getWidth() * mPhotoEditorView.getScaleX() < rootView.getWidth()) {
        // Grows while both scaled sides are smaller than the root, up to progress 100; it stops at
        // the first step where a side reaches or passes the root's size.
        while (mPhotoEditorView.getHeight() * mPhotoEditorView.getScaleY() < rootView.getHeight() && mPhotoEditorView.getWidth() * mPhotoEditorView.getScaleX() < rootView.getWidth() && seek_zoom.getProgress() < 100)
          seek_zoom.setProgress(seek_zoom.getProgress() + 1);
      }


      // Full opacity marks the fit as done; save paths call zoom1 too, so this also follows each
      // save.
      zoom_1.setAlpha(1f);
    }, 300);
  }

  /**
   * Pans while the joystick is held: normalized positions run 0–100 with 50 at the center, and
   * integer division by 3 gives a per-callback offset, e.g. 80 gives +10 px while 51 or 52 give 0,
   * which forms a small dead zone. The offset is added to the current translation, so holding the
   * stick keeps panning.
   */
  private JoystickView.OnMoveListener onZoomMove() {
    return (angle, strength) -> {
      int x = (manual_move_zoom.getNormalizedX() - 50) / 3;
      int y = (manual_move_zoom.getNormalizedY() - 50) / 3;

      Log.d("zview", "x:" + x + " y:" + y + " ny:" + manual_move_zoom.getNormalizedY() + " nx:" + manual_move_zoom.getNormalizedX() + " strng:" +
          "" + strength + " angle:" + angle);

      mPhotoEditorView.setTranslationX(mPhotoEditorView.getTranslationX() + x);
      mPhotoEditorView.setTranslationY(mPhotoEditorView.getTranslationY() + y);
      img_shatranji.setTranslationX(img_shatranji.getTranslationX() + x);
      img_shatranji.setTranslationY(img_shatranji.getTranslationY() + y);
    };
  }

  private SeekBar.OnSeekBarChangeListener onZoom() {
    return new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 3 gives 0.12 and applies; progress 0 to 2 give 0.1 or less and leave the
        // previous scale in place.
        float zoom = progress / (float) PRG_SCALE_1;
        if (zoom > 0.1) {
          mPhotoEditorView.setScaleX(zoom);
          mPhotoEditorView.setScaleY(zoom);
          img_shatranji.setScaleX(zoom);
          img_shatranji.setScaleY(zoom);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    };
  }

  /**
   * Locking removes the layer's touch listener so drags no longer move it; unlocking restores the
   * editor's shared MultiTouchListener.
   */
  public void toggleLockItem(View layout, boolean isLock) {
    layout.setOnTouchListener(isLock ? null : mPhotoEditor.getMultiTouchListener());
  }

  /**
   * Inverse of the scale listener's formula (scale = 3 * progress / max): with a maximum of 100,
   * scale 1.5 maps to progress 50, so scale 1 sits at one third of the bar.
   */
  private float getPrgFromScaleView(View v) {
    return v.getScaleX() * manual_scale.getMax() / 3;
  }

  /**
   * Runs the three-step guide over the tools list, the layers button and the save button only when
   * getIsFrst returns true for the showFhledi key. The 500 ms delay gives the targets time to be
   * laid out.
   */
  @SuppressWarnings("all")
  private void showHelp() {
    Setting setting = new Setting(this);
    if (setting.getIsFrst("showFhledi", true)) {
      new android.os.Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();
          sequence.addPrompt(new MaterialTapTargetPrompt.Builder(EditImageActivity.this).setCaptureTouchEventOnFocal(true).setTarget(mRvTools).setPrimaryText(getString(R.string.design)).setSecondaryText(getString(R.string.hlp_dsgn)))
              .addPrompt(new MaterialTapTargetPrompt.Builder(EditImageActivity.this).setCaptureTouchEventOnFocal(true).setTarget(imglayers).setPrimaryText(getString(R.string.layers)).setSecondaryText(getString(R.string.hlp_layts)))
              .addPrompt(new MaterialTapTargetPrompt.Builder(EditImageActivity.this).setCaptureTouchEventOnFocal(true).setTarget(imgSave).setPrimaryText(getString(R.string.save)).setSecondaryText(getString(R.string.hlp_save)))
              .show();
        }
      }, 500);
    }
  }

  /**
   * Reopens the text editor filled with the layer's text, typeface path, two gradient colors and
   * gravity, and applies the edited result back to the same layer through editText.
   */
  @Override
  public void onEditTextChangeListener(View rootView) {
    TextView textInputTextView = rootView.findViewById(R.id.tvPhotoEditorText);
    String text = textInputTextView.getText().toString(), tpf = textInputTextView.getTag(R.integer.tag_typeface) == null ? null :
        textInputTextView.getTag(R.integer.tag_typeface).toString();
    // Colors are kept as string tags, so they are parsed back here; a missing tag falls back to
    // black, while a tag that is not an integer string would throw NumberFormatException.
    Integer[] colors = new Integer[]{textInputTextView.getTag(R.integer.tag_colors1) == null ? Color.BLACK : Integer.parseInt(textInputTextView.getTag(R.integer.tag_colors1).toString()),
        textInputTextView.getTag(R.integer.tag_colors2) == null ? Color.BLACK : Integer.parseInt(textInputTextView.getTag(R.integer.tag_colors2).toString())};
    int gravity = textInputTextView.getGravity();
    TextEditorDialogFragment textEditorDialogFragment = TextEditorDialogFragment.show(this, text, tpf, colors, gravity);
    textEditorDialogFragment.setOnTextEditorListener((inputText, color, typefacePath, textGravity) -> {
      TextStyleBuilder styleBuilder = new TextStyleBuilder();
      // A null color from the editor leaves the text's current colors untouched; gravity and
      // typeface are always applied.
      if (color != null) styleBuilder.withTextColor(color);
      styleBuilder.withGravity(textGravity);
      styleBuilder.withTextTypeFace(typefacePath);
      mPhotoEditor.editText(rootView, inputText, styleBuilder);
    });
  }

  @Override
  public void onAddViewListener(ViewType viewType, View view, int numberOfAddedViews) {
    Log.d(TAG, "onAddViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    // A newly added layer becomes the selection at once, so the property controls target it.
    initManualControle(view);
  }

  @Override
  public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
    Log.d(TAG, "onRemoveViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    // After a removal the UI returns to the tools panel, because the controls may still point at
    // the removed layer.
    changeButtons(mRvTools);
  }

  @Override
  public void onStartViewChangeListener(ViewType viewType, View view) {
    Log.d(TAG, "onStartViewChangeListener() called with: viewType = [" + viewType + "]");
    // The layer is selected first, and the snapshot is recorded before the gesture changes
    // anything, so a single undo returns it to its state before the touch.
    initManualControle(view);
    mPhotoEditor.addUndoStep(new obj_undoRedo(view).setViewInfo());
  }

  @Override
  public void onStopViewChangeListener(ViewType viewType, View view) {
    Log.d(TAG, "onStopViewChangeListener() called with: viewType = [" + viewType + "]");

  }

  @Override
  public void onClick(View view) {
    // Central click dispatch for the header buttons; initManualControle also calls it
    // programmatically to open the properties panel.
    switch (view.getId()) {
      case R.id.imgRedo:
        mPhotoEditor.redo();
        break;
      case R.id.imgCamera:
        // Without an output URI, the camera returns only a small thumbnail in the data extra,
        // which onActivityResult reads.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
        break;
      case R.id.imgSave:
        showSaveDialog();
        break;
      case R.id.addLayer:
        changeButtons(mRvTools);
        break;
      case R.id.imgUndo:
        mPhotoEditor.undo();
        break;
      case R.id.zoom:
        toggleZoomBox();
        break;
      case R.id.zoom_1:
        zoom1();
        break;
      case R.id.properties:
        changeButtons(rc_properties);
        break;
      case R.id.imglayers:
        // The layers button toggles the list: a second press fades it out instead of rebuilding
        // it.
        if (lst_layers.getVisibility() == View.VISIBLE) {
          hideLstLayers();
          break;
        }
        lst_layers.setAlpha(0f);
        lst_layers.setVisibility(View.VISIBLE);
        List<View> viewList = new ArrayList<>();
        for (int i = 0; i < mPhotoEditorView.getChildCount(); i++) {
          View layout = mPhotoEditorView.getChildAt(i);
          // Only layer containers (FrameLayout) and brush layers are listed, inserted at the front
          // so the top-most child appears first; any other child, such as the source image view,
          // is logged and skipped.
          if (layout instanceof FrameLayout || layout instanceof BrushDrawingView)
            viewList.add(0, layout);
          else {
            Log.i("ViewName", layout.getClass().getName());
          }
        }
        lst_layers.setAdapter(new layersAdapter(mPhotoEditorView, viewList));
        // The list was made visible at alpha 0 so it can fade in to 0.9 over 100 ms.
        lst_layers.animate()
            .setDuration(100)
            .alpha(0.9f)
            .setListener(null)
            .start();
        break;
    }
  }

  /**
   * Binds every manual control to the given layer. Each control has its listener cleared before
   * its position is set from the layer, so the update neither changes the layer nor records undo;
   * a new listener capturing slctdLayout is then attached. Undo snapshots are taken when a touch
   * or drag starts, so one drag gives one undo step.
   */
  @SuppressLint({"RestrictedApi", "SetTextI18n"})
  public void initManualControle(View slctdLayout) {
    // Reselecting the same layer would only rebind identical listeners, so it returns early.
    if (lastSlctdView != null && lastSlctdView == slctdLayout) return;
    lastSlctdView = slctdLayout;
    for (int i = 0; i < mPhotoEditorView.getChildCount(); i++) {
      View layout = mPhotoEditorView.getChildAt(i);
      // Only the selected brush layer may draw; every other brush layer is turned off first so
      // strokes cannot land on it.
      if (layout instanceof BrushDrawingView) {
        ((BrushDrawingView) layout).setEnableDrawing(false);
      }
    }
    if (slctdLayout instanceof BrushDrawingView) {
      ((BrushDrawingView) slctdLayout).setEnableDrawing(true);
    }

    TextView rotate_degree = findViewById(R.id.rotate_degree);
    // Refreshes the preview strip and returns the layer's content view, whose class picks the
    // type: ImageView gives IMAGE, BrushDrawingView gives BRUSH_DRAWING and anything else is
    // treated as TEXT.
    View v = layersAdapter.perviewItem(prvIcon, prw_icon_bg, prw_txt, slctdLayout);

    ViewType layoutTyp = v instanceof ImageView ? ViewType.IMAGE : v instanceof BrushDrawingView ? ViewType.BRUSH_DRAWING : ViewType.TEXT;
    EditingPropertiesAdapter propertiesAdapter = new EditingPropertiesAdapter(this, slctdLayout, layoutTyp);
    rc_properties.setAdapter(propertiesAdapter);
    // Switches the bottom area to the properties list built just above.
    onClick(findViewById(R.id.properties));

    // Slides the manual control panel back to its resting position.
    manual_controler.animate().translationY(0).setDuration(150).setListener(null).start();
    manual_move.setOnMoveListener(null);
    manual_move.setOnTouchListener(null);
    manual_move.setOnMoveListener((angle, strength) -> {
      // A finer step than the zoom joystick: normalized 74 gives (74 - 50) / 12 = 2.0 per
      // callback; floats keep small offsets from being dropped.
      double last_x = (manual_move.getNormalizedX() - 50) / 12f;
      double last_y = (manual_move.getNormalizedY() - 50) / 12f;
      MultiTouchListener.adjustTranslation(slctdLayout, (float) last_x, (float) last_y, false, onChangeView);
    });
    // Returning false lets the joystick still handle the touch; only ACTION_DOWN records an undo
    // snapshot, so one continuous move is undone as a whole.
    manual_move.setOnTouchListener((v1, event) -> {
      if (event.getAction() == MotionEvent.ACTION_DOWN)
        mPhotoEditor.addUndoStep(new obj_undoRedo(slctdLayout).setViewInfo());
      return false;
    });

    manual_rotate.setOnSeekBarChangeListener(null);
    int tmp = (int) slctdLayout.getRotation();
    // Uses the same mapping as onRotate: negative angles wrap to 360 + angle and 0 becomes 360.
    manual_rotate.setCurProcess((tmp > 0 ? tmp : 360 + tmp));
    // The dial's 360 is shown as 0 degrees, so both ends of the dial read the same.
    rotate_degree.setText((manual_rotate.getCurProcess() == 360 ? 0 : manual_rotate.getCurProcess()) + "°");
    manual_rotate.setOnSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangeListener() {
      @Override
      public void onChanged(CircleSeekBar seekbar, int curValue) {
        // The dial value is applied as the rotation directly, so 360 and 0 give the same
        // orientation.
        slctdLayout.setRotation(curValue);
        rotate_degree.setText((curValue == 360 ? 0 : curValue) + "°");
      }

      @Override
      public void onTouchDown(CircleSeekBar seekbar, int pro) {
        // Snapshots the layer when the dial is first touched, before any rotation from that drag.
        mPhotoEditor.addUndoStep(new obj_undoRedo(slctdLayout).setViewInfo());
      }
    });
    // Each preset records an undo snapshot and then moves the dial to its angle.
    findViewById(R.id.rotate_0).setOnClickListener(v12 -> {
      mPhotoEditor.addUndoStep(new obj_undoRedo(slctdLayout).setViewInfo());
      manual_rotate.setCurProcess(0);
    });
    findViewById(R.id.rotate_45).setOnClickListener(v12 -> {
      mPhotoEditor.addUndoStep(new obj_undoRedo(slctdLayout).setViewInfo());
      manual_rotate.setCurProcess(45);
    });
    findViewById(R.id.rotate_90).setOnClickListener(v12 -> {
      mPhotoEditor.addUndoStep(new obj_undoRedo(slctdLayout).setViewInfo());
      manual_rotate.setCurProcess(90);
    });
    findViewById(R.id.rotate_180).setOnClickListener(v12 -> {
      mPhotoEditor.addUndoStep(new obj_undoRedo(slctdLayout).setViewInfo());
      manual_rotate.setCurProcess(180);
    });
    findViewById(R.id.rotate_270).setOnClickListener(v12 -> {
      mPhotoEditor.addUndoStep(new obj_undoRedo(slctdLayout).setViewInfo());
      manual_rotate.setCurProcess(270);
    });

    manual_scale.setOnSeekBarChangeListener(null);
    manual_scale.setProgress((int) getPrgFromScaleView(slctdLayout));
    manual_scale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignoring programmatic changes keeps onScale's sync during pinches from feeding back into
        // the layer.
        if (!fromUser) return;
        // scale is kept between 0.2 and 5
        float scale = Math.max(0.2f, Math.min(5f, (3f * progress) / manual_scale.getMax()));
        slctdLayout.setScaleX(scale);
        slctdLayout.setScaleY(scale);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        mPhotoEditor.addUndoStep(new obj_undoRedo(slctdLayout).setViewInfo());
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
    manual_transparent.setOnSeekBarChangeListener(null);
    // Alpha 0.0–1.0 maps to progress 0–100, e.g. 0.45 gives 45.
    manual_transparent.setProgress((int) (slctdLayout.getAlpha() * 100));
    manual_transparent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser)
          return;
        // Progress of 7 or less is ignored, so this bar never takes alpha below 0.08; dragging to
        // 5 leaves the last applied value in place.
        if (progress > 7)
          slctdLayout.setAlpha(progress / 100f);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        mPhotoEditor.addUndoStep(new obj_undoRedo(slctdLayout).setViewInfo());
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
    // Null when the layer has no child with this id; it is only dereferenced on the text branch
    // and on the TextView color path below.
    CurveTextView txtView = slctdLayout.findViewById(R.id.tvPhotoEditorText);
    if (layoutTyp == ViewType.TEXT) {
      shadow_dx.setOnSeekBarChangeListener(null);
      shadow_dy.setOnSeekBarChangeListener(null);

      // Shadow offsets from -15 to +15 are stored on a 0–30 bar with a +15 bias: an offset of -4
      // shows as progress 11, and progress 20 gives +5.
      shadow_dx.setMax(30);
      shadow_dy.setMax(30);
      // Set while the listeners are null, so loading the current offsets does not reapply a
      // shadow.
      shadow_dx.setProgress((int) txtView.getShadowDx() + 15);
      shadow_dy.setProgress((int) txtView.getShadowDy() + 15);

      shadow_dx.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          TextView textView = slctdLayout.findViewById(R.id.tvPhotoEditorText);
          // A shadow color of 0 means no shadow has been set yet; a semi-transparent black is then
          // used, with radius 0.2 and the other axis taken from its own bar.
          int color = textView.getShadowColor() == 0 ? Color.parseColor("#7F000000") : textView.getShadowColor();
          textView.setShadowLayer(0.2f, progress - 15, shadow_dy.getProgress() - 15, color);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
      });
      shadow_dy.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          TextView textView = slctdLayout.findViewById(R.id.tvPhotoEditorText);
          // Mirrors the dx listener: the new dy is combined with the current dx progress, both
          // less the bias.
          int color = textView.getShadowColor() == 0 ? Color.parseColor("#7F000000") : textView.getShadowColor();
          textView.setShadowLayer(0.2f, shadow_dx.getProgress() - 15, progress - 15, color);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
      });
      // The shadow color applies the first color of the picked pair, keeping the current offsets,
      // and records a text snapshot first.
      if (rc_sh_colors.getAdapter() != null)
        ((ColorPickerAdapter) rc_sh_colors.getAdapter()).setOnColorPickerClickListener(colors -> {
          mPhotoEditor.addUndoStep(new obj_undoRedo(txtView).setTextInfo());
          ((TextView) slctdLayout.findViewById(R.id.tvPhotoEditorText)).setShadowLayer(0.2f, shadow_dx.getProgress() - 15, shadow_dy.getProgress() - 15, colors[0]);
        });

      curve_enable.setOnCheckedChangeListener(null);
      cw_ccw.setOnCheckedChangeListener(null);
      manual_curve_size.setOnSeekBarChangeListener(null);
      // The curve-size bar stores text size minus 50, and setUserSize adds the 50 back: size 80
      // shows as progress 30.
      manual_curve_size.setProgress((int) (txtView.getTextSize() - 50f));
      curve_enable.setChecked(txtView.isCurve());
      cw_ccw.setChecked(txtView.getCurveType() == Path.Direction.CW);

      // Toggling the curve also enables or disables the size bar and resyncs it from the text's
      // current size.
      curve_enable.setOnCheckedChangeListener((buttonView, isChecked) -> {
        mPhotoEditor.addUndoStep(new obj_undoRedo(txtView).setTextInfo());
        manual_curve_size.setEnabled(isChecked);
        txtView.setCurve(isChecked);
        manual_curve_size.setProgress((int) (txtView.getTextSize() - 50f));
      });
      cw_ccw.setOnCheckedChangeListener((buttonView, isChecked) -> {
        mPhotoEditor.addUndoStep(new obj_undoRedo(txtView).setTextInfo());
        // Checked means clockwise and unchecked counter-clockwise, matching how the box was
        // initialized from getCurveType.
        txtView.setCurveType(isChecked ? Path.Direction.CW : Path.Direction.CCW);
      });
      manual_curve_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          txtView.setUserSize(progress + 50);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
          mPhotoEditor.addUndoStep(new obj_undoRedo(txtView).setTextInfo());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
      });
    }

    // The shared color panel acts by content type: images get a gradient fill, texts a gradient
    // text color and brushes a recolor of every stroke. Both colors are stored as string tags,
    // which are read back and parsed when the text editor reopens.
    colorPickerAdapter.setOnColorPickerClickListener(colorCode -> {
      if (v instanceof ImageView) {
        mPhotoEditor.addUndoStep(new obj_undoRedo(v).setViewInfo());
        toGradiant.setGradiant((ImageView) v, colorCode);
        v.setTag(R.integer.tag_colors1, colorCode[0] + "");
        v.setTag(R.integer.tag_colors2, colorCode[1] + "");
        // Only images refresh the preview strip here, since their look in the preview depends on
        // the fill.
        layersAdapter.perviewItem(prvIcon, prw_icon_bg, prw_txt, slctdLayout);
      } else if (v instanceof TextView) {
        mPhotoEditor.addUndoStep(new obj_undoRedo(txtView).setTextInfo());
        toGradiant.setGradiant(txtView, colorCode);
        txtView.setTag(R.integer.tag_colors1, colorCode[0] + "");
        txtView.setTag(R.integer.tag_colors2, colorCode[1] + "");
      } else if (v instanceof BrushDrawingView) {
        mPhotoEditor.addUndoStep(new obj_undoRedo(v).setViewInfo());
        ((BrushDrawingView) v).setAllBrushColor(colorCode);
        v.setTag(R.integer.tag_colors1, colorCode[0] + "");
        v.setTag(R.integer.tag_colors2, colorCode[1] + "");
      }

    });
    // The brush-only palette is bound only when the selected layer is a brush drawing; it sets the
    // brush color and records a snapshot of the view first.
    if (layoutTyp == ViewType.BRUSH_DRAWING)
      brushColorPickerAdapter.setOnColorPickerClickListener(colorCode -> {
        mPhotoEditor.addUndoStep(new obj_undoRedo(v).setViewInfo());
        ((BrushDrawingView) v).setBrushColor(colorCode);
      });
    findViewById(R.id.move2center).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Animating the translation to zero returns the layer to its laid-out, centered position.
        slctdLayout.animate().translationY(0).translationX(0);
        mPhotoEditor.addUndoStep(new obj_undoRedo(slctdLayout).setViewInfo());
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed results are ignored for both request codes.
    if (resultCode == RESULT_OK) {

      switch (requestCode) {
        case CAMERA_REQUEST:
          // A camera shot replaces the whole design: all layers are cleared and the thumbnail
          // becomes the source image.
          mPhotoEditor.clearAllViews();
          Bitmap photo = (Bitmap) data.getExtras().get("data");
          mPhotoEditorView.getSource().setImageBitmap(photo);
          break;
        case PICK_REQUEST:
          try {
            Uri uri = data.getData();

            // A gallery pick is decoded at full size and added as a new image layer; a read
            // failure is only printed.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                getContentResolver(), uri);
            mPhotoEditor.addImage(bitmap);
          } catch (IOException e) {
            e.printStackTrace();
          }

          break;
      }
    }
  }

  @Override
  public void onEmojiClick(String emojiUnicode, Typeface typeface) {
    // Emoji are added as text layers drawn with the typeface passed by the emoji sheet.
    mPhotoEditor.addEmoji(typeface, emojiUnicode);
  }

  @Override
  public void onFrameClick(Bitmap frame, Integer[] colors) {
    // Frames and stickers are added as image layers that carry their color pair.
    mPhotoEditor.addImage(frame, colors);
  }

  @Override
  public void onStickerClick(Bitmap bitmap, @ColorInt Integer[] colors) {
    mPhotoEditor.addImage(bitmap, colors);
  }

  @Override
  public void isPermissionGranted(boolean isGranted, String permission) {
    // saveImage does nothing when requestPermission returns false, so after a grant the user is
    // told to press save again.
    if (isGranted) Toast.makeText(this, R.string.reclick_save, Toast.LENGTH_SHORT).show();
  }

  /**
   * Saves or shares the rendered design. The format string selects the compressor: png gives PNG,
   * jpg gives JPEG and anything else gives WEBP. The file name uses the enum's name as its
   * extension, e.g. waveLogo_<millis>.JPEG for jpg. zoom1 runs before rendering, and on success
   * the file is either shared through the FileProvider or announced with a snackbar action that
   * opens it.
   */
  private void saveImage(View dlg, boolean share, boolean rmvMargins, int backColor, String compressFormat) {
    if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      showLoading(getString(R.string.saving));
      String ext = compressFormat.toLowerCase();
      Bitmap.CompressFormat fCompressFormat = ext.equals("png") ? Bitmap.CompressFormat.PNG : ext.equals("jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.WEBP;
      String fileName = "waveLogo_" + System.currentTimeMillis() + "." + fCompressFormat;
      try {
        zoom1();

        // Layers are kept on the canvas after saving, and the margin and background choices come
        // from the save dialog.
        SaveSettings saveSettings = new SaveSettings.Builder()
            .setClearViewsEnabled(false)
            .setRmvMarginsEnabled(rmvMargins)
            .setBackgroundColor(backColor)
            .setCompressFormat(fCompressFormat)
            .build();

        mPhotoEditor.saveAsFile(true, fileName, ext, fCompressFormat, saveSettings, new PhotoEditor.OnSaveListener() {
          @Override
          public void onSuccess(@NonNull String imagePath) {
            hideLoading();
            if (share) {
              Intent shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("image/*");
              // Sharing needs a content URI from the app's FileProvider, because a file path
              // cannot be granted to other apps.
              Uri imageUri = FileProvider.getUriForFile(EditImageActivity.this, getPackageName() + ".provider", new File(imagePath));
              shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
              startActivity(Intent.createChooser(shareIntent, "Share with..."));
            } else {
              // When no dialog view is given, the snackbar is anchored to the canvas instead.
              Snackbar.make(dlg == null ? mPhotoEditorView : dlg, getString(R.string.save_in), Snackbar.LENGTH_SHORT)
                  .setAction(getString(R.string.see), v12 -> {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri pictureUri = FileProvider.getUriForFile(EditImageActivity.this, "ir.privolor.logomaker.provider", new File(imagePath));
                    intent.setDataAndType(pictureUri, "image/*");
                    // The read grant lets the viewer app open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                  })
                  .show();
            }
          }

          @Override
          public void onFailure(@NonNull Exception exception) {
            hideLoading();
            showSnackbar(dlg, "خطا در ذخیره سازی!");
          }
        });


      } catch (Exception e) {
        e.printStackTrace();
        hideLoading();
        // Synchronous failures show the full stack trace in the snackbar, while asynchronous
        // failures arrive in onFailure above.
        showSnackbar(dlg, Log.getStackTraceString(e));
      }
    }
  }

  /**
   * Makes only the passed panel visible among the ten bottom panels; a view that is none of them
   * hides them all. Then updates the header: the properties button shows its own icon while the
   * tools or properties list is open and a back arrow otherwise, and the gray circle marks
   * whichever of the two header buttons is active.
   */
  @SuppressLint("RestrictedApi")
  private void changeButtons(View view) {
    mRvTools.setVisibility(view == mRvTools ? View.VISIBLE : View.GONE);
    ll_filters.setVisibility(view == ll_filters ? View.VISIBLE : View.GONE);
    rc_colors.setVisibility(view == rc_colors ? View.VISIBLE : View.GONE);
    rc_brush_colors.setVisibility(view == rc_brush_colors ? View.VISIBLE : View.GONE);
    manual_controler.setVisibility(view == manual_controler ? View.VISIBLE : View.GONE);
    rc_properties.setVisibility(view == rc_properties ? View.VISIBLE : View.GONE);
    ll_font.setVisibility(view == ll_font ? View.VISIBLE : View.GONE);
    rl_rotate.setVisibility(view == rl_rotate ? View.VISIBLE : View.GONE);

    ll_shadow.setVisibility(view == ll_shadow ? View.VISIBLE : View.GONE);
    ll_curve.setVisibility(view == ll_curve ? View.VISIBLE : View.GONE);

    ImageView addLayer = findViewById(R.id.addLayer);
    properties.setImageResource(mRvTools.getVisibility() == View.VISIBLE || rc_properties.getVisibility() == View.VISIBLE ? R.drawable.ic_properties : R.drawable.ic_arrow_back);
    addLayer.setBackgroundResource(mRvTools.getVisibility() == View.VISIBLE ? R.drawable.circle_gray : android.R.color.transparent);
    properties.setBackgroundResource(mRvTools.getVisibility() == View.VISIBLE ? android.R.color.transparent : R.drawable.circle_gray);
  }

  /**
   * Fits the canvas, then builds the export dialog. The spinner selects the format, the switches
   * choose a transparent background and margin removal, and the color swatch's tag carries the
   * background color to saveImage. Separate buttons save, share, exit the activity or save the
   * whole project.
   */
  private void showSaveDialog() {
    zoom1();

    MaterialDialog savedialog = new MaterialDialog.Builder(this).customView(R.layout.alert_save, true).typeface("Fa/BHoma.ttf", "Fa/BHoma.ttf").show();

    // The rounded background and its tint are applied only from API 23 (M), since
    // setBackgroundTintList on a plain View exists from that level.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Objects.requireNonNull(savedialog.getWindow()).getDecorView().setBackgroundResource(R.drawable.bg_corner_white_for_dialogs);
      Objects.requireNonNull(savedialog.getWindow()).getDecorView().setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.always_blueDarkPrimary)));
    }

    ImageView colorPickerView = (ImageView) savedialog.findViewById(R.id.color_picker_view);
    SwitchCompat sch_trans_bg = (SwitchCompat) savedialog.findViewById(R.id.sch_trans_bg);
    SwitchCompat sch_margin = (SwitchCompat) savedialog.findViewById(R.id.sch_rmv_margin);

    View color_picker = savedialog.findViewById(R.id.clolor_picker);

    Spinner sp_export = (Spinner) savedialog.findViewById(R.id.sp_export);

    // The tag holds the background color passed to saveImage and starts as transparent. Turning
    // the switch off shows the picker and saves the swatch's color: white until one is picked.
    colorPickerView.setTag(Color.TRANSPARENT);

    savedialog.findViewById(R.id.alrt_cnt).setOnClickListener(v -> savedialog.dismiss());
    savedialog.findViewById(R.id.alrt_savePng).setOnClickListener(v -> {
      // Reads the spinner label, lowercased and trimmed, so a label such as "PNG " becomes png
      // before saveImage maps it.
      String compressFormat = sp_export.getAdapter().getItem(sp_export.getSelectedItemPosition()).toString().toLowerCase().trim();

      saveImage(savedialog.getCustomView()
          , false, sch_margin.isChecked(),
          (Integer) colorPickerView.getTag(), compressFormat);
    });
    // Exit finishes the activity without saving.
    savedialog.findViewById(R.id.alrt_exit).setOnClickListener(v -> finish());
    savedialog.findViewById(R.id.alrt_share).setOnClickListener(v -> {
      String compressFormat = sp_export.getAdapter().getItem(sp_export.getSelectedItemPosition()).toString().toLowerCase().trim();

      saveImage(savedialog.getCustomView(),
          true, sch_margin.isChecked(), (Integer) colorPickerView.getTag(), compressFormat);
    });
    savedialog.findViewById(R.id.alrt_savePrgt).setOnClickListener(v -> {
      // Project saving needs the SAVEPRJCT permission from CHk_permission; without it a toast is
      // shown and the upgrade plans screen opens.
      if (new CHk_permission(this).has(-1, null, "SAVEPRJCT")) {
        new MaterialDialog.Builder(this)
            .content(R.string.enter_prjct_name)
            .input(getString(R.string.project_name), null, (dialog, input) -> {
              String inputs = dialog.getInputEditText().getText().toString();
              savedialog.dismiss();
              // Blank names are refused. Otherwise the dialog closes, the save runs after 1.5 s
              // and the confirmation toast appears at once, before the save has run.
              if (inputs.trim().length() > 0) {
                new Handler().postDelayed(() -> {
                  SaveOpenLayers save = new SaveOpenLayers(this, mPhotoEditorView);
                  save.save(inputs);
                }, 1500);
                Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
              } else {
                Toast.makeText(this, R.string.enter_prjct_name, Toast.LENGTH_SHORT).show();
              }
            })
            .show();
      } else {
        Toast.makeText(this, "دسترسی ندارید!\ndon't have access!", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, UpgradePlansActivity.class));
      }
    });

    sch_trans_bg.setOnCheckedChangeListener((buttonView, isChecked) -> {
      color_picker.setVisibility(isChecked ? View.GONE : View.VISIBLE);
      // Turning the switch off shows the picker and resets the tag to white; the swatch is tinted
      // white in both cases, so it shows the saved color until one is picked.
      colorPickerView.setTag(isChecked ? Color.TRANSPARENT : Color.WHITE);
      colorPickerView.setColorFilter(Color.WHITE);
    });
    savedialog.findViewById(R.id.clolor_picker).setOnClickListener(v -> {
      new ColorPickerDialog(v.getContext(), false, (color, hexVal) -> {
        // The picked color becomes the tag passed to saveImage and tints the swatch.
        colorPickerView.setTag(color);
        colorPickerView.setColorFilter(color);
      });
    });
    sp_export.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // JPEG has no alpha, so choosing jpg hides the transparency switch and turns it off, which
        // selects a white background through the switch listener; any other format turns
        // transparency back on.
        if (sp_export.getAdapter().getItem(position).toString().toLowerCase().equals("jpg")) {
          sch_trans_bg.setVisibility(View.GONE);
          sch_trans_bg.setChecked(false);
        } else {
          sch_trans_bg.setVisibility(View.VISIBLE);
          sch_trans_bg.setChecked(true);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
  }

  @Override
  public void onToolSelected(ToolType toolType) {
    switch (toolType) {
      case BRUSH:
        // Each brush tap creates a new brush layer and opens the properties sheet bound to it.
        mPropertiesBSFragment.setSlctdView(mPhotoEditor.AddBrushDrawing());
        mPropertiesBSFragment.show(getSupportFragmentManager(), mPropertiesBSFragment.getTag());
        break;
      case TEXT:
        TextEditorDialogFragment textEditorDialogFragment = TextEditorDialogFragment.show(this);
        textEditorDialogFragment.setOnTextEditorListener((inputText, colorCode, typefacePath, gravity) -> {
          TextStyleBuilder styleBuilder = new TextStyleBuilder();
          styleBuilder.withTextColor(colorCode);
          styleBuilder.withGravity(gravity);
          styleBuilder.withTextTypeFace(typefacePath);
          View tmp = mPhotoEditor.addText(inputText, styleBuilder);
          TextView textView = tmp.findViewById(R.id.tvPhotoEditorText);
          // New text layers start at a fixed size of 35, which overrides any size from the style
          // builder.
          textView.setTextSize(35);
        });
        break;
      // Sheets are shown only when not already visible, so a quick second tap does not show the
      // same fragment twice.
      case EMOJI:
        if (!mEmojiBSFragment.isVisible())
          mEmojiBSFragment.show(getSupportFragmentManager(), mEmojiBSFragment.getTag());
        break;
      case STICKER_V2:
        if (!mStickerBSFragment.isVisible())
          mStickerBSFragment.show(getSupportFragmentManager(), mStickerBSFragment.getTag());
        break;
      case FRAME:
        if (!mFrameBSFragment.isVisible())
          mFrameBSFragment.show(getSupportFragmentManager(), mFrameBSFragment.getTag());
        break;
      case LOGOS_V2:
        if (!mLogoBSFragment.isVisible())
          mLogoBSFragment.show(getSupportFragmentManager(), mLogoBSFragment.getTag());
        break;
      case FROM_GALLERY:
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser result comes back to onActivityResult under PICK_REQUEST and is added as an
        // image layer.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.slct_img)), PICK_REQUEST);
        break;
    }
  }

  /**
   * Builds the filter strip for an image layer, treating the frame's first child as the ImageView
   * to filter, and refreshes the preview after each filter. When the frame has no child, the
   * adapter from an earlier call stays in place. On first use a help prompt points at the strip.
   */
  void initFilter(FrameLayout layout) {

    View view = layout.getChildAt(0);
    if (view != null) {
      mFilterViewAdapter = new FilterViewAdapter((ImageView) view, () -> {
        layersAdapter.perviewItem(prvIcon, prw_icon_bg, prw_txt, layout);
      });
    }

    LinearLayoutManager llm_filter = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    mRvFilters.setLayoutManager(llm_filter);
    mRvFilters.setAdapter(mFilterViewAdapter);
    if(new Setting(this).getIsFrst("showhlimfl3",true)) {
      MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();
      sequence.addPrompt(new MaterialTapTargetPrompt.Builder(this).setCaptureTouchEventOnFocal(true).setTarget(mRvFilters).setPrimaryText(getString(R.string.label_effects)).setSecondaryText(getString(R.string.hlp_efct))).show();
    }
  }

  /**
   * Renders the design to a temporary PNG and opens it in an eyedropper dialog. A picked color is
   * shown on a swatch and saved in its tag; confirming applies it as a flat gradient (the same
   * color twice) to the brush strokes or to the layer's image or text, with an undo snapshot
   * first. The dialog closes either way.
   */
  private void showDropperDialog(View slctdLayout) {
    SaveSettings saveSettings = new SaveSettings.Builder()
        .setClearViewsEnabled(false)
        .setRmvMarginsEnabled(true)
        .build();
    // Margins are removed so the preview holds only the design area, and layers are kept because
    // this render is only a preview.
    mPhotoEditor.saveAsFile(false, "tmpXprt.jpg", "png", Bitmap.CompressFormat.PNG, saveSettings, new PhotoEditor.OnSaveListener() {
      @Override
      public void onSuccess(@NonNull String imagePath) {
        MaterialDialog dialog = new MaterialDialog.Builder(EditImageActivity.this).customView(R.layout.imgdropper, false).show();
        ImageView perivewImg = (ImageView) dialog.findViewById(R.id.perivewImg);
        // Disk and memory caching are off because every render reuses the same file name, and a
        // cached copy would show an earlier state of the design.
        Glide.with(perivewImg).load(imagePath).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(perivewImg);
        ImageView slctdColor = (ImageView) dialog.findViewById(R.id.slctdColor);
        EyeDropper eyeDropper = new EyeDropper(perivewImg, color -> {
          slctdColor.setBackgroundColor(color);
          slctdColor.setTag(color);
        });
        dialog.findViewById(R.id.card_slctdColor).setOnClickListener(v -> {
          // Without a tag no color was picked, so confirming just closes the dialog.
          if (slctdColor.getTag() != null) {
            int slctdColorInt = (int) slctdColor.getTag();
            if (slctdLayout instanceof BrushDrawingView) {
              mPhotoEditor.addUndoStep(new obj_undoRedo(slctdLayout).setViewInfo());
              ((BrushDrawingView) slctdLayout).setAllBrushColor(new Integer[]{slctdColorInt, slctdColorInt});
              slctdLayout.setTag(R.integer.tag_colors1, slctdColorInt + "");
              slctdLayout.setTag(R.integer.tag_colors2, slctdColorInt + "");
              layersAdapter.perviewItem(prvIcon, prw_icon_bg, prw_txt, slctdLayout);
            } else {
              // Layers other than brushes are FrameLayouts whose first child holds the content;
              // the color tags go on that child so that later edits read them back.
              View fl = ((FrameLayout) slctdLayout).getChildAt(0);
              if (fl instanceof ImageView) {
                mPhotoEditor.addUndoStep(new obj_undoRedo(fl).setViewInfo());
                toGradiant.setGradiant((ImageView) fl, new Integer[]{slctdColorInt, slctdColorInt});
                layersAdapter.perviewItem(prvIcon, prw_icon_bg, prw_txt, slctdLayout);
              } else if (fl instanceof TextView) {
                mPhotoEditor.addUndoStep(new obj_undoRedo(fl).setTextInfo());
                toGradiant.setGradiant((TextView) fl, new Integer[]{slctdColorInt, slctdColorInt});
              }
              fl.setTag(R.integer.tag_colors1, slctdColorInt + "");
              fl.setTag(R.integer.tag_colors2, slctdColorInt + "");
            }
          }
          dialog.dismiss();
        });

        Objects.requireNonNull(dialog.getWindow()).getDecorView().setBackgroundResource(R.drawable.bg_corner_white_for_dialogs);
      }

      @Override
      public void onFailure(@NonNull Exception exception) {
        Toast.makeText(EditImageActivity.this, Log.getStackTraceString(exception), Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Time of the last back press, in milliseconds.
   */
  long back_pressed;

  @Override
  public void onBackPressed() {
    // A second press within one second takes effect: press at 5000 ms and again at 5600 ms, and
    // 5000 + 1000 > 5600 holds. A design with content then opens the save dialog instead of
    // leaving.
    if (back_pressed + 1000 > System.currentTimeMillis()) {
      if (!mPhotoEditor.isCacheEmpty()) showSaveDialog();
      else super.onBackPressed();
      return;
    }
    // A single press only warns and starts the one-second window.
    Toast.makeText(this, getResources().getString(R.string.twice_back), Toast.LENGTH_SHORT).show();
    back_pressed = System.currentTimeMillis();
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context so ViewPump can intercept view inflation for this activity.
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {

  }

  /**
   * Fades the layer list out and sets it to GONE only when the animation ends, so visibility
   * checks still see it as visible during the 100 ms fade.
   */
  private void hideLstLayers() {
    lst_layers.animate()
        .setDuration(100)
        .alpha(0f)
        .setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            lst_layers.setVisibility(View.GONE);
          }
        })
        .start();

  }

  @Override

  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Event coordinates are rounded so they can be compared with the integer view bounds.
    int x = Math.round(ev.getX());
    int y = Math.round(ev.getY());
    // hide the layer list when the touch falls outside of it and of its button
    if (lst_layers.getVisibility() == View.VISIBLE && ((x <= imglayers.getLeft() || (x >= imglayers.getRight() || (y <= imglayers.getTop() || y >= (imglayers.getBottom() + imglayers.getHeight())))))) {
      // The layers button's area reaches one button height below its bottom edge. Inside the
      // list's horizontal span and below its top, a touch hides the list only when it falls at
      // least 50 px below the list's bottom edge; touches elsewhere outside that button area hide
      // it.
      if (x > lst_layers.getLeft() && x < lst_layers.getRight() &&
          y > lst_layers.getTop()) {
        if (y - 50 >= lst_layers.getBottom()) hideLstLayers();
      } else hideLstLayers();
    }

    // The event is always passed on, so the touch that closes the list still reaches its target.
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void onProperties(ToolType tool_type, View slctdLayout) {
    // Handles a tapped item from the properties list for the selected layer, opening a panel, a
    // dialog or a sheet, or changing the layer directly.
    switch (tool_type) {
      case P_COLOR:
        changeButtons(rc_colors);
        break;
      case P_BRUSH_COLOR:
        changeButtons(rc_brush_colors);
        break;
      case P_EDIT_TEXT:
        onEditTextChangeListener(slctdLayout);
        break;
      case P_MIROR:
        mPhotoEditor.addUndoStep(new obj_undoRedo(slctdLayout).setViewInfo());
        // Mirroring toggles the horizontal flip: a rotationY of 0 becomes 180, and any other value
        // resets to 0.
        slctdLayout.setRotationY(slctdLayout.getRotationY() == 0 ? 180 : 0);
        break;
      case P_DROPPER:
        showDropperDialog(slctdLayout);
        break;
      case P_FILLTER:
        // P_FILLTER expects a FrameLayout layer; the cast throws ClassCastException for a brush
        // layer.
        initFilter((FrameLayout) slctdLayout);
        changeButtons(ll_filters);
        break;
      case p_SHADOW:
        changeButtons(ll_shadow);
        break;
      case P_SIZE_MOVE:
        // Brush layers size their strokes in the properties sheet, while other layers use the
        // joystick and slider panel.
        if (slctdLayout instanceof BrushDrawingView) {
          mPropertiesBSFragment.setSlctdView((BrushDrawingView) slctdLayout);
          mPropertiesBSFragment.show(getSupportFragmentManager(), mPropertiesBSFragment.getTag());
          break;
        }
        changeButtons(manual_controler);
        break;
      case P_ROTATE:
        changeButtons(rl_rotate);
        break;
      case p_CURVE:
        changeButtons(ll_curve);
        break;
      case P_ENG_FONT:
      case P_FA_FONT:
      case P_ADDED_FONT:
        // P_FA_FONT lists the Fa folder, P_ENG_FONT the Eng folder, and P_ADDED_FONT the fonts
        // copied in by onSlctFont.
        fontpickerAdapter = new FontPickerAdapter(this, tool_type == ToolType.P_FA_FONT ? "Fa" : tool_type == ToolType.P_ENG_FONT ? "Eng" : "Added");
        fontpickerAdapter.setOnTypeface(new FontPickerAdapter.OnTypefacePickerClickListener() {
          @Override
          public void onTypefacePickerClickListener(String fontPath) {
            // The layer's first child is used as the text view, so this path needs a text layer.
            TextView slctdView = (TextView) ((FrameLayout) slctdLayout).getChildAt(0);
            mPhotoEditor.addUndoStep(new obj_undoRedo(slctdView).setTextInfo());
            Typeface typeface = Typeface.createFromFile(fontPath);
            slctdView.setTypeface(typeface);
            // The chosen font is remembered as the editor's last font, and it is tagged on the
            // view so that onEditTextChangeListener reopens the editor with it.
            setting.setTextEditorLastSlctdFont(fontPath);

            slctdView.setTag(R.integer.tag_typeface, fontPath);
          }

          @Override
          public void onAddTypefacePickerClickListener() {

            Intent intent = new Intent();

            // From API 30 (R) the picker is narrowed to font/ttf files; earlier versions accept
            // any type, and onSlctFont then checks the .ttf suffix itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
              intent.setType("font/ttf");
            } else {
              intent.setType("*/*");
            }
            intent.setAction(Intent.ACTION_GET_CONTENT);
            onSlctFont.launch(Intent.createChooser(intent, "Select/انتخاب"));
          }
        });
        rv_fonts.setAdapter(fontpickerAdapter);
        changeButtons(ll_font);

        // The old watcher is removed before adding a new one, so each keystroke filters only the
        // current adapter.
        if (fontSrch != null) et_srch_font.removeTextChangedListener(fontSrch);
        fontSrch = new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            fontpickerAdapter.getFilter().filter(s);
          }

          @Override
          public void afterTextChanged(Editable s) {
          }
        };
        et_srch_font.addTextChangedListener(fontSrch);
        break;
      case P_DELTE:
        // The layer is removed only on the positive button, and its tag must hold its ViewType for
        // the cast in the call.
        Window window = new MaterialDialog.Builder(this).content("لایه انتخابی حذف شود؟").positiveText("بله").negativeText("نه").onPositive((dialog, which) -> {
          mPhotoEditor.viewRemove(slctdLayout, (ViewType) slctdLayout.getTag());
        }).onNegative((dialog, which) -> dialog.dismiss()).show().getWindow();
        Objects.requireNonNull(window).getDecorView().setBackgroundResource(R.drawable.bg_corner_white_for_dialogs);
        break;
      case ERASER:
        // The eraser applies only to brush layers, since the layer is cast to BrushDrawingView.
        Toast.makeText(this, R.string.hlp_rtrn_brush_mode, Toast.LENGTH_SHORT).show();
        ((BrushDrawingView) slctdLayout).brushEraser();
        break;
    }
  }
}

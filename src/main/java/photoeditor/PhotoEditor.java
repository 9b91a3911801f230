/*
 * Manages an editing canvas built on a PhotoEditorView. It inflates text, emoji and image
 * overlays, adds brush layers, and places each one in the parent with its own MultiTouchListener.
 * Adds, removals, view snapshots and text edits are pushed as obj_undoRedo entries onto Cash_Do.
 * Undo and redo move entries between Cash_Do and reCash_Do while applying them to the parent.
 * Brush layers report strokes back through the BrushViewChangeListener callbacks, which feed the
 * same two lists, and saving waits for the parent's saveFilter callback before rendering the
 * parent on an AsyncTask.
 */
package photoeditor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.privolor.logomaker.PayWebPart.activity.UpgradePlansActivity;
import ir.privolor.logomaker.CHk_permission;
import ir.privolor.logomaker.Extera;
import ir.privolor.logomaker.Obj_Adapter.obj_undoRedo;
import ir.privolor.logomaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PhotoEditor implements BrushViewChangeListener {
    /**
     * Passed unchanged into every MultiTouchListener this class creates; it stays null unless the
     * Builder set one.
     */
    private MultiTouchListener.onChangeViewWithTouch onChangeView = null;
    private static final String TAG = "PhotoEditor";
    public PhotoEditorView parentView;
    private ImageView imageView;
    private View deleteView;
    private Context context;
    private boolean isTextPinchZoomable;
    private OnPhotoEditorListener mOnPhotoEditorListener;
    private Typeface mDefaultTextTypeface;
    private Typeface mDefaultEmojiTypeface;
    /**
     * Cash_Do is the undo list and reCash_Do the redo list, and the newest entry of each is at the
     * end. Entries of type 1 record an added view and -1 a removed one, as pushed by
     * addViewToParent and viewRemove. Undo and redo handle entries of type 2 and 3 through GoView
     * and GoText.
     */
    private List<obj_undoRedo> Cash_Do = new ArrayList<>(), reCash_Do = new ArrayList<>();
    /**
     * Resolved once from the context and reused by getLayout for every inflated overlay.
     */
    private final LayoutInflater mLayoutInflater;

    /**
     * Copies the Builder's settings; the Builder must hold a context, because the inflater lookup
     * dereferences it. Both history lists start empty.
     */
    private PhotoEditor(Builder builder) {
        this.onChangeView = builder.onChangeView;
        this.context = builder.context;
        this.parentView = builder.parentView;
        this.imageView = builder.imageView;
        this.deleteView = builder.deleteView;
        this.isTextPinchZoomable = builder.isTextPinchZoomable;
        this.mDefaultTextTypeface = builder.textTypeface;
        this.mDefaultEmojiTypeface = builder.emojiTypeface;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Cash_Do.clear();
        reCash_Do.clear();

    }

    /**
     * Drops the first two characters and parses the rest as hexadecimal to get a code point. For
     * example "0x1F600" becomes "1F600", which is 128512, and Character.toChars yields the
     * surrogate pair for it. If the remainder is not valid hex, the NumberFormatException is
     * swallowed and an empty string is returned.
     */
    private static String convertEmoji(String emoji) {
        String returnedEmoji = "";
        try {
            int convertEmojiToInt = Integer.parseInt(emoji.substring(2), 16);
            returnedEmoji = new String(Character.toChars(convertEmojiToInt));
        } catch (NumberFormatException e) {
        }
        return returnedEmoji;
    }

    /**
     * Converts each entry of the photo_editor_emoji string array with convertEmoji, keeping the
     * array's order; entries that fail to parse appear as empty strings in the result.
     */
    public static ArrayList<String> getEmojis(Context context) {
        ArrayList<String> convertedEmojiList = new ArrayList<>();
        String[] emojiList = context.getResources().getStringArray(R.array.photo_editor_emoji);
        for (String emojiUnicode : emojiList) {
            convertedEmojiList.add(convertEmoji(emojiUnicode));
        }
        return convertedEmojiList;
    }


    public View addImage(Bitmap desiredImage) {
        return addImage(desiredImage, null);
    }

    /**
     * Inflates the image overlay, shows the bitmap in it and attaches it through addViewToParent,
     * which records a type 1 undo entry. When Col is given it must hold at least two colours,
     * because indexes 0 and 1 are read after toGradiant applies the gradient.
     */
    public View addImage(Bitmap desiredImage, Integer[] Col) {
        final View imageRootView = getLayout(ViewType.IMAGE);
        final ImageView imageView = imageRootView.findViewById(R.id.imgPhotoEditorImage);
        imageView.setImageBitmap(desiredImage);
        if (Col != null) {
            toGradiant.setGradiant(imageView, Col);
            // The colours are kept as strings, so an int of -65536 is stored as "-65536" and
            // readers must parse it back.
            imageView.setTag(R.integer.tag_colors1, Col[0] + "");
            imageView.setTag(R.integer.tag_colors2, Col[1] + "");
        }
        final MultiTouchListener multiTouchListener = getMultiTouchListener();
        imageRootView.setOnTouchListener(multiTouchListener);
        addViewToParent(imageRootView, ViewType.IMAGE);
        return imageRootView;
    }
    /**
     * Creates a brush layer with drawing turned on and registers this editor as its change
     * listener, so strokes arrive in onViewAdd and onViewRemoved. The layer itself is also
     * recorded as an added view.
     */
    public BrushDrawingView AddBrushDrawing() {
        final BrushDrawingView brushDrawingView = new BrushDrawingView(context);
        brushDrawingView.setBrushViewChangeListener(this);

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        brushDrawingView.setLayoutParams(params);
        brushDrawingView.setEnableDrawing(true);
        addViewToParent(brushDrawingView, ViewType.BRUSH_DRAWING);
        return brushDrawingView;
    }

    /**
     * Sets the colour on a default TextStyleBuilder only when one is given and delegates to the
     * styled overload; a null colour keeps the layout's own text colour.
     */
    public View addText(String text, Integer[] color) {
        TextStyleBuilder styleBuilder = new TextStyleBuilder();
        if (color != null) {
            styleBuilder.withTextColor(color);
        }
        return addText(text, styleBuilder);
    }



    /**
     * Inflates the text overlay, which already has the default typeface if one was set, then fills
     * in the text and applies the optional style. The view is attached with its own touch handler.
     */
    public View addText(String text, TextStyleBuilder styleBuilder) {
        final View textRootView = getLayout(ViewType.TEXT);
        TextView textInputTv = textRootView.findViewById(R.id.tvPhotoEditorText);
        textInputTv.setText(text);
        if (styleBuilder != null) {
            styleBuilder.applyStyle(textInputTv);
        }
        final MultiTouchListener multiTouchListener = getMultiTouchListener();
        textRootView.setOnTouchListener(multiTouchListener);
        addViewToParent(textRootView, ViewType.TEXT);
        return textRootView;
    }

    /**
     * Replaces the text and style of an existing overlay's tvPhotoEditorText child and refreshes
     * the overlay's layout in the parent.
     */
    public void editText(View view, String inputText, TextStyleBuilder styleBuilder) {
        TextView inputTextView = view.findViewById(R.id.tvPhotoEditorText);




        // The snapshot is pushed before the new text and style are applied, so the entry is taken
        // from the view as it was before this edit.
        addUndoStep(new obj_undoRedo(inputTextView).setTextInfo());
        // A null or empty inputText, or a view without the text child, leaves the view unchanged.
        if (inputTextView != null && !TextUtils.isEmpty(inputText)) {
            inputTextView.setText(inputText);
            if (styleBuilder != null) {
                styleBuilder.applyStyle(inputTextView);
            }
            // Re-applying the view's own layout params makes the parent lay it out again, since
            // new text or style can change its size.
            parentView.updateViewLayout(view, view.getLayoutParams());

        }
    }

    /**
     * Unlike addText, this does not return the created view. setTextSize with a plain number uses
     * scaled pixels.
     */
    public void addEmoji(Typeface emojiTypeface, String emojiName) {
        final View emojiRootView = getLayout(ViewType.EMOJI);
        final TextView emojiTextView = emojiRootView.findViewById(R.id.tvPhotoEditorText);
        if (emojiTypeface != null) {
            emojiTextView.setTypeface(emojiTypeface);
        }
        emojiTextView.setTextSize(66);
        emojiTextView.setText(emojiName);
        final MultiTouchListener multiTouchListener = getMultiTouchListener();
        emojiRootView.setOnTouchListener(multiTouchListener);
        addViewToParent(emojiRootView, ViewType.EMOJI);
    }

    /**
     * Each overlay and brush layer is attached here with wrap-content params centred in the
     * parent, then recorded as a type 1 entry. The listener receives the undo count after the
     * push, so the first added view reports 1.
     */
    private void addViewToParent(View view, ViewType viewType) {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        parentView.addView(view, params);
        addUndoStep(new obj_undoRedo(view, 1));
        if (mOnPhotoEditorListener != null) {
            mOnPhotoEditorListener.onAddViewListener(viewType, view, Cash_Do.size());
        }
    }

    /**
     * Builds a fresh listener on each call, so each overlay gets its own instance. Every instance
     * shares the delete view, parent, source image, pinch setting and both callbacks held here.
     */
    public MultiTouchListener getMultiTouchListener() {
        return new MultiTouchListener(
                deleteView,
                parentView,
                imageView,
                isTextPinchZoomable,
                mOnPhotoEditorListener, onChangeView);
    }

    /**
     * Inflates without a parent, so addViewToParent supplies the layout params later. Text and
     * emoji share one layout and differ only in typeface handling. The root is tagged with its
     * ViewType, which undo and redo read back to notify the listener; any other type, such as
     * BRUSH_DRAWING, gives null.
     */
    @Nullable
    private View getLayout(ViewType viewType) {
        View rval = null;
        switch (viewType) {
            case TEXT:
                rval = mLayoutInflater.inflate(R.layout.view_photo_editor_text, null);
                TextView txtText = rval.findViewById(R.id.tvPhotoEditorText);
                // Centring is applied together with the typeface, so without a default text
                // typeface the layout's own gravity stays.
                if ((txtText != null) && (mDefaultTextTypeface != null)) {
                    txtText.setGravity(Gravity.CENTER);
                    txtText.setTypeface(mDefaultTextTypeface);
                }
                break;

            case IMAGE:
                rval = mLayoutInflater.inflate(R.layout.view_photo_editor_image, null);
                break;

            case EMOJI:
                rval = mLayoutInflater.inflate(R.layout.view_photo_editor_text, null);
                TextView txtEmoji = rval.findViewById(R.id.tvPhotoEditorText);

                if (txtEmoji != null) {
                    if (mDefaultEmojiTypeface != null) {
                        txtEmoji.setTypeface(mDefaultEmojiTypeface);
                    }

                    txtEmoji.setGravity(Gravity.CENTER);
                    // Makes this text view render in software rather than with hardware
                    // acceleration.
                    txtEmoji.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                break;
        }

        if (rval != null) {
            rval.setTag(viewType);
        }

        return rval;
    }

    /**
     * Records a type -1 entry holding the same instance, so undo can add it back. The listener
     * receives the undo count after the push.
     */
    public void viewRemove(View rootView, ViewType viewType) {
        addUndoStep(new obj_undoRedo(rootView, -1));
        parentView.removeView(rootView);
        if (mOnPhotoEditorListener != null) {
            mOnPhotoEditorListener.onRemoveViewListener(viewType
                    , Cash_Do.size());
        }

    }

    /**
     * Gated by CHk_permission under "UNDO_REDO". Without it, the user is sent to UpgradePlansActivity
     * and false is returned. Otherwise it returns whether undo steps remain.
     */
    public boolean undo() {

        // A new CHk_permission is created on each call, so every undo consults it afresh.
        boolean name =new CHk_permission(context).has(-1, null,"UNDO_REDO");
        if (name) {


            // With an empty undo list nothing changes, and false is returned.
            if (Cash_Do.size() > 0) {
                obj_undoRedo del = Cash_Do.get(Cash_Do.size() - 1);
                // For type 1, a brush layer handles its own stroke undo and its result is returned
                // at once; this method leaves Cash_Do alone in that case. Any other view is
                // detached, and its entry moves to the redo list.
                if (del.type == 1) {
                    if (del.view instanceof BrushDrawingView) {
                        return ((BrushDrawingView) del.view).undo();
                    } else {
                        Cash_Do.remove(Cash_Do.size() - 1);
                        parentView.removeView(del.view);
                        addRedoStep(del);
                        if (mOnPhotoEditorListener != null) {
                            Object viewTag = del.view.getTag();
                            if (viewTag != null && viewTag instanceof ViewType) {
                                mOnPhotoEditorListener.onRemoveViewListener((ViewType) viewTag
                                        , Cash_Do.size());
                            }
                        }
                    }
                } else if (del.type == -1) {
                        // For type -1, the removed view is added back and the entry moves to the
                        // redo list, so redo can remove it again.
                        Cash_Do.remove(Cash_Do.size() - 1);
                        parentView.addView(del.view);
                        addRedoStep(del);
                        Object viewTag = del.view.getTag();
                        if (mOnPhotoEditorListener != null && viewTag != null && viewTag instanceof ViewType) {
                            mOnPhotoEditorListener.onAddViewListener((ViewType) viewTag
                                    , del.view, Cash_Do.size());
                        }
                }
            else if (del.type == 2){
                // Types 2 and 3 capture the view's current state as a new redo entry before GoView
                // or GoText runs. The stored entry is then dropped by identity with
                // remove(Object).
                addRedoStep(new obj_undoRedo(del.view).setViewInfo());
                del.GoView();
                Cash_Do.remove(del);

            }
                else if (del.type == 3) {
                    addRedoStep(new obj_undoRedo(del.view).setTextInfo());
                    del.GoText();
                    Cash_Do.remove(del);
                }
            }
            // With one text overlay added, Cash_Do holds one type 1 entry. Undo detaches the
            // overlay, moves the entry to reCash_Do, the listener sees 0, and false tells the
            // caller no undo steps remain.
            return Cash_Do.size() != 0;
        } else {
            Toast.makeText(context, "دسترسی ندارید!\ndon't have access!", Toast.LENGTH_SHORT).show();
            context.startActivity(new Intent(context, UpgradePlansActivity.class));
            return false;
        }
    }

    /**
     * Mirrors undo, with the same "UNDO_REDO" check and redirect on refusal. It pops from
     * reCash_Do, pushes onto Cash_Do, and returns whether redo steps remain.
     */
    public boolean redo() {
        boolean name =new CHk_permission(context).has(-1, null,"UNDO_REDO");
        if (name) {
            if (reCash_Do.size() > 0) {
                obj_undoRedo del = reCash_Do.get(reCash_Do.size() - 1);
                if (del.type == 1) {
                    if (del.view instanceof BrushDrawingView) {
                        // As in undo, a brush layer's own redo result is returned directly.
                        return ((BrushDrawingView) del.view).redo();
                    } else {
                        reCash_Do.remove(reCash_Do.size() - 1);
                        // Re-adds the same view instance that undo detached.
                        parentView.addView(del.view);
                        addUndoStep(del);
                        Object viewTag = del.view.getTag();
                        if (mOnPhotoEditorListener != null && viewTag != null && viewTag instanceof ViewType) {
                            mOnPhotoEditorListener.onAddViewListener((ViewType) viewTag
                                    , del.view, Cash_Do.size());
                        }
                    }
                } else if (del.type == -1) {
                        // For type -1, redo removes the view again and moves the entry back onto
                        // the undo list.
                        reCash_Do.remove(reCash_Do.size() - 1);
                        parentView.removeView(del.view);
                        addUndoStep(del);
                        if (mOnPhotoEditorListener != null) {
                            Object viewTag = del.view.getTag();
                            if (viewTag != null && viewTag instanceof ViewType) {
                                mOnPhotoEditorListener.onRemoveViewListener((ViewType) viewTag
                                        , Cash_Do.size());
                            }
                        }
                }
                else if (del.type == 2){
                    // As in undo, the current state is captured into the opposite list before the
                    // stored entry is applied.
                    addUndoStep(new obj_undoRedo(del.view).setViewInfo());
                    del.GoView();
                    reCash_Do.remove(del);

                }
                else if (del.type == 3) {
                    addUndoStep(new obj_undoRedo(del.view).setTextInfo());
                    del.GoText();
                    reCash_Do.remove(del);
                }
            }
            // Continuing the undo example, redo re-adds the text overlay, Cash_Do again holds one
            // entry and reCash_Do is empty, so false is returned.
            return reCash_Do.size() != 0;
        } else {
            Toast.makeText(context, "دسترسی ندارید!\ndon't have access!", Toast.LENGTH_SHORT).show();
            context.startActivity(new Intent(context, UpgradePlansActivity.class));
            return false;
        }
    }

    public void addUndoStep(obj_undoRedo _undoRedo) {
        Cash_Do.add(_undoRedo);
    }

    public void addRedoStep(obj_undoRedo _undoRedo) {
        reCash_Do.add(_undoRedo);
    }

    /**
     * Detaches each view referenced by the undo list, then empties both lists. Views whose add
     * entries were undone are referenced only from reCash_Do and are already detached.
     */
    public void clearAllViews() {
        for (int i = 0; i < Cash_Do.size(); i++) {
            parentView.removeView(Cash_Do.get(i).view);
        }
        Cash_Do.clear();
        reCash_Do.clear();

    }

    /**
     * Both overloads forward to the parent view and leave the history lists untouched.
     */
    public void setFilterEffect(CustomEffect customEffect) {
        parentView.setFilterEffect(customEffect);
    }

    public void setFilterEffect(PhotoFilter filterType) {
        parentView.setFilterEffect(filterType);
    }

    /**
     * gl chooses the destination: true writes to the shared Pictures collection, and false writes
     * to a tmp folder in the app's external cache. imageNameWType is used as the file or display
     * name as given, imgType builds the MIME type, and bcType sets the compression format. Success
     * reports the saved path, and failures from saveFilter or the background work reach
     * onSaveListener.onFailure.
     */
    public void saveAsFile(boolean gl, @NonNull final String imageNameWType, @NonNull final String imgType, @NonNull final Bitmap.CompressFormat bcType, @NonNull final SaveSettings saveSettings, @NonNull final OnSaveListener onSaveListener) {

        Log.d(TAG, "ImageName: " + imageNameWType);
        // Rendering starts only once the parent's saveFilter callback fires; a failure there goes
        // straight to onSaveListener and no task is started.
        parentView.saveFilter(new OnSaveBitmap() {
            @Override
            public void onBitmapReady(final Bitmap saveBitmap) {

                new AsyncTask<String, String, Exception>() {
                    String path = null;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Runs on the UI thread before the background work. Drawing caches on the
                        // parent and each child are switched off, and the parent takes the
                        // configured background colour, so the render has that colour behind the
                        // overlays.
                        parentView.setDrawingCacheEnabled(false);

                        for (int i = 0; i < parentView.getChildCount(); i++) {
                            parentView.getChildAt(i).setDrawingCacheEnabled(false);
                        }
                        parentView.setBackgroundColor(saveSettings.getBackgroundColor());
                    }

                    @Override
                    protected Exception doInBackground(String... strings) {
                        try {
                            if (parentView != null) {
                                // The parent is drawn into a new bitmap at its current size. With
                                // margin removal on, that bitmap and the background colour set in
                                // onPreExecute go to BitmapUtil.removeMargins.
                                Bitmap out = saveSettings.isRmvMarginsEnabled()
                                        ? BitmapUtil.removeMargins(getBitmapFromView(parentView), saveSettings.getBackgroundColor())
                                        : getBitmapFromView(parentView) ;
                                path = saveImage(gl, out,imageNameWType,imgType,bcType);
                            }
                            Log.d(TAG, "Filed Saved Successfully");
                            return null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "Failed to save File");
                            return e;
                        }
                    }

                    // Returns the path recorded for the image; an IOException propagates to
                    // doInBackground, which hands it to onFailure.
                    private String saveImage(boolean xgl,Bitmap image,String imageName,String imgType,Bitmap.CompressFormat cFormat) throws IOException {
                        OutputStream fOut ;
                        String savedPath;
                        if (xgl){
                            // "jpg" maps to the standard subtype, so it gives "image/jpeg", while
                            // "png" gives "image/png".
                            String mimeType = "image/" + (imgType.equals("jpg") ? "jpeg" : imgType);
                            // From API level Q on, the image is inserted through MediaStore under
                            // a relative path in Pictures, and the output stream comes from the
                            // resolver.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ContentResolver resolver = context.getContentResolver();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
                                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "WaveLogoMaker");
                                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                // If the insert returns null, requireNonNull throws, and the catch
                                // in doInBackground reports it as a failure.
                                fOut = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                                // The reported path is whatever Extera.getRealPathFromURI returns
                                // for the new content Uri.
                                savedPath = Extera.getRealPathFromURI(imageUri,context);
                            } else {
                                // Below Q, the file is written directly into a Pictures subfolder
                                // that is created if needed. It is then registered with MediaStore
                                // through the DATA column so it is listed with other images.
                                String path =
                                        Environment.getExternalStoragePublicDirectory(
                                                Environment.DIRECTORY_PICTURES).getPath() + File.separator+"WaveLogoMaker"
                                         ;
                                File dir = new File(path);
                                dir.mkdirs();
                                File file = new File(dir.getPath(), imageName);
                                fOut = new FileOutputStream(file);
                                savedPath = file.getPath();
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                                values.put(MediaStore.MediaColumns.DATA, savedPath);
                                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }else {
                            // The cache branch writes to a tmp subfolder and does not register the
                            // file with MediaStore. If getExternalCacheDir returns null, the
                            // resulting exception is caught in doInBackground and reported as a
                            // failure.
                            String path = context.getExternalCacheDir()
                                            .getPath()  + File.separator + "tmp";
                            File dir = new File(path);
                            dir.mkdirs();
                            File file = new File(dir.getPath(), imageName);
                            fOut = new FileOutputStream(file);
                            savedPath = file.getPath();
                        }
                        // Quality 100 is the highest setting for lossy formats such as JPEG; for
                        // PNG the value is ignored.
                        image.compress(cFormat,100 , fOut);
                        Objects.requireNonNull(fOut).close();
                        Log.d("savedPath", savedPath);
                        return savedPath;
                    }


                    @Override
                    protected void onPostExecute(Exception e) {
                        super.onPostExecute(e);
                        // Back on the UI thread, the background from onPreExecute is reset to
                        // transparent whether or not saving succeeded.
                        parentView.setBackgroundColor(Color.TRANSPARENT);
                        if (e == null) {
                            // When enabled, views are cleared only after a successful save and
                            // before onSuccess, so the listener sees an empty canvas and empty
                            // history.
                            if (saveSettings.isClearViewsEnabled())
                                clearAllViews();
                            onSaveListener.onSuccess(path);
                        } else {
                            onSaveListener.onFailure(e);
                        }
                    }

                    // Draws the view at its laid-out size. A view with zero width or height makes
                    // createBitmap throw, which doInBackground reports as a failure.
                    public Bitmap getBitmapFromView(View v) {
                        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(returnedBitmap);
                        v.draw(c);
                        return returnedBitmap;
                    }

                }.execute();
            }

            @Override
            public void onFailure(Exception e) {
                onSaveListener.onFailure(e);
            }
        });
    }

    /**
     * Uses the default SaveSettings from a fresh Builder.
     */
    public void saveAsBitmap(@NonNull final OnSaveBitmap onSaveBitmap) {
        saveAsBitmap(new SaveSettings.Builder().build(), onSaveBitmap);
    }

    /**
     * Returns the parent's drawing cache rather than a newly drawn bitmap. With margin removal,
     * the cache goes to removeMargins with colour 0, the value of Color.TRANSPARENT. A null
     * result, from a null parent or a null cache without margin removal, ends in onFailure.
     */
    public void saveAsBitmap(@NonNull final SaveSettings saveSettings, @NonNull final OnSaveBitmap onSaveBitmap) {
        parentView.saveFilter(new OnSaveBitmap() {
            @Override
            public void onBitmapReady(final Bitmap saveBitmap) {

                new AsyncTask<String, String, Bitmap>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Disabling the cache first discards any existing one, so the later
                        // getDrawingCache call builds it from the current state.
                        parentView.setDrawingCacheEnabled(false);
                    }

                    @Override
                    protected Bitmap doInBackground(String... strings) {
                        if (parentView != null) {
                            parentView.setDrawingCacheEnabled(true);
                            return saveSettings.isRmvMarginsEnabled()
                                    ? BitmapUtil.removeMargins(parentView.getDrawingCache(), 0)
                                    : parentView.getDrawingCache();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        if (bitmap != null) {
                            if (saveSettings.isClearViewsEnabled())
                                clearAllViews();
                            onSaveBitmap.onBitmapReady(bitmap);
                        } else {
                            onSaveBitmap.onFailure(new Exception("Failed to load the bitmap"));
                        }
                    }

                }.execute();

            }


            @Override
            public void onFailure(Exception e) {
                onSaveBitmap.onFailure(e);
            }
        });
    }

    public void setOnPhotoEditorListener(@NonNull OnPhotoEditorListener onPhotoEditorListener) {
        this.mOnPhotoEditorListener = onPhotoEditorListener;
    }

    /**
     * True only when both the undo and redo lists are empty, as after construction or
     * clearAllViews.
     */
    public boolean isCacheEmpty() {
        return Cash_Do.size() == 0 && reCash_Do.size() == 0;

    }

    /**
     * Called by a brush layer when a stroke is added. The newest redo entry, if any, is dropped,
     * then a type 1 entry for the layer is pushed and the listener gets the new undo count.
     */
    @Override
    public void onViewAdd(BrushDrawingView brushDrawingView) {
        if (reCash_Do.size() > 0) {
            reCash_Do.remove(reCash_Do.size() - 1);
        }
        addUndoStep(new obj_undoRedo(brushDrawingView, 1));
        if (mOnPhotoEditorListener != null) {
            mOnPhotoEditorListener.onAddViewListener(ViewType.BRUSH_DRAWING,
                    brushDrawingView, Cash_Do.size());
        }
    }

    /**
     * Called by a brush layer when a stroke is removed. The newest undo entry moves to the redo
     * list, and its view is detached only when it is not a brush layer, so the layer stays on
     * screen. The listener is notified with BRUSH_DRAWING even when the undo list was already
     * empty.
     */
    @Override
    public void onViewRemoved(BrushDrawingView brushDrawingView) {
        if (Cash_Do.size() > 0) {
            obj_undoRedo undoStep = Cash_Do.remove(Cash_Do.size() - 1);
            if (!(undoStep.view instanceof BrushDrawingView)) {
                parentView.removeView(undoStep.view);
            }
            addRedoStep(undoStep);
        }
        if (mOnPhotoEditorListener != null) {
            mOnPhotoEditorListener.onRemoveViewListener(ViewType.BRUSH_DRAWING, Cash_Do.size());
        }
    }

    @Override
    public void onStartDrawing() {
        // Not Implemented
    }

    @Override
    public void onStopDrawing() {
        // Not Implemented
    }

    /**
     * Result callback for saveAsFile. onSuccess receives the path from saveImage, and onFailure
     * receives the exception from the filter step or the background task.
     */
    public interface OnSaveListener {

        void onSuccess(@NonNull String imagePath);

        void onFailure(@NonNull Exception e);
    }

    /**
     * The constructor requires a context and a parent, and it takes the source ImageView from the
     * parent right away. Pinch scaling of text defaults to on, and the other settings default to
     * null.
     */
    public static class Builder {

        private Context context;
        private PhotoEditorView parentView;
        private ImageView imageView;
        private View deleteView;
        private boolean isTextPinchZoomable = true;
        private Typeface textTypeface;
        private Typeface emojiTypeface;
        private MultiTouchListener.onChangeViewWithTouch onChangeView = null;

        public Builder(Context context, PhotoEditorView parentView) {
            this.context = context;
            this.parentView = parentView;
            this.imageView = parentView.getSource();
        }

        /**
         * Package-private, so only code in this package can set the delete view; otherwise it
         * stays null in every MultiTouchListener.
         */
        Builder setDeleteView(View deleteView) {
            this.deleteView = deleteView;
            return this;
        }

        public Builder setDefaultTextTypeface(Typeface textTypeface) {
            this.textTypeface = textTypeface;
            return this;
        }

        public Builder setDefaultEmojiTypeface(Typeface emojiTypeface) {
            this.emojiTypeface = emojiTypeface;
            return this;
        }

        public Builder setPinchTextScalable(boolean isTextPinchZoomable) {
            this.isTextPinchZoomable = isTextPinchZoomable;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }

        /**
         * Forwarded into each MultiTouchListener that getMultiTouchListener creates after build.
         */
        public Builder setonChangeView(MultiTouchListener.onChangeViewWithTouch onChangeView) {
            this.onChangeView = onChangeView;
            return this;
        }
    }
}

/*
 * Saves the photo editor's layers as an encrypted project archive and rebuilds them from one. save
 * turns each child view of the PhotoEditorView into an obj_saveLayout record, writing image layers
 * as PNG files. It then writes the records with the canvas size to data.json in a scratch folder
 * and zips that folder into the projects directory. open reverses this after the editor is laid
 * out: it extracts the archive into the scratch folder, reads data.json, re-adds each layer
 * through PhotoEditor and restores its styling and geometry on delayed main-thread callbacks. Both
 * save and open wipe the shared scratch folder first, so they must not overlap.
 */
package ir.privolor.logomaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ir.privolor.logomaker.Obj_Adapter.obj_saveLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import net.lingala.zip4j.progress.ProgressMonitor;

import photoeditor.BrushDrawingView;
import photoeditor.PhotoEditor;
import photoeditor.PhotoEditorView;
import photoeditor.TextStyleBuilder;

public class SaveOpenLayers {

    /**
     * Extension that Compress appends to every archive; open expects its argument to already
     * include it.
     */
    public final static String Backup_Ex = ".wavelm";
    private final Context context;

    /**
     * Scratch folder under the external cache, wiped at the start of each save and open. outDir,
     * under external app files, holds the finished archives.
     */
    File tmpDir;
    File outDir;
    private PhotoEditorView mPhotoEditorView;

    /**
     * Both directories are created up front. The external cache and files directories are
     * dereferenced directly, so external storage must be available when this is constructed.
     */
    public SaveOpenLayers(Context cntx, PhotoEditorView mPhotoEditorView) {
        context = cntx;
        this.mPhotoEditorView = mPhotoEditorView;
        tmpDir = new File(context.getExternalCacheDir().getPath() + File.separator + "tmp_wlm");
        outDir = new File(context.getExternalFilesDir(null).getPath() + File.separator + "wavelms");
        tmpDir.mkdirs();
        outDir.mkdirs();

    }
    public File getProjectsDir() {
        return outDir;
    }

    /**
     * Writes outDir/<name>.wavelm, e.g. save("logo1") produces logo1.wavelm. If a bitmap or
     * data.json fails to write, it shows a toast and returns before compressing; the leftover
     * scratch files stay until the next save or open clears them.
     */
    public void save(String file_name_without_ext) {

        deleteRecursive(tmpDir);
        tmpDir.mkdirs();


        JsonObject pro_data = new JsonObject();
        pro_data.addProperty("width", mPhotoEditorView.getWidth());
        pro_data.addProperty("height", mPhotoEditorView.getHeight());

        JsonArray layers = new JsonArray();

        // Layers are recorded in child order, which is their drawing order. open re-adds them in
        // the same order, so their stacking is kept.
        for (int i = 0; i < mPhotoEditorView.getChildCount(); i++) {
            View view = mPhotoEditorView.getChildAt(i);

            View view_tmp = null;
            // Editor layers are FrameLayouts wrapping the real content view, so the wrapper's
            // first child decides the layer type. A BrushDrawingView is matched as a direct child
            // with no wrapper.
            if (view instanceof FrameLayout) {
                view_tmp = ((FrameLayout) view).getChildAt(0);
            }
            obj_saveLayout obj_save = null;
            if (view instanceof BrushDrawingView || view_tmp instanceof ImageView) {
                obj_save = new obj_saveLayout(view, "IMG");//save image
                Bitmap bmp;
                if (view_tmp != null)//is image
                    bmp = Extera.createBitmapFromView(view_tmp, 0, 0);
                else//draw from brush
                    bmp = Extera.createBitmapFromView(view, 0, 0);
                // The name ties the PNG to the child index, e.g. the third child becomes lyr_2
                // with no extension. The record keeps only this relative name, so paths stay valid
                // wherever the archive is extracted.
                String bitmap_file_name = "lyr_" + i;
                if (!saveBitmap(tmpDir.getPath() + File.separator + bitmap_file_name, bmp)) {
                    Toast.makeText(context, "خطا در ذخیره سازی، از داشتن فضای کافی مطمئن شوید.", Toast.LENGTH_SHORT).show();
                    return;
                }
                obj_save.bitmapPath = bitmap_file_name;

            } else if (view_tmp instanceof TextView) {
                obj_save = new obj_saveLayout(view, "TXT");//save text
                obj_save.setTextInfo();
            }


            // Children that are neither image nor text leave obj_save null. Gson turns that null
            // into a JsonNull, which keeps array positions aligned with child indices and is
            // skipped by open.
            if (obj_save != null) {
                obj_save.setViewInfo();
            }

            JsonElement data = new Gson().toJsonTree(obj_save);
            layers.add(data);
        }
        try {
            File f = new File(tmpDir, "data.json");
            pro_data.add("layers", layers);
            String pro_dat_txt = pro_data.toString();
            FileWriter fw = new FileWriter(f);
            BufferedWriter writer = new BufferedWriter(fw);
            writer.write( pro_dat_txt);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "خطا در ذخیره سازی، از داشتن فضای کافی مطمئن شوید.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Compress zips the whole scratch folder, so data.json and every lyr_ file must be written
        // before this call. The scratch copy is deleted afterwards because the archive now holds
        // it.
        Compress(file_name_without_ext);
        deleteRecursive(tmpDir);
    }

    public void open(String file_name_with_ext, PhotoEditor photoEditor) {
        Log.d("open:", file_name_with_ext);
        // The listener waits for a layout pass and removes itself first, so the restore runs once,
        // after the editor's size is known.
        mPhotoEditorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                mPhotoEditorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                deleteRecursive(tmpDir);
                tmpDir.mkdirs();
                // Extraction targets the external cache root. Compress added tmpDir as a folder,
                // so its entries land back under tmpDir, where getDataJson and the bitmap paths
                // look for them.
                boolean res = Extract(file_name_with_ext);//extract wavelm file
                if (res) {
                    JsonObject pro_data = getDataJson();//read extracted zip file
                    if (pro_data == null) {
                        Toast.makeText(context, "خطا در باز سازی، فایل خراب است؟!!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JsonArray layers = pro_data.getAsJsonArray("layers");
                    // Width and height are optional; archives without them skip the resize and
                    // still load their layers.
                    if (pro_data.has("width") && pro_data.has("height"))
                        mPhotoEditorView.initPhotoEditorWidthHeight(pro_data.get("width").getAsInt(), pro_data.get("height").getAsInt());

                    for (int i = 0; i < layers.size(); i++) {

                        JsonElement layer = layers.get(i);
                        // Non-object entries, such as the JsonNull written for unsupported
                        // children, are skipped.
                        if (layer.isJsonObject()) {

                            JsonObject layerObject = layer.getAsJsonObject();
                            obj_saveLayout anyObj = new Gson().fromJson(layerObject, obj_saveLayout.class);

                            FrameLayout fl = null;
                            if (anyObj.getView_type().equals("IMG")) {
                                Bitmap bitmap = BitmapFactory.decodeFile(tmpDir.getPath() + File.separator + anyObj.bitmapPath);
                                // An image layer decodes its lyr_N file from the scratch folder. A
                                // text layer starts with default styling and gets its saved style
                                // later through GoText.
                                fl = (FrameLayout) photoEditor.addImage(bitmap);
                            } else if (anyObj.getView_type().equals("TXT")) {
                                fl = (FrameLayout) photoEditor.addText(anyObj.getTxt_txt(), new TextStyleBuilder());
                            }
                            anyObj.view = fl;

                            // Text styling runs after one second and the view geometry after two,
                            // giving newly added layers time to attach and measure. The progress
                            // dialog below is dismissed at the same two-second mark.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                if (anyObj.getView_type().equals("TXT"))
                                    anyObj.GoText();
                                new Handler(Looper.getMainLooper()).postDelayed(anyObj::GoView, 1000);
                            }, 1000);
                        }
                    }
                    MaterialDialog progress = new MaterialDialog.Builder(context).progress(true, 1)
                            .content(R.string.loading)
                            .show();
                    new Handler(Looper.getMainLooper()).postDelayed(progress::dismiss, 2000);
                }
                // Recreates the scratch folder whatever the outcome. The extracted files stay
                // there until the next save or open wipes it.
                tmpDir.mkdirs();
            }
        });
    }

    /**
     * Reads data.json line by line, rejoining the lines with newlines, and parses the text as an
     * object. If that fails, the text is parsed as a bare layers array and wrapped under a layers
     * key. Any read or parse error, including a missing file, yields null, which open reports with
     * a toast.
     */
    private JsonObject getDataJson() {
        try {
            File f = new File(tmpDir, "data.json");
            FileReader fr = new FileReader(f);
            BufferedReader reader = new BufferedReader(fr);

            StringBuilder builder = new StringBuilder();
            String line = reader.readLine();
            while (line != null) {
                builder.append(line).append("\n");
                line = reader.readLine();
            }
            reader.close();
            String pro_dat_txt = builder.toString();

            JsonObject pro_data;
            try {
                pro_data = new Gson().fromJson(pro_dat_txt, JsonObject.class);
            } catch (Exception e) {
                pro_data = new JsonObject();
                pro_data.add("layers", new Gson().fromJson(pro_dat_txt, JsonArray.class));
            }
            return pro_data;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Runs the extraction on zip4j's worker thread and polls its ProgressMonitor until it leaves
     * BUSY, logging the percentage at most every 300 ms. Any result other than SUCCESS is rethrown
     * as ZipException, so it ends in the same toast and a false return.
     */
    private boolean Extract(String file_name_with_ext) {
        try {
            ZipFile zipFile = new ZipFile(outDir.getPath() + File.separator + file_name_with_ext, "ZIP_PASSWORD".toCharArray());
            zipFile.setRunInThread(true);
            zipFile.extractAll(context.getExternalCacheDir().getPath());

            ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
            long time = System.currentTimeMillis();
            while (progressMonitor.getState() == ProgressMonitor.State.BUSY) {
                int percentDone = progressMonitor.getPercentDone();

                //update 0.3 Seconds
                if (System.currentTimeMillis() - time > 300) {
                    Log.d(progressMonitor.getFileName(), "" + percentDone);
                    time = System.currentTimeMillis();
                }

            }
            if (progressMonitor.getResult() != ProgressMonitor.Result.SUCCESS)
                throw new ZipException(progressMonitor.getException());
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
            Toast.makeText(context, "خطا در باز سازی، از داشتن فضای کافی مطمئن شوید.", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * The archive is written synchronously, deflated at normal level and encrypted with ZIP
     * standard encryption under the same password Extract supplies, so Extract can read it back.
     */
    private boolean Compress(String file_name_without_ext) {
        try {
            ZipFile zipFile = new ZipFile(outDir.getPath() + File.separator + file_name_without_ext + Backup_Ex, "ZIP_PASSWORD".toCharArray());
            zipFile.setRunInThread(false);
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(CompressionMethod.DEFLATE);
            parameters.setCompressionLevel(CompressionLevel.NORMAL);
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);

            zipFile.addFolder(tmpDir, parameters);
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
            Toast.makeText(context, "خطا در ذخیره سازی، از داشتن فضای کافی مطمئن شوید.", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Writes the bitmap as PNG, overwriting any existing file; the quality argument has no effect
     * for lossless PNG. Returns compress's result, or false if the file cannot be opened or
     * written.
     */
    private boolean saveBitmap(String bitmap_path, Bitmap bmp) {
        boolean result = false;
        try {
            File file = new File(bitmap_path);
            FileOutputStream fileOutputStream = new FileOutputStream(file, false);
            boolean compressed = bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            result = compressed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes depth-first, children before their folder, because File.delete fails on a non-empty
     * directory.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }


}

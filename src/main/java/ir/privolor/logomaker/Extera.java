/*
 * Static helpers shared by the screens: rendering views to bitmaps, listing files on disk and in
 * assets, reading content URIs, formatting numbers for Persian display, averaging an image's
 * colour, tab and snackbar tweaks, and the flow for locked items. That flow runs from unlockItem
 * to showRewardedAd, which requests a rewarded video from TapsellPlus, shows it and, on reward,
 * records the path in DBAdapter and counts the view in CHk_permission. The unlock check itself
 * lives outside this class; here the path is only written.
 */
package ir.privolor.logomaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import ir.privolor.logomaker.Obj_Adapter.DBAdapter;
import ir.privolor.logomaker.PayWebPart.activity.UpgradePlansActivity;
import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.model.TapsellPlusAdModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Extera {

    /**
     * Zone identifier sent with each rewarded-ad request in showRewardedAd.
     */
    public static final String REWARDED_ZONE_ID = "YOUR_TAPSELL_REWARDED_ZONE_ID";

    public static Bitmap screenShot(View view) {
        // Zero for both sizes makes createBitmapFromView use the view's current width and height.
        return createBitmapFromView(view, 0, 0);
    }

    /**
     * Draws the view's own content (without its rotation, scale or alpha, which the parent applies)
     * into a bitmap. A size of 0 means the view's size; never returns null.
     */
    public static Bitmap createBitmapFromView(View view, int width, int height) {
        int w = width > 0 ? width : view.getWidth();
        int h = height > 0 ? height : view.getHeight();
        // Math.max(1, ...) keeps Bitmap.createBitmap from throwing on a view that has not been
        // laid out yet and still measures 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Full paths of all files under path (sub-folders included), sorted; empty when missing.
     */
    public static List<String> listFiles(String path) {
        List<String> result = new ArrayList<>();
        addFiles(new File(path), result);
        // Sorting is by the whole path string, so files of one sub-folder end up next to each
        // other.
        Collections.sort(result);
        return result;
    }

    private static void addFiles(File dir, List<String> result) {
        File[] files = dir.listFiles();
        // File.listFiles returns null for a missing path or a plain file, so such a path adds
        // nothing and the recursion ends there.
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) addFiles(f, result);
            else result.add(f.getPath());
        }
    }

    /**
     * Asset-relative paths (folderPath + "/" + name) of the entries of an asset folder, sorted.
     */
    public static List<String> listAssetFiles(Context context, String folderPath) {
        List<String> result = new ArrayList<>();
        try {
            // AssetManager.list gives bare names, so the folder is prefixed to form paths that
            // getBitmapFromAsset can open; an IOException leaves the list empty.
            String[] names = context.getAssets().list(folderPath);
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) result.add(folderPath + "/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String changeEn2FaNumber(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
            if (chars[i] >= '0' && chars[i] <= '9') chars[i] = (char) ('۰' + chars[i] - '0');
        return new String(chars);
    }

    /**
     * Groups the digits of the integer part in threes: "150000" gives "150,000".
     */
    public static String seRaghmBandi(String s) {
        int dot = s.indexOf('.');
        String intPart = dot < 0 ? s : s.substring(0, dot);
        // The lookahead puts a comma at each position inside the number that is followed by a
        // whole number of digit triples up to the end: "1234567" gives "1,234,567". The part from
        // the dot onward is appended unchanged.
        return intPart.replaceAll("\\B(?=(\\d{3})+(?!\\d))", ",") + (dot < 0 ? "" : s.substring(dot));
    }

    public static String getFileName(Context context, Uri uri) {
        String name = null;
        // Only content URIs are asked for a display name; other schemes, or a query with no row,
        // fall back to the last path segment and then to "".
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst()) name = c.getString(0);
            }
        }
        if (name == null) name = uri.getLastPathSegment();
        return name == null ? "" : name;
    }

    public static void copy(Context context, Uri uri, File dst) throws IOException {
        // Both streams are closed by try-with-resources, even when a read or write fails part way.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
    }

    /**
     * The average colour of the mostly opaque pixels, or Color.BLACK when there is none.
     */
    public static int getColorFromImage(Bitmap bmp) {
        if (bmp == null) return Color.BLACK;
        // Scaling down to 16 by 16 with filtering blends neighbouring pixels, so at most 256
        // samples are summed and the long totals cannot overflow.
        Bitmap small = Bitmap.createScaledBitmap(bmp, 16, 16, true);
        long r = 0, g = 0, b = 0;
        int n = 0;
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++) {
                int c = small.getPixel(x, y);
                // "Mostly opaque" means alpha above 128 of 255; transparent background pixels are
                // left out so they do not pull the average towards black.
                if (Color.alpha(c) > 128) {
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
            }
        // Example: counted pixels (255,0,0) and (0,0,255) average to rgb(127,0,127), because the
        // integer division truncates.
        return n == 0 ? Color.BLACK : Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }

    public static Bitmap getBitmapFile(Context context, String path) {
        // Decodes at full size; BitmapFactory returns null when the file is missing or is not an
        // image.
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int Dp2Px(int dp, Context context) {
        // Example: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void changeTabsFont(TabLayout tabs, Context context) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Fa/Estedad-Medium.ttf");
        // The TabLayout's first child is the strip that holds one ViewGroup per tab; only
        // TextViews directly inside a tab get the font. Tabs added after this call keep their
        // default font.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int j = 0; j < strip.getChildCount(); j++) {
            ViewGroup tab = (ViewGroup) strip.getChildAt(j);
            for (int i = 0; i < tab.getChildCount(); i++)
                if (tab.getChildAt(i) instanceof TextView)
                    ((TextView) tab.getChildAt(i)).setTypeface(tf);
        }
    }

    public static int[] toIntArray(Integer[] colorCodes) {
        int[] result = new int[colorCodes.length];
        // Each element is unboxed, so a null entry throws a NullPointerException.
        for (int i = 0; i < colorCodes.length; i++) result[i] = colorCodes[i];
        return result;
    }

    /**
     * An unshown Snackbar on v (the content view when v is null).
     */
    public static Snackbar Snack(Activity act, View v, String message) {
        Snackbar snackbar = Snackbar.make(v != null ? v : act.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        // Right-to-left direction lays the Persian message out from the right; the caller still
        // has to call show().
        snackbar.getView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        return snackbar;
    }

    /**
     * The file path MediaStore keeps for the uri; falls back to the uri's path, never null.
     */
    public static String getRealPathFromURI(Uri uri, Context context) {
        // Reads the MediaStore DATA column; a RuntimeException from the query, or no usable row,
        // falls through to the uri's own path.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) return c.getString(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return uri.getPath() != null ? uri.getPath() : uri.toString();
    }

    /**
     * Offers to unlock path by watching a rewarded ad (at most the daily limit of CHk_permission),
     * or to upgrade. A rewarded ad stores the path as unlocked.
     */
    public static void unlockItem(Activity act, String path) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(act)
                .typeface("Fa/BHoma.ttf", "Fa/BHoma.ttf")
                .title("این مورد قفل است")
                .negativeText("ارتقای حساب")
                .onNegative((dialog, which) -> act.startActivity(new Intent(act, UpgradePlansActivity.class)));
        // The upgrade button is always offered; the ad button is added only while
        // CHk_permission.hasSeeAdsPermission allows another view.
        if (new CHk_permission(act).hasSeeAdsPermission())
            builder.content("با دیدن یک تبلیغ کوتاه این مورد را رایگان باز کنید، یا با ارتقای حساب به همه موارد دسترسی داشته باشید.")
                    .positiveText("دیدن تبلیغ")
                    .onPositive((dialog, which) -> showRewardedAd(act, path));
        else
            builder.content("سهمیه امروز شما برای دیدن تبلیغ تمام شده است. برای دسترسی به همه موارد حساب خود را ارتقا دهید.");
        builder.show();
    }

    private static void showRewardedAd(Activity act, String path) {
        // The toast shows first because the request is asynchronous; a successful response
        // immediately shows the ad by its response id.
        Toast.makeText(act, "در حال دریافت تبلیغ...", Toast.LENGTH_SHORT).show();
        TapsellPlus.requestRewardedVideoAd(act, REWARDED_ZONE_ID, new AdRequestCallback() {
            @Override
            public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                TapsellPlus.showRewardedVideoAd(act, tapsellPlusAdModel.getResponseId(), new AdShowListener() {
                    @Override
                    public void onRewarded(TapsellPlusAdModel tapsellPlusAdModel) {
                        // The database write, the ad counter and the toast are posted to the UI
                        // thread with runOnUiThread, whatever thread the reward callback runs on.
                        act.runOnUiThread(() -> {
                            DBAdapter db = new DBAdapter(act);
                            db.open();
                            // The path is written while the database is open and the connection is
                            // closed right after; addSeeAds then counts this view toward the daily
                            // limit.
                            db.insertPath(path);
                            db.close();
                            new CHk_permission(act).addSeeAds();
                            Toast.makeText(act, "قفل باز شد :)", Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            }

            @Override
            public void error(String message) {
                // A failed request only shows a toast; nothing is stored and the ad count stays
                // the same.
                act.runOnUiThread(() -> Toast.makeText(act, "تبلیغی برای نمایش پیدا نشد، کمی بعد دوباره تلاش کنید.", Toast.LENGTH_SHORT).show());
            }
        });
    }
}

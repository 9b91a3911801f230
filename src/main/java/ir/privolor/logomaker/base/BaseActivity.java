/*
 * Base for screens that need runtime permissions, a blocking progress dialog or a snackbar.
 * requestPermission and onRequestPermissionsResult form a two-step exchange: a missing permission
 * is requested from the system, and the answer arrives later in isPermissionGranted, which does
 * nothing here unless a subclass overrides it. The loading field holds the single progress dialog
 * that showLoading and hideLoading manage.
 */
package ir.privolor.logomaker.base;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;

/**
 * Permission request, loading dialog and snackbar helpers shared by the screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Marks requests made by requestPermission; results for other request codes only reach super.
     */
    private static final int PERMISSION_REQUEST = 1375;
    private MaterialDialog loading;

    /**
     * Returns true when the permission is held. Otherwise asks for it, returns false and later
     * reports the answer through isPermissionGranted.
     */
    public boolean requestPermission(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission is reported; an empty result array, as when the request is
        // interrupted, counts as denied.
        if (requestCode == PERMISSION_REQUEST && permissions.length > 0)
            isPermissionGranted(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, permissions[0]);
    }

    public void isPermissionGranted(boolean isGranted, String permission) {
    }

    public void showLoading(String message) {
        // Hiding first makes a second showLoading replace the dialog rather than stack another
        // one.
        hideLoading();
        // An indeterminate spinner that Back cannot dismiss; only hideLoading closes it.
        loading = new MaterialDialog.Builder(this).progress(true, 0)
                .content(message)
                .cancelable(false)
                .show();
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing())
            loading.dismiss();
        // Cleared in every case, so a dialog that has already been dismissed is not kept.
        loading = null;
    }

    public void showSnackbar(View view, String message) {
        Snackbar.make(view != null ? view : findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

    public void onBackClick(View view) {
        finish();
    }
}

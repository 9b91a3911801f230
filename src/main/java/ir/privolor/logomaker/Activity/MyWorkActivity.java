/*
 * Shows saved logos through MyLogoAdapter after write-storage permission is held. The permission
 * check and adapter build happen once, in onCreate, so the list is not rebuilt on resume. The
 * adapter's rfrsh callback toggles between the list and the empty-state view.
 */
package ir.privolor.logomaker.Activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ir.privolor.logomaker.Obj_Adapter.MyLogoAdapter;
import ir.privolor.logomaker.R;
import ir.privolor.logomaker.base.BaseActivity;

public class MyWorkActivity extends BaseActivity {
    RecyclerView rc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        rc=findViewById(R.id.rc);
        // When this returns false, the list is built later in isPermissionGranted.
        if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            rfrsh();
    }

    private void rfrsh() {
        MyLogoAdapter o=new MyLogoAdapter(this) {
            @Override
            public void rfrsh(boolean itsNull) {
                // itsNull true hides the list and shows ll_noLogo.
                MyWorkActivity.this.rc.setVisibility(itsNull?View.GONE:View.VISIBLE);
                MyWorkActivity.this.findViewById(R.id.ll_noLogo).setVisibility(itsNull?View.VISIBLE:View.GONE);

            }
        };
        rc.setAdapter(o);
    }

    @Override
    public void isPermissionGranted(boolean isGranted, String k) {
        // A denied permission finishes the activity.
        if (isGranted)
            rfrsh();
        else
            finish();
    }

}

/*
 * Lists saved projects in a RecyclerView once write-storage permission is held. onResume asks for
 * the permission and builds a fresh MyProjectAdapter each time, so the list is rebuilt whenever
 * the screen returns. The adapter's rfrsh callback switches between the list and the empty-state
 * view.
 */
package ir.privolor.logomaker.Activity;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.privolor.logomaker.Obj_Adapter.MyProjectAdapter;
import ir.privolor.logomaker.R;
import ir.privolor.logomaker.base.BaseActivity;

public class MyProjectActivity extends BaseActivity {
    RecyclerView rc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_project);
        rc=findViewById(R.id.rc);
    }

    /**
     * Creates a new adapter on every call, so data loaded earlier is not reused.
     */
    private void rfrsh() {
        MyProjectAdapter o=new MyProjectAdapter(this) {
            @Override
            public void rfrsh(boolean itsNull) {
                // itsNull true hides the list and shows ll_noLogo; false does the reverse.
                MyProjectActivity.this.rc.setVisibility(itsNull?View.GONE:View.VISIBLE);
                MyProjectActivity.this.findViewById(R.id.ll_noLogo).setVisibility(itsNull?View.VISIBLE:View.GONE);

            }
        };
        rc.setAdapter(o);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On true the list is built now; otherwise it is built when the permission result reaches
        // isPermissionGranted.
        if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            rfrsh();
    }

    @Override
    public void isPermissionGranted(boolean isGranted, String k) {
        // A denied permission closes the screen instead of showing an empty list.
        if (isGranted)
            rfrsh();
        else
            finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with ViewPump so view inflation passes through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void onBackClick(View v){
        onBackPressed();
    }
}

/*
 * Applies the stored night-mode setting, then plays a splash animation and opens MainActivity. The
 * logo rotates from 90 to 0 degrees and fades in at 1000 ms over 400 ms, and the text fades in at
 * 1500 ms over 300 ms. At 2200 ms MainActivity starts and this activity finishes, unless it has
 * already been destroyed.
 */
package ir.privolor.logomaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.github.florent37.viewanimator.ViewAnimator;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.privolor.logomaker.R;
import ir.privolor.logomaker.Setting;

public class SplashActivity extends AppCompatActivity {

    Setting setting;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setting=new Setting(this);
        // Runs before setContentView so the layout is inflated under the chosen mode.
        initNightMode();
        setContentView(R.layout.activity_splash);

        ImageView logo= findViewById(R.id.logo);
        TextView txt= findViewById(R.id.txt);
        // Both views start invisible so nothing shows before their delayed fade-ins.
        logo.setAlpha(0f);
        txt.setAlpha(0);

        ViewAnimator.animate(logo)
                .startDelay(1000)
                .rotation(90,0).alpha(0,1)
                .duration(400)

                .start();

        ViewAnimator.animate(txt)
                .startDelay(1500)
                .fadeIn()
                .duration(300)
                .start();

        new Handler().postDelayed(() -> {
            // Skips the launch if the user left and the activity was destroyed during the 2200 ms
            // wait.
            if(!isDestroyed()){
                startActivity(new Intent(this,MainActivity.class));
                finish();
            }
        },2200);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    public void initNightMode() {

        int NightMode=setting.getNightMode();
        // A setting of 2 forces night mode and 1 forces day mode; any other value leaves the app's
        // current default untouched.
        if(NightMode==2)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else if(NightMode==1)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}

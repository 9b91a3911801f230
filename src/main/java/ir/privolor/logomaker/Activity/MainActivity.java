/*
 * Home screen of click handlers, each taking the clicked View: most start another activity, and
 * the two theme handlers pass a mode number to setNightMode. setNightMode both stores the choice
 * through Setting and applies it at once through AppCompatDelegate. attachBaseContext wraps the
 * base context with ViewPump, so views inflated by this screen pass through its interceptors.
 */
package ir.privolor.logomaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.privolor.logomaker.PayWebPart.activity.UpgradePlansActivity;
import ir.privolor.logomaker.R;
import ir.privolor.logomaker.Setting;

/**
 * The home screen: opens every other screen and keeps the day/night choice.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void onNewDesign(View view) {
        Intent intent = new Intent(this, EditImageActivity.class);
        // A new design always opens EditImageActivity with a 1000 by 1000 canvas, passed as the
        // WIDTH and HEIGHT extras.
        intent.putExtra("WIDTH", 1000);
        intent.putExtra("HEIGHT", 1000);
        startActivity(intent);
    }

    public void onMyWorks(View view) {
        startActivity(new Intent(this, MyWorkActivity.class));
    }

    public void onMyProjects(View view) {
        startActivity(new Intent(this, MyProjectActivity.class));
    }

    public void onOnlineLogos(View view) {
        startActivity(new Intent(this, OnlineMakedLogoActivity.class));
    }

    public void onLogoMaker(View view) {
        startActivity(new Intent(this, LogoMakerActivity.class));
    }

    public void onUpgrade(View view) {
        startActivity(new Intent(this, UpgradePlansActivity.class));
    }

    public void onAbout(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void onDayMode(View view) {
        setNightMode(1);
    }

    public void onNightMode(View view) {
        setNightMode(2);
    }

    /**
     * 1 day, 2 night: saved for SplashActivity and applied now.
     */
    private void setNightMode(int mode) {
        // The value is stored before the theme changes, so the saved and the shown mode agree; any
        // mode other than 2 is applied as day.
        new Setting(this).setNightMode(mode);
        AppCompatDelegate.setDefaultNightMode(mode == 2 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
}

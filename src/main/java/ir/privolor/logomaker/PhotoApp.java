/*
 * Process-wide setup that runs before any activity. It installs a ViewPump interceptor with
 * Calligraphy so inflated views use a default font from assets unless a fontPath attribute
 * overrides it. It also enables vector drawables from resources, routes uncaught crashes to
 * ErrorActivity through CustomActivityOnCrash, and starts the Tapsell Plus ad SDK. Extending
 * MultiDexApplication lets secondary dex files load on platforms without native multidex support.
 */
package ir.privolor.logomaker;

import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusInitListener;
import ir.tapsell.plus.model.AdNetworkError;
import ir.tapsell.plus.model.AdNetworks;
import ir.privolor.logomaker.Activity.ErrorActivity;

public class PhotoApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Fa/Estedad-Medium.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        CaocConfig.Builder.create().errorActivity(ErrorActivity.class).apply();

        // Initialization reports back asynchronously, and both callbacks only log the ad network
        // and any error; nothing in this class reacts beyond that.
        TapsellPlus.initialize(this, "YOUR_TAPSELL_PLUS_KEY", new TapsellPlusInitListener() {
            @Override
            public void onInitializeSuccess(AdNetworks adNetworks) {
                Log.d("onInitializeSuccess", adNetworks.name());
            }

            @Override
            public void onInitializeFailed(AdNetworks adNetworks, AdNetworkError adNetworkError) {
                Log.e("onInitializeFailed", "ad network: " + adNetworks.name() + ", error: " + adNetworkError.getErrorMessage());
            }
        });


    }
}

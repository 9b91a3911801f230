/*
 * Drives a cold start under Robolectric. It resolves the launcher intent, builds the splash from
 * it and moves the main looper's clock on. It then builds the home screen from the intent the
 * splash started, saving a PNG of each through TestSupport. Last, it checks three parts of
 * start-up set-up: the default typeface on a button, the crash screen class and the ad SDK's first
 * log.
 */
package ir.privolor.logomaker;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import ir.privolor.logomaker.Activity.ErrorActivity;
import ir.privolor.logomaker.Activity.MainActivity;
import ir.privolor.logomaker.Activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The start: the app as Android starts it, from the launcher through the splash to the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherOpensSplashThenHome() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ir.privolor.logomaker");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // With the 400 ms below, the clock moves 2300 ms in all, which must cover the splash's
        // wait before it starts the home screen, or getNextStartedActivity gives null and the next
        // assertion throws.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        TestSupport.screenshot(splash, "splash");

        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.screenshot(home, "home");

        // PhotoApp's set-up: the default font, the crash screen and the ad SDK.
        assertSame(TypefaceUtils.load(home.getAssets(), "fonts/Fa/Estedad-Medium.ttf"), ((TextView) home.findViewById(R.id.btn_about)).getTypeface());
        assertEquals(ErrorActivity.class, CustomActivityOnCrash.getConfig().getErrorActivityClass());
        // get(0) needs at least one log under this tag by now; with none it throws
        // IndexOutOfBoundsException instead of failing the assertion.
        assertEquals("TAPSELL", ShadowLog.getLogsForTag("onInitializeSuccess").get(0).msg);
    }
}

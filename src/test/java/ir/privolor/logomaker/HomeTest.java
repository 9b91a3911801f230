/*
 * Robolectric tests that drive the home, about, in-app web and crash screens by clicking real
 * views and checking the intents each click starts. Helpers open each screen through its full
 * lifecycle and drain the main looper so posted work and queued starts happen. They then pop the
 * next started intent from the shadow activity. Popping consumes the intent, so each check takes
 * one start, and a later null means nothing else was launched. A started intent is often replayed
 * into a real activity, so the screen it leads to runs its own setup with the extras it was given.
 */
package ir.privolor.logomaker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import com.google.firebase.provider.FirebaseInitProvider;
import ir.privolor.logomaker.Activity.AboutActivity;
import ir.privolor.logomaker.Activity.EditImageActivity;
import ir.privolor.logomaker.Activity.ErrorActivity;
import ir.privolor.logomaker.Activity.LogoMakerActivity;
import ir.privolor.logomaker.Activity.MainActivity;
import ir.privolor.logomaker.Activity.MyProjectActivity;
import ir.privolor.logomaker.Activity.MyWorkActivity;
import ir.privolor.logomaker.Activity.OnlineMakedLogoActivity;
import ir.privolor.logomaker.Activity.SplashActivity;
import ir.privolor.logomaker.Activity.WebViewActivity;
import ir.privolor.logomaker.PayWebPart.TinyDB;
import ir.privolor.logomaker.PayWebPart.activity.LoginActivity;
import ir.privolor.logomaker.PayWebPart.activity.UpgradePlansActivity;

import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO;
import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, about, the in-app web page with its bridge, and the crash screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * Reset before each simulated launch, so the mode seen afterwards is the one the splash set
     * and not one left over.
     */
    private static final int FOLLOW = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, post-create, resume and visible, so the returned activity
     * already has inflated views with their listeners attached.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Idles first because a click may post its startActivity instead of calling it directly. If
     * nothing was started, the popped intent is null and getComponent fails with a
     * NullPointerException. The intent is returned so the caller can replay it into open.
     */
    private static Intent next(Activity from, Class<?> expected) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * For paths that start Intent.createChooser: asserts the outer chooser action and unwraps
     * EXTRA_INTENT, the intent the user would pick an app for.
     */
    private static Intent chosen(Activity from) {
        idle();
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Runs only tasks already due on the main looper; delayed posts need a time-advancing idle
     * instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachHomeButtonOpensItsScreen() throws Exception {
        // Granted on the application before home opens, so any screen reached from it sees the
        // permission as already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = open(MainActivity.class, new Intent(app, MainActivity.class));
        // Parallel arrays: index i pairs a button with the screen it must start, so a new button
        // needs an entry at the same index in both.
        int[] buttons = {R.id.btn_new_design, R.id.btn_my_works, R.id.btn_my_projects, R.id.btn_online_logos,
                R.id.btn_logo_maker, R.id.btn_upgrade, R.id.btn_about};
        Class<?>[] screens = {EditImageActivity.class, MyWorkActivity.class, MyProjectActivity.class,
                OnlineMakedLogoActivity.class, LogoMakerActivity.class, UpgradePlansActivity.class, AboutActivity.class};
        // All clicks go to the same home instance; since next() pops one intent per click, a click
        // that starts nothing fails there.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<Activity>) screens[i], next(home, screens[i]));
            if (screens[i] == UpgradePlansActivity.class) // nobody logged in yet: it hands over to the login page
                screen = open(LoginActivity.class, next(screen, LoginActivity.class));
            // The class name is the assertion message, so a failure says which screen closed
            // itself straight after opening.
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
            TestSupport.screenshot(screen, "home_opens_" + screen.getClass().getSimpleName());
        }
    }

    /** 1 day, 2 night, saved on home; the splash of the next start applies it, and leaves the system's mode when nothing is saved. */
    @Test
    public void nightModeChoiceIsAppliedByTheNextSplash() throws Exception {
        // A fresh process: AppCompat's static list still holds the activities that earlier tests left in this sandbox.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private and static inside AppCompat, so it needs setAccessible before
        // get(null) can read and clear it.
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // First launch with nothing saved: the splash must leave the follow-system mode as it is.
        AppCompatDelegate.setDefaultNightMode(FOLLOW);
        Robolectric.buildActivity(SplashActivity.class).setup().destroy();
        assertEquals(FOLLOW, AppCompatDelegate.getDefaultNightMode());
        // Columns are button, stored value and expected AppCompat mode. Night runs first, so the
        // day row shows that a saved value is overwritten and not just written once.
        int[][] cases = {{R.id.btn_night_mode, 2, MODE_NIGHT_YES}, {R.id.btn_day_mode, 1, MODE_NIGHT_NO}};
        for (int[] c : cases) {
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            home.get().findViewById(c[0]).performClick();
            // Lets the work posted by the click finish before the screenshot and before home is
            // destroyed.
            idle();
            TestSupport.screenshot(home.get(), "home_mode_" + c[1]);
            home.destroy();
            // A new Setting read after home is destroyed shows the choice was persisted, not just
            // held by the activity.
            assertEquals(c[1], new Setting(app).getNightMode());
            AppCompatDelegate.setDefaultNightMode(FOLLOW); // the next start
            Robolectric.buildActivity(SplashActivity.class).setup().destroy();
            // The splash maps a stored 2 to MODE_NIGHT_YES and a stored 1 to MODE_NIGHT_NO, as the
            // second column of each case requires.
            assertEquals(c[2], AppCompatDelegate.getDefaultNightMode());
        }
    }

    @Test
    public void aboutShowsVersionMailsAndOpensTheChat() throws Exception {
        MainActivity home = open(MainActivity.class, new Intent(app, MainActivity.class));
        home.findViewById(R.id.btn_about).performClick();
        AboutActivity about = open(AboutActivity.class, next(home, AboutActivity.class));
        // Advances the clock 1.5 s so delayed posts on the about screen run before the back icon's
        // alpha is read; 255 means fully opaque.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        TestSupport.screenshot(about, "about");
        assertEquals(255, ((ImageView) about.findViewById(R.id.back)).getImageAlpha());
        // The label ends with the version code in parentheses followed by the version name, the
        // same values the bridge's getAppVersion returns.
        assertTrue(((TextView) about.findViewById(R.id.appVersion)).getText().toString().endsWith("(34)9.1.0"));

        TestSupport.clickText(about, R.string.lbl_email);
        // Mail goes through a chooser; the wrapped intent is SENDTO with a mailto URI whose
        // scheme-specific part is the bare address.
        Intent mail = chosen(about);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("info@logoapp.example", mail.getData().getSchemeSpecificPart());

        TestSupport.clickText(about, R.string.lbl_chat);
        // Chat opens in the app's own web screen with its title shown, unlike the bridge test,
        // where no title extra is given and the title view is hidden.
        WebViewActivity chat = open(WebViewActivity.class, next(about, WebViewActivity.class));
        assertEquals("گفتگوی آنلاین", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());
        // getLastLoadedUrl is the last URL passed to loadUrl on that WebView.
        assertEquals("https://support.logoapp.example/", shadowOf((WebView) chat.findViewById(R.id.webView)).getLastLoadedUrl());
        TestSupport.screenshot(chat, "about_chat");

        // The back icon finishes the about screen instead of starting another one.
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void bridgeCallsDoTheirJobs() {
        // setupContentProvider creates the provider and calls its onCreate, which initialises the
        // default Firebase app before the bridge asks for a token.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ir.privolor.logomaker.firebaseinitprovider"); // as Android starts the app
        // Only WEBADRS is given; with no title extra the title view is GONE.
        WebViewActivity web = open(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("WEBADRS", "https://support.logoapp.example/"));
        assertEquals(View.GONE, web.findViewById(R.id.txt_title).getVisibility());
        WebView webView = web.findViewById(R.id.webView);
        // The object registered on the WebView under IN_APP_FUNC; calling its methods directly
        // stands for page scripts calling them.
        MyJavaScriptInterface js = (MyJavaScriptInterface) shadowOf(webView).getJavascriptInterface("IN_APP_FUNC");
        ShadowActivity shadow = shadowOf(web);

        js.showToast("سلام");
        assertEquals("سلام", ShadowToast.getTextOfLatestToast());
        // setuId writes where Setting.getUserServerId reads, so the id is visible through a fresh
        // Setting.
        js.setuId("u42");
        assertEquals("u42", new Setting(app).getUserServerId());

        // The token comes back asynchronously: once the looper runs, the bridge loads a
        // javascript: URL calling setFcmToken with a 36-character hex-and-dash id and a second
        // quoted value that may be empty.
        js.getFcmToken();
        idle();
        String call = shadowOf(webView).getLastLoadedUrl();
        assertTrue(call, call.matches("javascript:setFcmToken\\('[0-9a-f-]{36}','[^']*'\\)"));
        js.getFcmToken();
        idle();
        // Comparing whole URLs checks that both arguments are unchanged on the second request.
        assertEquals("one token per installation", call, shadowOf(webView).getLastLoadedUrl());

        // The first-open date uses an unpadded year-month-day plus hours, minutes and seconds of
        // one or two digits each; the second call must return the stored value unchanged.
        String first = js.getFirstOpenAppDate();
        assertTrue(first, first.matches(new SimpleDateFormat("yyyy-M-d", Locale.US).format(new Date()) + " \\d{1,2}:\\d{1,2}:\\d{1,2}"));
        assertEquals(first, js.getFirstOpenAppDate());

        // openActivity takes a fully qualified class name; the about screen is allowed and starts.
        js.openActivity(AboutActivity.class.getName());
        next(web, AboutActivity.class);
        // An unknown class name shows the exception text in a toast and starts nothing.
        js.openActivity("ir.privolor.logomaker.Activity.NoSuchActivity");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ClassNotFoundException"));
        assertNull(shadow.getNextStartedActivity());
        // A class that exists but is outside the allowed set is refused without starting anything.
        js.openActivity(ErrorActivity.class.getName()); // a screen the home screen doesn't open
        assertNull(shadow.getNextStartedActivity());

        String faq = "https://support.logoapp.example/faq";
        // Opens the URL in another in-app web screen through WEBADRS; the intent is kept to open a
        // second page at the end.
        js.openUrlInApp(faq);
        Intent inApp = next(web, WebViewActivity.class);
        assertEquals(faq, inApp.getStringExtra("WEBADRS"));
        // The external browser gets a plain ACTION_VIEW intent with the URL as its data, not a
        // chooser.
        js.openInBrowser(faq);
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(faq, browser.getDataString());

        assertEquals(Build.BRAND + " " + Build.MODEL, js.getDeviceName());
        // The share text carries a store link with the package id and ends with the code passed
        // in.
        js.shareApp("INV77");
        Intent share = chosen(web);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("id=ir.privolor.logomaker") && text.endsWith("INV77"));
        // true gives the version code and false the version name, both as strings.
        assertEquals("34", js.getAppVersion(true));
        assertEquals("9.1.0", js.getAppVersion(false));
        assertEquals("GooglePlay", js.getMarketName());
        assertEquals("ir.privolor.logomaker", js.getPackageName());

        TinyDB tinyDB = new TinyDB(app);
        // A login puts a token under twk23n, so the two dialog answers can be told apart by
        // whether it survives.
        tinyDB.login("token7", "09120000000");
        // logOut first shows a confirmation dialog: the negative button keeps the token and the
        // page, while the positive one clears the token to an empty string and finishes the page.
        js.logOut();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertEquals("token7", tinyDB.getString("twk23n"));
        assertFalse(web.isFinishing());
        js.logOut();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("", tinyDB.getString("twk23n"));
        assertTrue(web.isFinishing());

        // The kept intent is replayed into a second page; closeWindow finishes the page whose
        // WebView the bridge is bound to.
        WebViewActivity page = open(WebViewActivity.class, inApp);
        ((MyJavaScriptInterface) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("IN_APP_FUNC")).closeWindow();
        assertTrue(page.isFinishing());
    }

    @Test
    public void crashScreenShowsSharesAndLeadsOn() throws Exception {
        // Builds the intent the crash library hands its error screen: the stack trace as a string
        // plus the library's own config under their extra keys.
        Intent crash = new Intent(app, ErrorActivity.class)
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", Log.getStackTraceString(new IllegalStateException("boom")))
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", CustomActivityOnCrash.getConfig());
        ErrorActivity error = open(ErrorActivity.class, crash);
        TestSupport.screenshot(error, "error");

        // The details dialog shows the trace; its positive button shares the trace through a
        // chooser with it in EXTRA_TEXT.
        error.findViewById(R.id.err_click).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) details.findViewById(android.R.id.message)).getText().toString().contains("boom"));
        ((AlertDialog) details).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(chosen(error).getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));

        error.findViewById(R.id.develop_click).performClick();
        next(error, AboutActivity.class);

        // The first tap starts a package-bound intent for the app's store details page.
        error.findViewById(R.id.err_bar).performClick();
        Intent market = shadowOf(error).getNextStartedActivity();
        assertEquals("bazaar://details?id=ir.privolor.logomaker", market.getDataString());
        assertEquals("com.farsitel.bazaar", market.getPackage());
        // With activity checks on, startActivity throws when nothing resolves the intent; the
        // screen catches this and shows its snackbar instead.
        shadowOf(app).checkActivities(true); // no market app installed
        error.findViewById(R.id.err_bar).performClick();
        idle();
        assertEquals("از نصب بودن بازار اطمینان حاصل کنید",
                ((TextView) error.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        // Back from the crash screen starts home and finishes itself.
        error.onBackPressed();
        next(error, MainActivity.class);
        assertTrue(error.isFinishing());
    }
}

/*
 * Bridge object whose @JavascriptInterface methods let a WebView page act on its hosting activity.
 * The page can close the activity, show toasts, store the user's server id, open a fixed set of
 * app screens or URLs, share an invite, read device and app details, and log out. Calls from the
 * page arrive off the UI thread. Results go back to the page either as return values or, for the
 * FCM token, by the Java side loading a javascript: URL into the same WebView. The static logout
 * helper can also be called without an instance.
 */
package ir.privolor.logomaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.List;

import ir.privolor.logomaker.Activity.AboutActivity;
import ir.privolor.logomaker.Activity.EditImageActivity;
import ir.privolor.logomaker.Activity.LogoMakerActivity;
import ir.privolor.logomaker.Activity.MainActivity;
import ir.privolor.logomaker.Activity.MyProjectActivity;
import ir.privolor.logomaker.Activity.MyWorkActivity;
import ir.privolor.logomaker.Activity.OnlineMakedLogoActivity;
import ir.privolor.logomaker.Activity.WebViewActivity;
import ir.privolor.logomaker.PayWebPart.activity.UpgradePlansActivity;
import ir.privolor.logomaker.PayWebPart.TinyDB;

public class MyJavaScriptInterface {

    // the screens a page may open: the home screen and the screens it opens
    static final List<String> OPENABLE = Arrays.asList(MainActivity.class.getName(), EditImageActivity.class.getName(),
            MyWorkActivity.class.getName(), MyProjectActivity.class.getName(), OnlineMakedLogoActivity.class.getName(),
            LogoMakerActivity.class.getName(), UpgradePlansActivity.class.getName(), AboutActivity.class.getName());

    /**
     * The page's WebView is used to hand the FCM token back and to have its cache cleared on
     * logout. act supplies the context for toasts, intents and preferences, and closeWindow and
     * logout finish it.
     */
    WebView webView;
    Activity act;

    public MyJavaScriptInterface(Activity act, WebView webView) {
        this.act = act;
        this.webView = webView;
    }

    /**
     * Asks for confirmation in a dialog and clears the session only on the positive button. It
     * clears the WebView cache, every cookie and then TinyDB's login data, and finally finishes
     * the activity so the page is left.
     */
    public static void logUotWebView(Activity activity, WebView webView) {
        new MaterialDialog.Builder(activity)
                .title("هشدار")
                .content("قصد خروج از حساب کاربری خود را دارید؟")
                .positiveColor(Color.RED)
                .positiveText("بله")
                .negativeText("انصراف")
                .onPositive((dialog, which) -> activity.runOnUiThread(() -> {

                    // removeAllCookies and flush exist only from API 21, so older devices get a
                    // toast instead and stay logged in. flush writes the cookie removal to storage
                    // before the activity closes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        webView.clearCache(true);
                        CookieManager.getInstance().removeAllCookies(null);
                        CookieManager.getInstance().flush();
                        new TinyDB(activity).logOut();
                        activity.finish();
                    } else {
                        Toast.makeText(activity, "امکان خروج در اندرویدهای 5.0 به بالا امکان پذیر است.", Toast.LENGTH_SHORT).show();
                    }

                })).show().getWindow().getDecorView().setBackgroundResource(R.drawable.bg_corner_white_for_dialogs);
    }

    @JavascriptInterface
    public void closeWindow() {
        act.finish();
    }

    @JavascriptInterface
    public void showToast(String sc) {
        Toast.makeText(this.act, sc, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void setuId(String id) {
        Setting setting = new Setting(act);
        setting.setUserServerId(id);
    }

    @JavascriptInterface
    public void getFcmToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w("WAVE_TAG", "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    String token = task.getResult();

                    Log.d("WAVE_TAG", "fcm token:" + token);

                    webView.loadUrl("javascript:setFcmToken('" + token + "','ir.wave.logomaker')");
                });

    }

    /**
     * Delegates to Setting, which records the current time on the first call if no date is stored
     * yet.
     */
    @JavascriptInterface
    public String getFirstOpenAppDate() {
        Setting setting = new Setting(act);
        return setting.getFirstOpenAppDate();
    }

    @JavascriptInterface
    public void openActivity(String name) {
        try {
            // Names outside OPENABLE become a ClassNotFoundException so they share the catch path
            // with names that fail to load. Either way the user sees a toast with the stack trace
            // and no activity starts.
            if (!OPENABLE.contains(name)) throw new ClassNotFoundException(name);
            Class<?> activity = Class.forName(name);
            Intent intent = new Intent(act, activity);
            act.startActivity(intent);
        } catch (ClassNotFoundException e) {
            Toast.makeText(act, Log.getStackTraceString(e), Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void openUrlInApp(String adrs) {
        Intent intent = new Intent(act, WebViewActivity.class);
        intent.putExtra("WEBADRS", adrs);
        act.startActivity(intent);
    }

    @JavascriptInterface
    public String getDeviceName() {
        return Build.BRAND + " " + Build.MODEL;
    }

    @JavascriptInterface
    public void shareApp(String inviteCode) {

        String shareBody = "لوگوی کسب و کارت رو خودت طراحی کن رایگان روی گوشیت نصب کن.\nhttps://play.google.com/store/apps/details?id=ir.privolor.logomaker\nکد معرف شما:" + inviteCode;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "لوگوساز موج ");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        act.startActivity(Intent.createChooser(sharingIntent, "معرفی به دوستان"));

    }

    @JavascriptInterface
    public void openInBrowser(String adrs) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adrs));
        act.startActivity(intent);
    }

    @JavascriptInterface
    public void logOut() {
        logUotWebView(act, webView);
    }

    /**
     * With verCode true it returns the version code as a string, otherwise the version name. Both
     * are fixed strings, not read from the package manager.
     */
    @JavascriptInterface
    public String getAppVersion(boolean verCode) {
        return verCode ? "34" : "9.1.0";
    }

    @JavascriptInterface
    public String getMarketName() {
        return "GooglePlay";
    }

    @JavascriptInterface
    public String getPackageName() {
        return "ir.privolor.logomaker";
    }

}

/*
 * Hosts a web login page in a WebView and returns its result to the app through a JavaScript
 * bridge. If a non-blank token is already stored under "twk23n", it skips the page and goes
 * straight to UpgradePlansActivity. Otherwise a WebViewClient and a WebChromeClient show and hide
 * the progress view while pages load. The page's script finishes the login by calling
 * setLoginToken, which passes the token and mobile to TinyDB.login and opens the plans screen.
 */
package ir.privolor.logomaker.PayWebPart.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.privolor.logomaker.PayWebPart.TinyDB;
import ir.privolor.logomaker.R;

public class LoginActivity extends AppCompatActivity {
    View progressBar;
    WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // trim() makes a whitespace-only token count as logged out; the early return leaves
        // webView and progressBar unset, which is fine because the activity is finishing.
        if (new TinyDB(this).getString("twk23n").trim().length() > 0) {
            nextAct();
            return;
        }


        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        webView.loadUrl("https://support.payments.example/api/login");
        // Page script reaches the inner class as the global object IN_APP_FUNC; only its
        // @JavascriptInterface methods can be called from there.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "IN_APP_FUNC");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                // Asks the options menu to be rebuilt whenever loading starts, ends or fails, so
                // the menu can follow the page state.
                LoginActivity.this.invalidateOptionsMenu();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer and the current page is reloaded in place. Any other
                // URL is loaded in this same WebView, and returning true tells the WebView the
                // navigation was handled here.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                } else
                    webView.loadUrl(url);
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                LoginActivity.this.invalidateOptionsMenu();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
                LoginActivity.this.invalidateOptionsMenu();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Shows the progress view for any value from 0 to 99 and hides it at 100,
                // alongside the client callbacks above.
                if (progress < 100) {
                    progressBar.setVisibility(View.VISIBLE);

                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }


            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Sends page console output to logcat under the tag LoginAct, with the script line
                // and source, for debugging the web page.
                Log.d("LoginAct", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);

    }

    /**
     * finish() takes the login screen off the back stack, so pressing Back on the plans screen
     * does not return here.
     */
    private void nextAct() {

        Intent x = new Intent(this, UpgradePlansActivity.class);
        startActivity(x);
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so that view inflation in this activity goes through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    private class MyJavaScriptInterface {

        @JavascriptInterface
        public void closeWindow() {
            // Closes the login screen without storing anything, so the token stays blank.
            finish();
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(webView.getContext(), toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public String getDeviceName() {

            // Joins brand and model with one space, for example brand "acme" and model "X1" give
            // "acme X1".
            return Build.BRAND + " " + Build.MODEL;
        }

        @JavascriptInterface
        public void setLoginToken(String t, String mobile) {
            // The token must be stored before nextAct, because UpgradePlansActivity reads "twk23n"
            // in onCreate and sends the user back here if it is blank.
            new TinyDB(LoginActivity.this).login(t, mobile);
            Toast.makeText(LoginActivity.this, "وارد شدید :)", Toast.LENGTH_SHORT).show();
            nextAct();
        }

        @JavascriptInterface
        public String getAppVersion(boolean verCode) {

            // true returns the version code as text and false returns the version name. Both are
            // fixed literals that do not come from the package manager.
            return verCode ? "34" : "9.1.0";
        }


        @JavascriptInterface
        public String getMarketName() {
            // The market name and package name below are fixed strings reported to the page as
            // they are.
            return "GooglePlay";
        }

        @JavascriptInterface
        public String getPackageName() {

            return "ir.privolor.logomaker";
        }


    }

}

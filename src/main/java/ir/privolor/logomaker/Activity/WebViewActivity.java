/*
 * Shows a web page in a WebView with JavaScript and DOM storage on, and exposes a
 * MyJavaScriptInterface to the page under the name IN_APP_FUNC. Links open inside the same view,
 * and Back steps through the page history before the screen closes.
 */
package ir.privolor.logomaker.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.privolor.logomaker.MyJavaScriptInterface;
import ir.privolor.logomaker.R;

/**
 * Shows the page of the "WEBADRS" extra with the app's JavaScript bridge; "TITLE" is optional.
 */
public class WebViewActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        TextView title = findViewById(R.id.txt_title);
        String t = getIntent().getStringExtra("TITLE");
        if (t != null) title.setText(t);
        else title.setVisibility(View.GONE);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new MyJavaScriptInterface(this, webView), "IN_APP_FUNC");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading each clicked URL in this view keeps navigation in the app; returning
                // true tells the WebView the load is handled here.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("WEBADRS"));
    }

    @Override
    public void onBackPressed() {
        // Back goes one page back while there is history, and finishes the activity only when
        // there is none.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

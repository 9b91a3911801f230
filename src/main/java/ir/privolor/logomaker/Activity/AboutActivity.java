/*
 * Shows the about screen: on creation it slides a card and a back button into view with staggered
 * fades and fills in the version text. Its click handlers go back, open an email chooser, or open
 * WebViewActivity on a support page.
 */
package ir.privolor.logomaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.privolor.logomaker.BuildConfig;
import ir.privolor.logomaker.R;
import ir.privolor.logomaker.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        CardView cardView=findViewById(R.id.card);
        ImageView back=findViewById(R.id.back);

        // Both views start transparent and shifted right so the animations below can move them
        // into place. The card appears after 500 ms and the back button after 1000 ms, each over
        // 250 ms.
        cardView.setAlpha(0);
        cardView.setTranslationX(250);

        back.setAlpha(0f);
        back.setTranslationX(150);
        cardView.animate()
                .alpha(1)
                .setStartDelay(500)
                .translationX(0)
                .setDuration(250).start();

        back.animate()
                .alpha(1)
                .setStartDelay(1000)
                .translationX(0)
                .setDuration(250).start();

        TextView verName=findViewById(R.id.appVersion);
        // With version code 34 and version name 2.0, the text is the version label followed by "
        // (34)2.0".
        verName.setText(getString(R.string.version)+" (" + BuildConfig.VERSION_CODE + ")" + BuildConfig.VERSION_NAME);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its inflation interceptors act on this
        // screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    public void onAboutClick(View view){
        String recipient="info@logoapp.example";
        // ACTION_SENDTO with a mailto URI offers only apps that handle mailto links, and the
        // subject is prefilled with the app name.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", recipient, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
    }
    public void onChatClick(View view){
        Intent intent=new Intent(this,WebViewActivity.class);
        // The page address and title travel as the WEBADRS and TITLE extras, so the receiving
        // activity must read those exact keys.
        intent.putExtra("WEBADRS","https://support.logoapp.example/");
        intent.putExtra("TITLE","گفتگوی آنلاین");
        startActivity(intent);
    }
}

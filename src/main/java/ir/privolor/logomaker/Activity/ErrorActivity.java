/*
 * Shown after a crash, it takes the crash details from the launching intent, adds an alert when
 * they mention a full disk, animates an icon, and asks a server whether to show a message bar. The
 * error text can be viewed and shared through a dialog, and tapping the bar opens a store page.
 * Back goes to MainActivity rather than through the back stack.
 */
package ir.privolor.logomaker.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.privolor.logomaker.R;

public class ErrorActivity extends AppCompatActivity {
    /**
     * Full crash details, set in onCreate and later shown and shared by ErrorClick.
     */
    String khata;
    ProgressBar progressBar;
    TextView err_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        progressBar = findViewById(R.id.progressBar);
        err_bar = findViewById(R.id.err_bar);
        // CustomActivityOnCrash builds the details string from the intent that launched this
        // screen, so it depends on that intent carrying the crash data.
        khata = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());
        findViewById(R.id.err_click).setOnClickListener(this::ErrorClick);
        findViewById(R.id.develop_click).setOnClickListener(v -> startActivity(new Intent(ErrorActivity.this,AboutActivity.class)));
        // The substring can appear anywhere in the details, such as in a nested cause, and only
        // then is an extra alert dialog shown over the screen.
        if (khata.contains("No space left on device")) {
            new AlertDialog.Builder(this).setTitle("خطا").setMessage("فضای داخلی گوشی شما کم است. لطفا حافظه خالی گوشی خود را افزایش دهید.").show();
        }
        chkUpdate();
        // The icon is made transparent first so it stays hidden until the slide-in starts after
        // 700 ms. It then swings through 220, 135, 210, 145 and 190 degrees before settling at
        // 180.
        findViewById(R.id.img).setAlpha(0);
        ViewAnimator
                .animate(findViewById(R.id.img))
                .slideTopIn()
                .duration(400)
                .startDelay(700)
                .andAnimate(findViewById(R.id.img))
                .rotation(220f)
                .startDelay(1000)
                .duration(220)
                .thenAnimate(findViewById(R.id.img))
                .rotation(135f)
                .duration(200)
                .thenAnimate(findViewById(R.id.img))
                .rotation(210f)
                .duration(200)
                .thenAnimate(findViewById(R.id.img))
                .rotation(145f)
                .duration(200)
                .thenAnimate(findViewById(R.id.img))
                .rotation(190f)
                .duration(180)
                .thenAnimate(findViewById(R.id.img))
                .rotation(180f)
                .duration(160)
                .start();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Shows the full `khata` text. The positive button passes it to any app that accepts plain
     * text through a share chooser, with the app name as the subject.
     */
    public void ErrorClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("متن خطا");
        builder.setMessage(khata);
        builder.setPositiveButton("اشتراک خطا", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, khata);
                startActivity(Intent.createChooser(sendIntent, "اشتراک متن خطا با"));
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen and opens a new MainActivity instead of returning to whatever
        // was below in the back stack.
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    public void chkUpdate() {
        // Alpha 0 keeps the bar's space in the layout but hides it until the server answers.
        err_bar.setAlpha(0);
        Ion.with(this)
                .load("https://api.logoapp.example/app_api.php?chkUpdate&pkg="+getPackageName()+"&appvrs=34&market=0")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e == null) {
                            // If showTxt is true, the bar text is replaced by the txt field and
                            // faded in. If it is false, the bar is removed from the layout with
                            // GONE.
                            if (result.get("showTxt").getAsBoolean()) {
                                err_bar.setText(result.get("txt").getAsString());
                                ViewAnimator.animate(err_bar).fadeIn().duration(300).start();
                            } else {
                                err_bar.setVisibility(View.GONE);
                            }
                        } else {
                            // On a network or parse failure, the bar still fades in after 1.2 s,
                            // showing whatever text the layout gave it.
                            ViewAnimator.animate(err_bar).fadeIn().duration(300).startDelay(1200).start();
                        }
                    }
                });
    }

    public void onErrBarClick(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The intent is limited to one store package. If that app is not installed,
            // startActivity throws and the catch shows a short snackbar instead.
            intent.setData(Uri.parse("bazaar://details?id=ir.privolor.logomaker"));
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);
        } catch (Exception e) {
            Snackbar.make(err_bar, "از نصب بودن بازار اطمینان حاصل کنید", Snackbar.LENGTH_SHORT).show();
        }
    }
}

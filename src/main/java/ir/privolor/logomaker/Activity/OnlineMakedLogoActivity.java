/*
 * Fetches a JSON object with Ion and shows its "imgs" string array in a RecyclerView. While the
 * request runs a progress bar is shown, and it is hidden when the callback arrives. On success the
 * optional HTML "msg" fills the description, and after 500 ms the list is attached with a
 * fall-down layout animation. Any request error shows a toast and closes the activity.
 */
package ir.privolor.logomaker.Activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.privolor.logomaker.Obj_Adapter.OnlineLogoMakedAdapter;
import ir.privolor.logomaker.R;

import java.util.ArrayList;

public class OnlineMakedLogoActivity extends AppCompatActivity {
    RecyclerView rc;
    ProgressBar prg;
    TextView desc;
    ArrayList<String> itms;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_maked_logo);
        prg=findViewById(R.id.prg);
        rc=findViewById(R.id.rc);
        desc=findViewById(R.id.desc);
        // Makes links in the HTML message set later clickable.
        desc.setMovementMethod(LinkMovementMethod.getInstance());
        rfrsh();
    }

    private void rfrsh() {


        // The progress bar stays visible until onCompleted runs, on success or failure.
        prg.setVisibility(View.VISIBLE);
        Ion.with(this)
                .load("https://api.logos.example/logomaker_api.php?getMakedLogos")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject any) {
                        prg.setVisibility(View.GONE);
                        if(e==null){
                            itms=new ArrayList<>();
                            // The response must contain an "imgs" array whose elements are
                            // strings; otherwise getAsJsonArray or getAsString throws inside the
                            // callback.
                            JsonArray imgs =any.get("imgs").getAsJsonArray();
                            for (int i = 0; i <imgs.size() ; i++) {
                                itms.add(imgs.get(i).getAsString());
                            }
                            String msg=any.get("msg").getAsString();
                            // An empty "msg" leaves the description text from the layout
                            // unchanged.
                            if(msg.length()>0)
                                desc.setText(Html.fromHtml(msg));
                              // Delays attaching the adapter by 500 ms; the runnable captures itms
                              // as filled above.
                              new Handler().postDelayed(new Runnable() {
                                  @Override
                                  public void run() {

                                      // The layout animation is set before the adapter so the
                                      // items animate on their first layout.
                                      rc.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(OnlineMakedLogoActivity.this,R.anim.layout_animation_fall_down));
                                      rc.setAdapter(new OnlineLogoMakedAdapter(OnlineMakedLogoActivity.this,itms) );
                                  }
                              },500);

                        }else{
                            // Every error path finishes the screen, so there is no retry here.
                            Toast.makeText(OnlineMakedLogoActivity.this, "خطا در دریافت اطلاعات ❌", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

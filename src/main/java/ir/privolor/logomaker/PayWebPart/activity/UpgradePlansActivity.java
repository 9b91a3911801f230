/*
 * Lists the purchasable plans fetched from a server, lets the user pick one, optionally checks a
 * discount code, and opens the payment page by URL. onCreate sends users without a stored token to
 * LoginActivity. Otherwise it calls getPlans, whose callback keeps the base, pro and base-to-pro
 * plans in fields that BuyClick, startBuy and onDiscountChk read later. The purchased-plan status
 * text is refreshed through UserPlans in onResume and after a RSLT_PAYMENT result.
 */
package ir.privolor.logomaker.PayWebPart.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.privolor.logomaker.Extera;
import ir.privolor.logomaker.MyJavaScriptInterface;
import ir.privolor.logomaker.PayWebPart.P_Calendar.PersianCalendar;
import ir.privolor.logomaker.PayWebPart.Pay_Extera;
import ir.privolor.logomaker.PayWebPart.TinyDB;
import ir.privolor.logomaker.PayWebPart.UserPlans;
import ir.privolor.logomaker.PayWebPart.obj_adapter.obj_Plan;
import ir.privolor.logomaker.PayWebPart.obj_adapter.obj_discount;
import ir.privolor.logomaker.R;

import java.util.Calendar;
import java.util.TimeZone;

public class UpgradePlansActivity extends AppCompatActivity
        implements CompoundButton.OnCheckedChangeListener {
    /**
     * Request code that onActivityResult compares against to decide whether to show the cancel
     * message and reload the user's plans.
     */
    public static final int RSLT_PAYMENT = 1942;

    ProgressBar progress;
    TextView txt_payStatus, dscnt_dtl, chk_dscnt_ch;
    CheckBox btn_pro, btn_base;
    TextView price_pro, price_base;
    TextView onlinedesc;

    TinyDB tinydb;

    /**
     * These stay null until the getPlans response arrives. startBuy checks for null and shows a
     * "please wait" toast instead of building a URL.
     */
    obj_Plan basePlan, proPlan, base2proPlan;

    EditText et_discount;
    View img_done;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_plans);
        tinydb = new TinyDB(this);
        progress = findViewById(R.id.progress);
        chk_dscnt_ch = findViewById(R.id.chk_dscnt_ch);
        img_done = findViewById(R.id.img_done);
        dscnt_dtl = findViewById(R.id.dscnt_dtl);
        btn_base = findViewById(R.id.btn_base);
        btn_pro = findViewById(R.id.btn_pro);
        price_base = findViewById(R.id.price_base);
        price_pro = findViewById(R.id.price_pro);
        onlinedesc = findViewById(R.id.onlinedesc);

        // Both boxes share one listener, and onCheckedChanged makes them act as a single choice.
        btn_base.setOnCheckedChangeListener(this);
        btn_pro.setOnCheckedChangeListener(this);

        et_discount = findViewById(R.id.et_discount);
        txt_payStatus = findViewById(R.id.txt_payStatus);


        if (tinydb.getString("twk23n").trim().length() == 0) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            getPlans(this, tinydb, new setPlan() {
                @Override
                public void set(obj_Plan pn) {
                    // The SKUs must match the server strings exactly; a plan with any other SKU is
                    // ignored here.
                    if (pn.p_sku.equals("base2proPlan")) {
                        base2proPlan = pn;
                    }
                    if (pn.p_sku.equals("ProPlan")) {
                        proPlan = pn;
                    }
                    if (pn.p_sku.equals("basePlan")) {
                        basePlan = pn;
                    }
                }
            }, progress, txt_payStatus, onlinedesc, price_base, price_pro);


        }

    }

    /**
     * Shows the plan price as Persian digits followed by the currency word. With an active
     * discount (non-null and d_active not 0), for example d_value 20 and p_price 200000, it shows
     * the old price struck through in red and then the result of passing "(80×200000)÷100" to
     * Pay_Extera.mashinHesabString.
     */
    public static void initPlans(obj_Plan pn, TextView tv) {
        String str = "";
        if (pn.discount != null && pn.discount.d_active != 0) {
            str = "<font color=\"#ff3333\"><del>" + Extera.changeEn2FaNumber(Extera.seRaghmBandi(pn.p_price)) + " </del></font><br>";
            str += Extera.changeEn2FaNumber(Pay_Extera.mashinHesabString("(" + (100 - pn.discount.d_value) + "×" + pn.p_price + ")÷100")) + " ریال";
        } else
            str = Extera.changeEn2FaNumber(Extera.seRaghmBandi(pn.p_price)) + " ریال";

        // Html.fromHtml turns the font, del and br tags into styled text.
        tv.setText(Html.fromHtml(str));
    }

    /**
     * The base plan can be bought only while the user owns no plan at all. The pro plan can be
     * bought only while ProPlan is not owned, and owners of basePlan get base2proPlan instead. In
     * any other case nothing is started and the progress view is hidden again straight away.
     */
    public void BuyClick(View v) {
        try {
            progress.setVisibility(View.VISIBLE);

            if (btn_base.isChecked() && tinydb.getListUserPlans().size() == 0)
                startBuy(basePlan);
            else if (btn_pro.isChecked() && !tinydb.buyedItem("ProPlan")) {

                //اگر پلن بیسیک رو گرفته پرو بگیره تخفیف بده
                if (tinydb.buyedItem("basePlan"))
                    startBuy(base2proPlan);
                else
                    startBuy(proPlan);
            }
            progress.setVisibility(View.GONE);
        } catch (IllegalStateException e) {
            Extera.Snack(this, v, "هنوز بارگذاری کامل نشده، لطفا چند لحظه صبر نمایید...").show();
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A result code of 0 is RESULT_CANCELED and shows the cancel snackbar. In either case the
        // user's plans are reloaded and the status text is rewritten.
        if (requestCode == RSLT_PAYMENT) {
            if (resultCode == 0)
                Snackbar.make(txt_payStatus, "مثل اینکه منصرف شدی :(", Snackbar.LENGTH_SHORT).show();

            progress.setVisibility(View.VISIBLE);
            new UserPlans().get(this, true, z -> {
                txt_payStatus.setText(UserPlans.initUserPlans(UpgradePlansActivity.this));
                progress.setVisibility(View.GONE);
            });
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the status text is refreshed after the payment
        // page opened by startBuy is left.
        new UserPlans().get(this, true, z -> {
            txt_payStatus.setText(UserPlans.initUserPlans(UpgradePlansActivity.this));
            progress.setVisibility(View.GONE);
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * The URL carries the value stored under "m98l", the plan SKU and the package name. The d
     * parameter is added only while et_discount is disabled, which happens only after a successful
     * onDiscountChk; for example a typed " ABC " becomes "&d=ABC". The link is opened with
     * ACTION_VIEW.
     */
    private void startBuy(obj_Plan p) {
        if (p != null) {
            progress.setVisibility(View.VISIBLE);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://support.payments.example/payment?m=" + tinydb.getString("m98l") + "&s=" + p.p_sku + "&p=" + "ir.privolor.logomaker" + (et_discount.isEnabled() ? "" : "&d=" + Uri.encode(et_discount.getText().toString().trim()))));
            startActivity(i);
        } else
            Toast.makeText(this, "چند لحظه صبر کنید...", Toast.LENGTH_SHORT).show();
    }

    public void onAds(View v) {
        // card_ads1 selects the first package; any other view id selects the second.
        String bzpkg = v.getId() == R.id.card_ads1 ? "ir.esfandune.pm_mint" : "ir.esfandune.wave";
        String nm = "";
        try {
// Create the Intent from our Bazaar Url
            Intent i = new Intent(Intent.ACTION_VIEW);
            // nm is set before the intent is started, so if startActivity throws (for example when
            // the Bazaar app is not installed) the toast names the store.
            nm = "بازار";
            i.setData(Uri.parse("bazaar://details?id=" + bzpkg));
// Setting Bazaar Package Name so that the package is recognized by the market
            i.setPackage("com.farsitel.bazaar");


            startActivity(i);

        } catch (Exception e) {
            Toast.makeText(this, nm + " نصب نیست!", Toast.LENGTH_SHORT).show();
        }

    }

    public void onLogOut(View view) {
        // The web login's cache and cookies belong to the whole app, so a new WebView clears them.
        MyJavaScriptInterface.logUotWebView(this, new WebView(this));
    }

    /**
     * Needs a selected plan. It first unlocks the code field and then picks the SKU with the same
     * rule as BuyClick, so the code is checked against the plan that would be bought.
     */
    public void onDiscountChk(View v) {
        if (btn_base.isChecked() || btn_pro.isChecked()) {
            toggleDscntCodeView(false);
            JsonObject poj = new JsonObject();
            poj.addProperty("token", tinydb.getString("twk23n"));
            poj.addProperty("discount_ch", et_discount.getText().toString().trim());
            obj_Plan t = btn_base.isChecked() ? basePlan : (tinydb.buyedItem("basePlan") ? base2proPlan : proPlan);
            poj.addProperty("sku", t.p_sku);
            Ion.with(this).load("https://support.payments.example/api/discount_validation").setJsonObjectBody(poj).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (e == null) {
                        // On success the response's entity is mapped to obj_discount. d_end_time
                        // is a text count of Unix seconds, multiplied by 1000 to get milliseconds,
                        // so "1700000000" becomes 1700000000000.
                        if (result.get("is_success").getAsInt() == 1) {
                            obj_discount discount = new Gson().fromJson(result.get("entity").getAsJsonObject(), obj_discount.class);
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(Long.parseLong(discount.d_end_time.trim()) * 1000);
                            System.out.println(c.getTime());
                            PersianCalendar pc = new PersianCalendar();
                            // The Persian date and time are computed in UTC, not in the device
                            // time zone.
                            pc.setTimeZone(TimeZone.getTimeZone("UTC"));
                            pc.setTimeInMillis(Long.parseLong(discount.d_end_time.trim()) * 1000);
                            // The parts are joined without zero padding, so minute 5 is shown as
                            // "5".
                            String depsc = pc.getPersianYear() +
                                    "/" + pc.getPersianMonth() +
                                    "/" + pc.getPersianDay() +
                                    " " + pc.get(Calendar.HOUR_OF_DAY) +
                                    ":" + pc.get(Calendar.MINUTE);
                            dscnt_dtl.setText(Extera.changeEn2FaNumber("کد تخفیف " + discount.d_value + "٪" + "منقضی در " + depsc));
                            toggleDscntCodeView(true);
                        } else
                            Toast.makeText(UpgradePlansActivity.this, result.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(UpgradePlansActivity.this, "خطایی رخ داد!", Toast.LENGTH_SHORT).show();

                    // Hides the progress view on every outcome: success, server refusal or network
                    // error.
                    progress.setVisibility(View.GONE);

                }
            });
        } else
            Toast.makeText(this, "ابتدا طرح خود را انتخاب نمایید.", Toast.LENGTH_SHORT).show();
    }

    /**
     * true locks the code field, hides the check button and shows the done icon and the discount
     * details; false reverses all four. The disabled field is the signal startBuy reads to add the
     * code to the URL.
     */
    private void toggleDscntCodeView(boolean isComplete) {
        et_discount.setEnabled(!isComplete);
        chk_dscnt_ch.setVisibility(isComplete ? View.GONE : View.VISIBLE);
        img_done.setVisibility(isComplete ? View.VISIBLE : View.GONE);
        dscnt_dtl.setVisibility(isComplete ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Checking one box unchecks the other. That setChecked(false) calls this listener again
        // with isChecked false, which only resets the discount view and updates the buy button.
        if (buttonView.getId() == btn_pro.getId() && isChecked)
            btn_base.setChecked(false);
        else if (buttonView.getId() == btn_base.getId() && isChecked)
            btn_pro.setChecked(false);

        // Any change of plan unlocks the code field, so a code must be checked again before
        // startBuy will send it.
        toggleDscntCodeView(false);

        findViewById(R.id.buy).setVisibility(
                btn_base.isChecked() || btn_pro.isChecked() ? View.VISIBLE : View.GONE
        );

    }

    /**
     * Static and fed with views so it needs no activity instance. It posts the package name and
     * fills the price labels as plans arrive. price_pro shows ProPlan for users without basePlan
     * and base2proPlan for owners of basePlan.
     */
    public static void getPlans(Context context, TinyDB tinydb, setPlan setPlan, View progress, TextView txt_payStatus, TextView onlinedesc, TextView price_base, TextView price_pro) {
        progress.setVisibility(View.VISIBLE);


        JsonObject poz = new JsonObject();
        poz.addProperty("pkg_name", context.getPackageName());

        Ion.with(context).load("https://support.payments.example/api/get_plans").setJsonObjectBody(poz).asJsonObject().setCallback((e, result) -> {
            // A network or parse failure shows the same message both as a toast and in the status
            // text, and returns before result is read.
            if (e != null)//exeption سمت  سرور
            {
                Toast.makeText(context, "عدم پاسخ از سرور - در صورت روشن بودن فیلترشکن ابتدا آن را خاموش کنید.", Toast.LENGTH_SHORT).show();
                progress.setVisibility(View.GONE);
                txt_payStatus.setText("عدم پاسخ از سرور - در صورت روشن بودن فیلترشکن ابتدا آن را خاموش کنید.");
                return;
            }

            if (result.get("is_success").getAsInt() == 1) {
                onlinedesc.setText(Html.fromHtml(result.get("online_desc").getAsString()));

                JsonArray jeary = result.get("entity").getAsJsonArray();
                for (int i = 0; i < jeary.size(); i++) {

                    JsonObject plnobj = jeary.get(i).getAsJsonObject();
                    obj_Plan pn = new Gson().fromJson(plnobj, obj_Plan.class);


                    if (pn.p_sku.equals("basePlan")) {
                        initPlans(pn, price_base);
                    }
                    if (pn.p_sku.equals("ProPlan") && !tinydb.buyedItem("basePlan"))
                        initPlans(pn, price_pro);
                    if (pn.p_sku.equals("base2proPlan") && tinydb.buyedItem("basePlan"))
                        initPlans(pn, price_pro);


                    // setPlan may be null. When given, it receives every parsed plan in server
                    // order, including SKUs that set no label.
                    if (setPlan != null)
                        setPlan.set(pn);

                }
                progress.setVisibility(View.VISIBLE);
            } else
                Toast.makeText(context, result.get("message").getAsString(), Toast.LENGTH_SHORT).show();

            // This runs after the loop's VISIBLE call, so the progress view ends hidden on both
            // success and server refusal.
            progress.setVisibility(View.GONE);
        });
    }

    /**
     * Callback that getPlans uses to hand each parsed plan back to its caller.
     */
    public interface setPlan {
        void set(obj_Plan pn);
    }
}

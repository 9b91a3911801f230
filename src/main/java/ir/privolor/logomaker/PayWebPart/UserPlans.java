package ir.privolor.logomaker.PayWebPart;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;

import ir.privolor.logomaker.PayWebPart.obj_adapter.obj_user_Plan;

import java.util.ArrayList;

/**
 * Downloads the logged-in user's plans into TinyDB.
 */
public class UserPlans {

    public interface OnUserPlans {
        /**
         * Runs on the main thread; isSuccess is false when the stored plans were kept.
         */
        void onDone(boolean isSuccess);
    }

    /**
     * Posts the token to the payment server and stores the returned plans. On failure the stored
     * plans stay and, when showError is set, a toast tells the user.
     */
    public void get(Context context, boolean showError, OnUserPlans callback) {
        TinyDB tinydb = new TinyDB(context);
        JsonObject poj = new JsonObject();
        poj.addProperty("token", tinydb.getString("twk23n"));
        Ion.with(context).load("https://support.payments.example/api/user_plans").setJsonObjectBody(poj).asJsonObject().setCallback((e, result) -> {
            boolean ok = e == null && result != null && result.has("is_success") && result.get("is_success").getAsInt() == 1
                    && result.has("entity") && result.get("entity").isJsonArray();
            if (ok) {
                ArrayList<obj_user_Plan> plans = new Gson().fromJson(result.get("entity"), new TypeToken<ArrayList<obj_user_Plan>>() {
                }.getType());
                tinydb.putListUserPlans(plans);
            } else if (showError)
                Toast.makeText(context, "دریافت طرح‌های شما ممکن نشد.", Toast.LENGTH_SHORT).show();
            if (callback != null)
                callback.onDone(ok);
        });
    }

    /**
     * The status text for the stored plans.
     */
    public static String initUserPlans(Context context) {
        ArrayList<obj_user_Plan> plans = new TinyDB(context).getListUserPlans();
        if (plans.isEmpty())
            return "شما طرح فعالی ندارید.";
        StringBuilder sb = new StringBuilder("طرح فعال شما: ");
        for (int i = 0; i < plans.size(); i++) {
            if (i > 0) sb.append("، ");
            obj_user_Plan p = plans.get(i);
            sb.append(p.plan.p_name != null ? p.plan.p_name : p.plan.p_sku);
        }
        return sb.toString();
    }
}

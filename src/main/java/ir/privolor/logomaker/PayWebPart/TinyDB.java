/*
 * A thin wrapper over the private SharedPreferences file "TinyDB". Each write uses apply(): later
 * reads here see it at once, and the disk write happens in the background. Plans are kept as one
 * Gson JSON array string. login and logOut change their keys together in a single edit.
 */
package ir.privolor.logomaker.PayWebPart;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.privolor.logomaker.PayWebPart.obj_adapter.obj_user_Plan;

import java.util.ArrayList;

/**
 * The login token ("twk23n"), mobile number ("m98l"), the user's plans and small counters.
 */
public class TinyDB {

    private static final String KEY_TOKEN = "twk23n";
    private static final String KEY_MOBILE = "m98l";
    private static final String KEY_USER_PLANS = "usrPlns";

    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = context.getSharedPreferences("TinyDB", Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        // An absent key reads as 0.
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Returns "" when the key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void login(String token, String mobile) {
        preferences.edit().putString(KEY_TOKEN, token).putString(KEY_MOBILE, mobile).apply();
    }

    public void logOut() {
        // Only the token, mobile and plans are removed; counters stored through putInt outlive a
        // logout.
        preferences.edit().remove(KEY_TOKEN).remove(KEY_MOBILE).remove(KEY_USER_PLANS).apply();
    }

    /**
     * The plans stored by UserPlans; never null.
     */
    public ArrayList<obj_user_Plan> getListUserPlans() {
        // The "[]" default gives an empty list when nothing is stored; the null check covers
        // stored JSON that Gson reads as null.
        ArrayList<obj_user_Plan> plans = new Gson().fromJson(preferences.getString(KEY_USER_PLANS, "[]"),
                new TypeToken<ArrayList<obj_user_Plan>>() {
                }.getType());
        return plans == null ? new ArrayList<>() : plans;
    }

    /**
     * Stores the plans, leaving out entries without a plan.
     */
    public void putListUserPlans(ArrayList<obj_user_Plan> plans) {
        ArrayList<obj_user_Plan> kept = new ArrayList<>();
        // Dropping entries without a plan here is what lets buyedItem read p.plan.p_sku without
        // checking for null; a null list argument throws.
        for (obj_user_Plan p : plans)
            if (p != null && p.plan != null) kept.add(p);
        preferences.edit().putString(KEY_USER_PLANS, new Gson().toJson(kept)).apply();
    }

    public boolean buyedItem(String sku) {
        for (obj_user_Plan p : getListUserPlans())
            if (sku.equals(p.plan.p_sku)) return true;
        return false;
    }
}

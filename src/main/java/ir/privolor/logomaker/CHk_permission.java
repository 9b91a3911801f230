/*
 * Decides whether the user may use a feature or see an ad, based on purchased plans held in
 * TinyDB, a per-day ad counter, and paths recorded in DBAdapter. hasSeeAdsPermission reads the
 * counter for today's key and addSeeAds increments that same key, so the two must build the key
 * identically.
 */
package ir.privolor.logomaker;

import android.content.Context;
import android.util.Log;

import ir.privolor.logomaker.Obj_Adapter.DBAdapter;
import ir.privolor.logomaker.PayWebPart.TinyDB;
import ir.privolor.logomaker.PayWebPart.obj_adapter.obj_user_Plan;

import java.util.ArrayList;
import java.util.Calendar;

public class CHk_permission {

    public static boolean hasProPlan(TinyDB tinyDB) {

        return tinyDB.buyedItem("ProPlan") || tinyDB.buyedItem("base2proPlan");
    }

    private DBAdapter db;
    private TinyDB tinydb;

    public CHk_permission(Context ctx) {

        this.db = new DBAdapter(ctx);
        tinydb = new TinyDB(ctx);
    }


    public boolean hasSeeAdsPermission() {

        // Allows ads while today's stored count is below 5; the fifth addSeeAds call on a day
        // makes this return false.
        int deferent = 5;
        // ads counter is kept per day of the year
        String keyChk = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + "" + "-" + Calendar.getInstance().get(Calendar.YEAR);
        Log.d("keyChk", keyChk);
        int chk = tinydb.getInt(keyChk);

        if (chk < deferent)
            return true;
        else return false;
    }

    public void addSeeAds() {

        String keyChk = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + "" + "-" + Calendar.getInstance().get(Calendar.YEAR);
        int chk = tinydb.getInt(keyChk);
        chk++;
        tinydb.putInt(keyChk, chk);


    }

    /**
     * Checks in priority order: a pro plan allows everything; a base plan allows every button
     * except SAVEPRJCT and UNDO_REDO; otherwise a path found in the database is allowed; otherwise
     * per-button limits apply.
     */
    public boolean has(int saveTime, String filepath, String btn_namw) {

        int FA_count = 25;
        int ENG_count = 30;
        int save_count = 6;
        int change_count = 9;
        boolean isPro = false;

        boolean isBase = false;
        ArrayList<obj_user_Plan> arrayList = tinydb.getListUserPlans();
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).plan.p_sku.equals("ProPlan") || arrayList.get(i).plan.p_sku.equals("base2proPlan"))
                isPro = true;
            else if (arrayList.get(i).plan.p_sku.equals("basePlan"))
                isBase = true;
        }

        boolean result = false;

        // The database is opened here so hasPath can run, and closed before returning.
        db.open();
        if (isPro) result = true;
        else if (isBase) {
            if (!btn_namw.equals("SAVEPRJCT") && !btn_namw.equals("UNDO_REDO"))
                result = true;
        } else if (db.hasPath(filepath)) result = true;
        else {
            if (btn_namw.equals("STICKER_V2")) {
                if (saveTime < change_count)
                    result = true;
            } else if (btn_namw.equals("LOGOS_V2")) {
                // Example: LOGOS_V2 allows saveTime 5 (5 < 6) but rejects 6.
                if (saveTime < save_count)
                    result = true;
            } else if (btn_namw.equals("FRAME")) {
                if (filepath.contains("frame_colorable_basic")) {
                    result = true;
                }
            } else if (btn_namw.equals("FA_FONT")) {
                if (saveTime < FA_count)
                    result = true;
            } else if (btn_namw.equals("ENG_FONT")) {
                if (saveTime < ENG_count)
                    result = true;
            } else if (btn_namw.equals("ADDED_FONT")) {
                result = true;
            } else if (btn_namw.equals("EMOJI"))
                if (saveTime < 100)
                    result = true;

        }
        db.close();
        return result;

    }
}

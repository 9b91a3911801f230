/*
 * Robolectric tests of the rules upgrading rests on: which content CHk_permission unlocks by plan,
 * the daily ad limit, the price calculator, Persian dates, and TinyDB's login and plan storage.
 * Each test starts with empty app storage, so plan lists, unlocked paths and ad counts begin
 * empty. Checks are encoded as strings of 1 and 0 so one assertion compares many answers, with a
 * character's position telling which check it is.
 */
package ir.privolor.logomaker;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import ir.privolor.logomaker.Obj_Adapter.DBAdapter;
import ir.privolor.logomaker.PayWebPart.P_Calendar.PersianCalendar;
import ir.privolor.logomaker.PayWebPart.TinyDB;
import ir.privolor.logomaker.PayWebPart.UserPlans;
import ir.privolor.logomaker.PayWebPart.obj_adapter.obj_Plan;
import ir.privolor.logomaker.PayWebPart.obj_adapter.obj_user_Plan;

import static ir.privolor.logomaker.PayWebPart.Pay_Extera.mashinHesabString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that upgrading rests on: plan checks, the daily ad count, prices, Persian dates, the stored login and plans. */
@RunWith(RobolectricTestRunner.class)
public class PlanRulesTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Created once per test instance; the plan test shows its answers follow stored plans written
     * after it was created.
     */
    final CHk_permission chk = new CHk_permission(app);

    /** 1/0 for each (saveTime, path, button) triple. */
    private String has(Object... calls) {
        // One character per triple in call order, so the string length is the number of arguments
        // divided by three.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < calls.length; i += 3)
            s.append(chk.has((Integer) calls[i], (String) calls[i + 1], (String) calls[i + 2]) ? '1' : '0');
        return s.toString();
    }

    /** Past every free limit, then save project, undo/redo and an unknown button. */
    private String paidOnly() {
        // Nine checks, each just past a free limit: sticker 9 against a free 8, logo 6 against 5,
        // a frame in a locked folder, fonts 25 and 30, emoji 100. Then save project and undo/redo,
        // which take no path, and an unknown button.
        return has(9, "s/9.lwavem", "STICKER_V2", 6, "l/6.lwavem", "LOGOS_V2", 0, "frame/frame_abstract/1.png", "FRAME",
                25, "f/25.ttf", "FA_FONT", 30, "e/30.ttf", "ENG_FONT", 100, "**EMOJI**", "EMOJI",
                -1, null, "SAVEPRJCT", -1, null, "UNDO_REDO", 0, "x", "OTHER");
    }

    /**
     * Replaces the stored plan list; only the Pro plan gets a display name, which is what
     * initUserPlans prints.
     */
    private void plans(String... skus) {
        ArrayList<obj_user_Plan> list = new ArrayList<>();
        for (String sku : skus) {
            obj_user_Plan p = new obj_user_Plan();
            p.plan = new obj_Plan();
            p.plan.p_sku = sku;
            p.plan.p_name = sku.equals("ProPlan") ? "طرح حرفه‌ای" : null;
            list.add(p);
        }
        new TinyDB(app).putListUserPlans(list);
    }

    @Test
    public void freeUserGetsFreeLimitsAndUnlockedPaths() {
        assertEquals("000000000", paidOnly());
        // The folder decides frames: index 3 in the basic colourable folder is free while index 0
        // in the abstract folder is not. Added fonts are free even at 500.
        assertEquals("1111111", has(8, "s/8.lwavem", "STICKER_V2", 5, "l/5.lwavem", "LOGOS_V2",
                3, "frame/frame_colorable_basic/4.png", "FRAME", 24, "f/24.ttf", "FA_FONT", 29, "e/29.ttf", "ENG_FONT",
                500, "a/x.ttf", "ADDED_FONT", 99, "**EMOJI**", "EMOJI"));
        // A path inserted through DBAdapter is unlocked on its own: sticker 9 becomes allowed
        // while sticker 10 stays refused.
        DBAdapter db = new DBAdapter(app);
        db.open();
        db.insertPath("s/9.lwavem");
        db.close();
        assertEquals("10", has(9, "s/9.lwavem", "STICKER_V2", 10, "s/10.lwavem", "STICKER_V2"));
    }

    @Test
    public void planOpensByKind() {
        plans("basePlan");
        // The base plan opens all six content checks and the unknown button, but not save project
        // or undo/redo; the Pro plan, the upgrade plan and both together open everything.
        assertEquals("111111001", paidOnly());
        plans("ProPlan");
        assertEquals("111111111", paidOnly());
        plans("base2proPlan");
        assertEquals("111111111", paidOnly());
        plans("basePlan", "ProPlan");
        assertEquals("111111111", paidOnly());
    }

    @Test
    public void fiveAdsADay() {
        // Five views are allowed per day and the sixth is refused; the count is stored under
        // day-of-year, a dash, then year.
        for (int i = 0; i < 5; i++) {
            assertTrue(chk.hasSeeAdsPermission());
            chk.addSeeAds();
        }
        assertFalse(chk.hasSeeAdsPermission());
        Calendar now = Calendar.getInstance();
        assertEquals(5, new TinyDB(app).getInt(now.get(Calendar.DAY_OF_YEAR) + "-" + now.get(Calendar.YEAR)));
    }

    @Test
    public void priceExpression() {
        // Uses × and ÷ signs with usual precedence and left-to-right order, adds thousands
        // separators and keeps a fraction only when it is non-zero.
        assertEquals("792,000", mashinHesabString("(80×990000)÷100"));
        assertEquals("1,250,000.5", mashinHesabString("2500001÷2"));
        assertEquals("14", mashinHesabString("2+3×4"));
        assertEquals("20", mashinHesabString("(2+3)×4"));
        assertEquals("3", mashinHesabString("10-4-3"));
        assertEquals("2", mashinHesabString("100÷10÷5"));
        assertEquals("3.5", mashinHesabString("7÷2"));
    }

    @Test
    public void persianDateOfKnownDays() {
        assertEquals("1357/11/22 12:0", persian(1979, 2, 11, 12));
        assertEquals("1378/10/11 0:0", persian(2000, 1, 1, 0));
        assertEquals("1403/1/1 23:0", persian(2024, 3, 20, 23));
        assertEquals("1403/12/30 8:0", persian(2025, 3, 20, 8));
        // The last two cases straddle a Persian new year, after a leap-year final month of 30
        // days.
        assertEquals("1404/1/1 8:0", persian(2025, 3, 21, 8));
    }

    /** As UpgradePlansActivity shows a discount's end (unix seconds, UTC). */
    private static String persian(int y, int m, int d, int h) {
        // clear() zeroes every field, including seconds and milliseconds; using UTC on both
        // calendars stops the host's time zone from shifting the day.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(y, m - 1, d, h, 0);
        PersianCalendar pc = new PersianCalendar();
        pc.setTimeZone(TimeZone.getTimeZone("UTC"));
        pc.setTimeInMillis(utc.getTimeInMillis());
        // Prints the month as 1 to 12 and the minutes unpadded, hence endings such as ":0".
        return pc.getPersianYear() + "/" + pc.getPersianMonth() + "/" + pc.getPersianDay() + " " + pc.get(Calendar.HOUR_OF_DAY) + ":" + pc.get(Calendar.MINUTE);
    }

    @Test
    public void tinyDbKeepsLoginAndPlans() {
        TinyDB db = new TinyDB(app);
        // Fresh storage has an empty token and yields the no-active-plan message.
        assertEquals("", db.getString("twk23n"));
        assertEquals("شما طرح فعالی ندارید.", UserPlans.initUserPlans(app));
        db.login("tk1", "09120000000");
        plans("ProPlan");
        assertEquals("tk1", db.getString("twk23n"));
        assertEquals("09120000000", db.getString("m98l"));
        // buyedItem matches stored plans by SKU.
        assertTrue(db.buyedItem("ProPlan"));
        assertFalse(db.buyedItem("basePlan"));
        assertEquals("طرح فعال شما: طرح حرفه‌ای", UserPlans.initUserPlans(app));
        // logOut empties twk23n and m98l and clears the plan list.
        db.logOut();
        assertEquals("", db.getString("twk23n"));
        assertEquals("", db.getString("m98l"));
        assertTrue(db.getListUserPlans().isEmpty());
    }
}

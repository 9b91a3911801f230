/*
 * Exercises the paid-plan flows on the app's screens under Robolectric, reading results back from
 * TinyDB, started intents, toasts and dialogs. Where one screen opens another, the next activity
 * is built from the intent taken with getNextStartedActivity, so each hand-over is checked too.
 * Login and plans are seeded by writing TinyDB directly, while prices and discount checks wait on
 * network replies through TestSupport.waitUntil. The private helpers reach editor panels and list
 * items, read lock badges and save dialog PNGs; checks folds a whole plan's results into one
 * string so a single assertion covers it.
 */
package ir.privolor.logomaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ir.privolor.logomaker.Activity.AboutActivity;
import ir.privolor.logomaker.Activity.EditImageActivity;
import ir.privolor.logomaker.Activity.MainActivity;
import ir.privolor.logomaker.PayWebPart.TinyDB;
import ir.privolor.logomaker.PayWebPart.activity.LoginActivity;
import ir.privolor.logomaker.PayWebPart.activity.UpgradePlansActivity;
import ir.privolor.logomaker.PayWebPart.obj_adapter.obj_Plan;
import ir.privolor.logomaker.PayWebPart.obj_adapter.obj_user_Plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upgrading, each part from its screen: login, plans and payment, the plan checks in the editor, unlock by ad, log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpgradeTest {
    /**
     * Class name compared with next(...) to tell that a screen sent the user to the plans page.
     */
    static final String UPGRADE = UpgradePlansActivity.class.getName();
    /**
     * Every TinyDB here is a new TinyDB(app), and what one writes is asserted through another, so
     * they must share stored values.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void upgradeWithoutLoginLogsInThroughTheBridge() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_upgrade).performClick();
        UpgradePlansActivity plans = Robolectric.buildActivity(UpgradePlansActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // With no login stored, the plans screen finishes during setup and starts LoginActivity,
        // built from that intent on the next line.
        assertTrue(plans.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(plans).getNextStartedActivity()).setup().get();
        WebView web = login.findViewById(R.id.webView);
        assertEquals("https://support.payments.example/api/login", shadowOf(web).getLastLoadedUrl());
        TestSupport.screenshot(login, "upgrade_login");

        // the login page calls the bridge
        Object bridge = shadowOf(web).getJavascriptInterface("IN_APP_FUNC");
        // The bridge's class is not named by type, so setLoginToken is looked up by reflection;
        // setAccessible lets the call run even if that class is not public.
        java.lang.reflect.Method set = bridge.getClass().getMethod("setLoginToken", String.class, String.class);
        set.setAccessible(true);
        set.invoke(bridge, "tk1", "09120000000");
        // The token lands under this key, after which the login screen opens the plans screen and
        // finishes itself.
        assertEquals("tk1", new TinyDB(app).getString("twk23n"));
        assertEquals(UPGRADE, next(login));
        assertTrue(login.isFinishing());

        // Built with no intent, now that a token is stored, a new login screen goes straight on to
        // the plans screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(UPGRADE, next(again));
    }

    @Test
    public void plansShowPricesCheckCodesBuyAndRefreshOnResume() throws Exception {
        // Seeding a login keeps the plans screen open instead of sending it to LoginActivity.
        new TinyDB(app).login("tk1", "09120000000");
        ActivityController<UpgradePlansActivity> c = Robolectric.buildActivity(UpgradePlansActivity.class).setup();
        UpgradePlansActivity a = c.get();
        TextView base = a.findViewById(R.id.price_base), pro = a.findViewById(R.id.price_pro), status = a.findViewById(R.id.txt_payStatus);
        // Both text views fill from the network; waitUntil pumps the main looper until they are
        // non-empty and fails after 60 s.
        TestSupport.waitUntil(() -> pro.length() > 0 && status.length() > 0, 60000);
        assertEquals("۴۹۰,۰۰۰ ریال", base.getText().toString());
        // The pro price shows the old price, a line break, then the discounted one: 990,000 × 0.8
        // = 792,000, a 20% cut.
        assertEquals("۹۹۰,۰۰۰ \n۷۹۲,۰۰۰ ریال", pro.getText().toString());
        // Exactly one strikethrough span overlaps the first seven characters, which are the old
        // price's six digits and its comma.
        assertEquals(1, ((Spanned) pro.getText()).getSpans(0, 7, StrikethroughSpan.class).length);
        assertEquals("شما طرح فعالی ندارید.", status.getText().toString());

        View check = a.findViewById(R.id.chk_dscnt_ch), buy = a.findViewById(R.id.buy);
        EditText code = a.findViewById(R.id.et_discount);
        TextView detail = a.findViewById(R.id.dscnt_dtl);
        // Checking a code before a plan is picked is refused by a toast, and the buy button stays
        // hidden until a plan is tapped.
        check.performClick();
        assertEquals("ابتدا طرح خود را انتخاب نمایید.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, buy.getVisibility());
        a.findViewById(R.id.btn_pro).performClick();
        assertEquals(View.VISIBLE, buy.getVisibility());
        code.setText("NOPE");
        check.performClick();
        // shownToastCount counts every toast so far; the first was the no-plan warning, so 2 means
        // the reply for the bad code has been shown.
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 2, 30000);
        assertEquals("کد تخفیف معتبر نیست.", ShadowToast.getTextOfLatestToast());
        code.setText("PRO20");
        check.performClick();
        TestSupport.waitUntil(() -> detail.getVisibility() == View.VISIBLE, 30000);
        // The pattern checks shape only: a 14xx year, month 1 to 12, day 0 to 39 and a one- or
        // two-digit time, all in Persian digits.
        assertTrue(detail.getText().toString(), detail.getText().toString()
                .matches("کد تخفیف ۲۰٪منقضی در ۱۴[۰-۹]{2}/(۱[۰-۲]|[۱-۹])/[۱-۳]?[۰-۹] [۰-۹]{1,2}:[۰-۹]{1,2}"));
        TestSupport.screenshot(a, "upgrade_plans");

        // Buy opens the payment page by URL, its query carrying the stored number, the picked
        // plan's SKU, the package name and the accepted code.
        buy.performClick();
        assertEquals("https://support.payments.example/payment?m=09120000000&s=ProPlan&p=ir.privolor.logomaker&d=PRO20",
                shadowOf(a).getNextStartedActivity().getDataString());

        // back from the payment page: a plan stored here is replaced by what the server holds (nothing)
        c.pause();
        // A plan written while paused must be overwritten when onResume queries the server again,
        // so an empty list afterwards shows the refresh replaced local data.
        plan("ProPlan");
        c.resume();
        TestSupport.waitUntil(() -> new TinyDB(app).getListUserPlans().isEmpty(), 30000);
        assertEquals("شما طرح فعالی ندارید.", status.getText().toString());
    }

    @Test
    public void planChecksLockByFreeLimitsAndOpenByPlan() throws Exception {
        EditImageActivity ed = editor();
        // a fresh install: the text tool clears old font folders and asks for the fonts download
        panel(ed, 1).findViewById(R.id.add_text_cansel_tv).performClick();
        // The packs are written after the text tool's first use, so the folder clean-up described
        // above runs before these files exist.
        downloadPacks();
        String free = checks(ed, "free");
        // The refused actions of the free run show this bilingual no-access toast, and it is the
        // latest one.
        assertEquals("دسترسی ندارید!\ndon't have access!", ShadowToast.getTextOfLatestToast());
        // frame basic/paid, sticker 8/9, logo 5/6, emoji 99/100, Persian font 24/25, English font 29/30; undo, redo, save project
        assertEquals("oL oL oL oL oL oL RRR", free);
        plan("basePlan");
        // The base plan opens every item yet still refuses undo, redo and save project; only the
        // pro plan opens all three.
        assertEquals("oo oo oo oo oo oo RRR", checks(ed, "base"));
        plan("ProPlan");
        assertEquals("oo oo oo oo oo oo ooo", checks(ed, "pro"));
    }

    @Test
    public void lockedFrameUnlocksByAdUpToFiveADay() throws Exception {
        EditImageActivity ed = editor();
        ViewGroup canvas = ed.findViewById(R.id.photoEditorView);
        Dialog frames = panel(ed, 0);
        TabLayout tabs = frames.findViewById(R.id.tabs);
        RecyclerView rv = frames.findViewById(R.id.rvEmoji);
        // i/4 picks tab 0 for i 0 to 3 and tab 1 for i 4 and 5, and i%4 the item, so six different
        // locked frames are tapped.
        for (int i = 0; i < 6; i++) {
            tabs.getTabAt(i / 4).select();
            item(rv, i % 4).performClick();
            idle(100);
            // Tapping a locked frame opens the unlock offer; each is saved as a PNG.
            MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
            shot(offer, "unlock_offer" + i);
            // The sixth offer, after five unlocks, hides the watch-ad button, and its negative
            // button opens the plans screen.
            if (i == 5) {
                assertNotEquals(View.VISIBLE, offer.getActionButton(DialogAction.POSITIVE).getVisibility());
                offer.getActionButton(DialogAction.NEGATIVE).performClick();
                assertEquals(UPGRADE, next(ed));
                break;
            }
            // Accepting unlocks the frame, which the toast confirms.
            offer.getActionButton(DialogAction.POSITIVE).performClick();
            idle(100);
            assertEquals("قفل باز شد :)", ShadowToast.getTextOfLatestToast());
            // Only after the first unlock, tapping that frame again must add one child view to the
            // canvas, proving the unlock holds; the panel and its views are then fetched afresh
            // before the loop goes on.
            if (i == 0) {
                int layers = canvas.getChildCount();
                item(rv, 0).performClick();
                idle(300);
                assertEquals(layers + 1, canvas.getChildCount());
                frames = panel(ed, 0);
                tabs = frames.findViewById(R.id.tabs);
                rv = frames.findViewById(R.id.rvEmoji);
            }
        }
    }

    @Test
    public void logOutFromWebPageOrPlansClearsLogin() throws Exception {
        new TinyDB(app).login("tk1", "09120000000");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ArrayList<View> chat = new ArrayList<>();
        // The chat label on the about screen starts WebViewActivity, which carries the same bridge
        // name as the login page.
        about.getWindow().getDecorView().findViewsWithText(chat, about.getString(R.string.lbl_chat), View.FIND_VIEWS_WITH_TEXT);
        chat.get(0).performClick();
        Activity web = Robolectric.buildActivity(ir.privolor.logomaker.Activity.WebViewActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        WebView view = web.findViewById(R.id.webView);
        ((MyJavaScriptInterface) shadowOf(view).getJavascriptInterface("IN_APP_FUNC")).logOut();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The bridge's logOut asks first; after the positive button the stored token is empty and
        // the web screen finishes.
        idle(100);
        assertEquals("", new TinyDB(app).getString("twk23n"));
        assertTrue(web.isFinishing());

        // the plans screen's log out asks the same and clears the login and the web login's cookies
        new TinyDB(app).login("tk1", "09120000000");
        // A cookie for the web login's site is set so that its removal can be asserted.
        CookieManager.getInstance().setCookie("https://support.payments.example", "s=tk1");
        UpgradePlansActivity plans = Robolectric.buildActivity(UpgradePlansActivity.class).setup().get();
        ArrayList<View> out = new ArrayList<>();
        plans.getWindow().getDecorView().findViewsWithText(out, plans.getString(R.string.lbl_logout), View.FIND_VIEWS_WITH_TEXT);
        out.get(0).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);
        assertEquals("", new TinyDB(app).getString("twk23n"));
        // getCookie gives null once no cookie is left for the URL.
        assertNull(CookieManager.getInstance().getCookie("https://support.payments.example"));
        assertTrue(plans.isFinishing());
    }

    /** Lock of two items per panel (the last free one and the first paid one), then undo, redo, save project: R = refused (upgrade opened). */
    private String checks(EditImageActivity ed, String plan) throws Exception {
        StringBuilder s = new StringBuilder();
        Dialog p = panel(ed, 0);
        // Before any tab is picked the list shows the first free frame; selecting tab 0 shows the
        // first paid frame, so the two letters are free then paid.
        s.append(lock(p.findViewById(R.id.rvEmoji), 0));
        ((TabLayout) p.findViewById(R.id.tabs)).getTabAt(0).select();
        s.append(lock(p.findViewById(R.id.rvEmoji), 0)).append(' ');
        shot(p, plan + "_frames");
        p.cancel();
        // Each row is a tool and its last free position: stickers 8, logos 5, emoji 99; the next
        // position is the first paid one. No tab is selected for tool 4.
        for (int[] t : new int[][]{{2, 8}, {3, 5}, {4, 99}}) {
            p = panel(ed, t[0]);
            if (t[0] != 4) ((TabLayout) p.findViewById(R.id.tabs)).getTabAt(0).select();
            s.append(lock(p.findViewById(R.id.rvEmoji), t[1])).append(lock(p.findViewById(R.id.rvEmoji), t[1] + 1)).append(' ');
            shot(p, plan + "_panel" + t[0]);
            p.cancel();
        }
        // The font lists need a text layer, so a word is typed and done pressed; property item 5
        // then opens the Persian fonts (last free 24) and item 4 the English ones (last free 29).
        p = panel(ed, 1);
        ((EditText) p.findViewById(R.id.add_text_edit_text)).setText("موج");
        p.findViewById(R.id.add_text_done_tv).performClick();
        idle(300);
        for (int[] t : new int[][]{{5, 24}, {4, 29}}) {
            item(ed.findViewById(R.id.rc_properties), t[0]).performClick();
            s.append(lock(ed.findViewById(R.id.rv_fonts), t[1])).append(lock(ed.findViewById(R.id.rv_fonts), t[1] + 1)).append(' ');
            TestSupport.screenshot(ed, plan + "_fonts" + t[0]);
        }
        // Undo, redo and save are tapped in turn; for undo and redo, a started plans screen means
        // refused.
        for (int id : new int[]{R.id.imgUndo, R.id.imgRedo, R.id.imgSave}) {
            ed.findViewById(id).performClick();
            idle(300);
            if (id == R.id.imgSave) {
                // Save shows a dialog whose save-project button either starts the plans screen or,
                // when allowed, opens a dialog with a text input.
                ShadowDialog.getLatestDialog().findViewById(R.id.alrt_savePrgt).performClick();
                idle(300);
                // next pops the started intent, so no intent plus an input dialog counts as
                // allowed and anything else as R.
                if (next(ed) == null && ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText() != null) s.append('o');
                else s.append('R');
            } else s.append(UPGRADE.equals(next(ed)) ? 'R' : 'o');
        }
        return s.toString();
    }

    private EditImageActivity editor() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_new_design).performClick();
        EditImageActivity ed = Robolectric.buildActivity(EditImageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Idles 1.5 s of looper time for the editor's start-up work before any tool is tapped.
        idle(1500);
        return ed;
    }

    /** Taps a tool of the editor (0 frame, 1 text, 2 sticker, 3 logo, 4 emoji) and gives its panel. */
    private static Dialog panel(EditImageActivity ed, int tool) {
        // addLayer opens the tool list, and tapping a tool shows its panel as a DialogFragment.
        ed.findViewById(R.id.addLayer).performClick();
        item(ed.findViewById(R.id.rvConstraintTools), tool).performClick();
        idle(300);
        DialogFragment shown = null;
        // The last DialogFragment in the manager's list is taken as the panel just shown; with
        // none, shown stays null and getDialog throws NullPointerException.
        for (Fragment f : ed.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment) shown = (DialogFragment) f;
        return shown.getDialog();
    }

    private static View item(RecyclerView rv, int pos) {
        // A RecyclerView binds holders only near visible positions, so it scrolls first; an
        // unbound position would give a null holder.
        rv.scrollToPosition(pos);
        idle(100);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static char lock(RecyclerView rv, int pos) {
        // Any visibility other than VISIBLE, INVISIBLE or GONE alike, reads as open.
        return item(rv, pos).findViewById(R.id.ic_lock).getVisibility() == View.VISIBLE ? 'L' : 'o';
    }

    private static String next(Activity a) {
        // getNextStartedActivity removes what it returns, so each started screen is read once, and
        // null means nothing started since the last read.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private static void shot(Dialog d, String name) throws Exception {
        // Ten rounds of 50 ms looper time and 50 ms sleep give about half a second for Glide's
        // images.
        for (int i = 0; i < 10; i++, Thread.sleep(50)) idle(50); // images arrive from Glide's threads
        View v = d.getWindow().getDecorView();
        // Needs a laid-out window, since createBitmap rejects a zero width or height, and an
        // existing screens folder, which only TestSupport.screenshot creates.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("screens.dir", "target/screens"), name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idle(long ms) {
        // Moves the main looper's clock by ms and runs what falls due; work posted from other
        // threads later waits for the next call.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Stores a plan for the user, as if the server had sold it (test only). */
    private void plan(String sku) {
        // Only the SKU is set, the field the plan checks tell apart as basePlan or ProPlan; each
        // call stores a one-item list.
        obj_user_Plan p = new obj_user_Plan();
        p.plan = new obj_Plan();
        p.plan.p_sku = sku;
        ArrayList<obj_user_Plan> list = new ArrayList<>();
        list.add(p);
        new TinyDB(app).putListUserPlans(list);
    }

    /** Packs as a download leaves them: 10 stickers, 7 logos, 26 Persian and 31 English fonts, an emoji font. */
    private void downloadPacks() throws Exception {
        // One 16×16 solid PNG serves every sticker and logo, and one bundled Persian font serves
        // every font and the emoji font.
        String dl = new Setting(app).getDlFilesPath();
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] ttf;
        try (java.io.InputStream in = app.getAssets().open("fonts/Fa/BHoma.ttf")) {
            ttf = in.readAllBytes();
        }
        File font = write(dl + "fonts/emoji/emojione-android.ttf", ttf);
        // i runs 10 to 40, 31 values: stickers below 20 give 10, logos below 17 give 7, Persian
        // fonts below 36 give 26, English 31; each count is one more than the first paid position
        // checks reads (9, 6, 25, 30).
        for (int i = 10; i < 41; i++) {
            if (i < 20) write(dl + "stickers_v2/weather/color/" + i + ".lwavem", png.toByteArray());
            if (i < 17) write(dl + "logos_v2/animal/color_1/" + i + ".lwavem", png.toByteArray());
            // Fonts are hard links: write with null data only makes the folder, and createLink
            // gives the new name the emoji font's bytes.
            if (i < 36) Files.createLink(write(dl + "fonts/Fa/f" + i + ".ttf", null).toPath(), font.toPath());
            Files.createLink(write(dl + "fonts/Eng/e" + i + ".ttf", null).toPath(), font.toPath());
        }
    }

    /** Writes the file, or with no data only makes its folder. */
    private static File write(String path, byte[] data) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        if (data != null) Files.write(f.toPath(), data);
        return f;
    }
}

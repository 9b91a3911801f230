// Stand-in for the Tapsell Plus ad SDK: shows no real ad; it reports success, and a rewarded ad as watched, on the main looper.
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import ir.tapsell.plus.model.AdNetworks;
import ir.tapsell.plus.model.TapsellPlusAdModel;

public class TapsellPlus {
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void initialize(Context context, String appKey, TapsellPlusInitListener listener) {
        post(() -> listener.onInitializeSuccess(AdNetworks.TAPSELL));
    }

    /** Answers with a new response id for the zone. */
    public static void requestRewardedVideoAd(Activity activity, String zoneId, AdRequestCallback cb) {
        TapsellPlusAdModel model = new TapsellPlusAdModel(UUID.randomUUID().toString());
        post(() -> cb.response(model));
    }

    /** Reports the ad as watched to the end, then closed. */
    public static void showRewardedVideoAd(Activity activity, String responseId, AdShowListener listener) {
        TapsellPlusAdModel model = new TapsellPlusAdModel(responseId);
        post(() -> {
            listener.onRewarded(model);
            listener.onClosed(model);
        });
    }
}

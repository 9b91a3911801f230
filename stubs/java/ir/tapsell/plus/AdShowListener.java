// Stand-in for the Tapsell Plus ad SDK: what happens while a rewarded ad is shown.
package ir.tapsell.plus;

import ir.tapsell.plus.model.TapsellPlusAdModel;

public abstract class AdShowListener {
    public void onRewarded(TapsellPlusAdModel m) {
    }

    public void onClosed(TapsellPlusAdModel m) {
    }

    public void onError(String message) {
    }
}

// Stand-in for myTarget's RewardedAd: never loaded; a load reports "no ad" to the listener.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class RewardedAd {
    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(String reason, RewardedAd ad);

        void onDisplay(RewardedAd ad);

        void onDismiss(RewardedAd ad);

        void onReward(Reward reward, RewardedAd ad);
    }

    public RewardedAdListener listener;

    public RewardedAd(int slotId, Context context) {
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    /**
     * Never requests an ad and ignores the slot id, unlike myTarget, which loads one; the listener
     * always gets onNoAd on the main thread.
     */
    public void load() {
        final RewardedAdListener adListener = listener;
        if (adListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> adListener.onNoAd("No ad", this));
        }
    }

    public void show() {
    }
}

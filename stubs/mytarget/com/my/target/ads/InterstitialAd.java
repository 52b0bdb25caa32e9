// Stand-in for myTarget's InterstitialAd: never loaded; a load reports "no ad" to the listener.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);
    }

    public InterstitialAdListener listener;

    public InterstitialAd(int slotId, Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Never requests an ad and ignores the slot id, unlike myTarget, which loads one; the listener
     * always gets onNoAd on the main thread.
     */
    public void load() {
        final InterstitialAdListener adListener = listener;
        if (adListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> adListener.onNoAd("No ad", this));
        }
    }

    public void show() {
    }
}

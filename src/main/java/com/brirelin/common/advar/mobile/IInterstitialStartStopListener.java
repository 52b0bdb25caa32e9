/*
 * Callbacks marking the start and stop of an interstitial, each tagged with its ad type.
 */
package com.brirelin.common.advar.mobile;

import com.brirelin.common.Constants;

public interface IInterstitialStartStopListener {
    void interstitialStarted(Constants.AD_TYPE adType);

    void interstitialStopped(Constants.AD_TYPE adType);
}

/*
 * Declares an ad manager set up through asInterstitialManager or asRewardedVideoManager, each
 * taking a placement, an IAdVarStatLogger and a start/stop listener; isAsInterstitialManager and
 * isAsRewardedManager report which. As an IAdVarListener and IAdTypeInitChecker it also receives
 * ad-variant updates and answers per-type init checks, next to lifecycle hooks from onPause to
 * onDestroy, preloading, readiness queries and show calls.
 */
package com.brirelin.common.advar.mobile;

import com.brirelin.common.Constants;

public interface IInterstitialManager extends IAdVarListener, IAdTypeInitChecker {

    void asRewardedVideoManager(Constants.AD_WHERE adWhere, IRewardedVideoRewardListener iRewardedVideoRewardListener, IAdVarStatLogger statLogger, IRewardedVideoStartStopListener iRewardedVideoStartStopListener);

    /**
     * rewardIndex has the same name and type as the value
     * IRewardedVideoRewardListener.handleRewardedVideoReward receives.
     */
    void callRewardedVideo(int rewardIndex);

    boolean hasSomethingToShowRewarded();

    void asInterstitialManager(Constants.AD_WHERE adWhere, IAdVarStatLogger statLogger, IInterstitialStartStopListener iInterstitialStartStopListener);

    void stopShowAdInGameplay();

    void tryToPreload();

    void init();

    boolean isAsRewardedManager();

    boolean isAsInterstitialManager();

    boolean isInitedRewarded(Constants.AD_TYPE adType);

    boolean isInited();

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    void onDestroy();

    boolean onBackPressedOnUiThread();

    boolean isReadyToShowRewarded();

    Constants.AD_TYPE getLastInterstitialAdType();

    boolean isInited(Constants.AD_TYPE adType);

    void callInterstitial();

    boolean isReadyToShow();

    boolean hasSomethingToShow();
}

/*
 * Adds ad handling and the finish-of-level flow to the base game activity. onCreate builds a
 * win-screen banner manager and an interstitial manager. It sets up rewarded video only when
 * interstitials are enabled, then initializes the manager and registers both managers as listeners
 * on the application's ad manager. The lifecycle callbacks forward start, resume, pause and stop
 * to the interstitial manager, and onDestroy unregisters and releases both managers. When
 * onLevelStart finds the current level finished or skipped, it reports a privacy event, runs the
 * subclass's onLevelFinished, schedules the win screen and requests an interstitial.
 */
package com.brirelin.template;

import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.brirelin.common.Constants;
import com.brirelin.common.advar.mobile.IAdVarStatLogger;
import com.brirelin.common.advar.mobile.IInterstitialManager;
import com.brirelin.common.rest.RestProvider;

import ads.manager.AdVarStatLogger;
import ads.manager.BannerManager;

import game.GameLevel;
import game.ShowWinRunnable;

public abstract class ASimpleGameActivity<T extends GameLevel> extends ABaseGameActivity<T> {

  //ads
  public IInterstitialManager interstitialManager;
  public IAdVarStatLogger statLogger;
  public BannerManager winBannerManager;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // lets the main activity ask for the notification permission when it resumes
    getGameApp().notificationPermissionPending = true;
    //ads
    winBannerManager = new BannerManager(this, (LinearLayout) findViewById(R.id.admob_win_ll),
        Constants.AD_WHERE.GAME_WIN_SCREEN_BANNER, getGameApp().adManager);
    interstitialManager = getGameApp().createInterstitialManager(this);
    // The interstitial role is set up on every run, but the rewarded-video role is added only when
    // interstitials are enabled. Any exception there is caught, so init below still runs.
    interstitialManager.asInterstitialManager(Constants.AD_WHERE.GAME_WIN_SCREEN_INTERSTITIAL, getGameApp().adVarStatLogger, null);
    if (getGameApp().isInterstitialEnabled()) {
      try {
        // statLogger stays null when interstitials are disabled or this construction throws. The
        // cast on the next line relies on it being an AdVarStatLogger.
        statLogger = new AdVarStatLogger(getGameApp().getPackageId(), RestProvider.getInstance(), getGameApp(), getGameApp(), true);
        interstitialManager.asRewardedVideoManager(Constants.AD_WHERE.GAME_DEFAULT_REWARDED_VIDEO, this, (AdVarStatLogger) statLogger, this);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    try {
      interstitialManager.init();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // These two registrations are undone in onDestroy, so the application's ad manager keeps no
    // listener from a destroyed activity.
    getGameApp().adManager.addAdVarListener(winBannerManager);
    getGameApp().adManager.addAdVarListener(interstitialManager);
  }

  //ads
  @Override
  public boolean hasNextLevel() {
    try {
      winBannerManager.unloadAdIfActive();
      interstitialManager.stopShowAdInGameplay();
      interstitialManager.tryToPreload();
    } catch (Exception ex) {
      Log.e("varrav_tmplt_old", "ASimpleGameActivity: cannot unmanageWinScreenBanner in continueClicked e:" + ex, ex);
    }
    // Ad cleanup always runs first. A replayed level then reports no next level.
    return !getGameApp().isReplayingLevel();
  }

  @Override
  public void onDestroy() {
    winBannerManager.onDestroy();
    interstitialManager.onDestroy();
    getGameApp().adManager.removeAdVarListener(winBannerManager);
    getGameApp().adManager.removeAdVarListener(interstitialManager);
    // The fields are cleared only after both managers are unregistered and destroyed.
    winBannerManager = null;
    interstitialManager = null;
    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    interstitialManager.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    interstitialManager.onResume();
    getGameApp().processRewards();
  }

  @Override
  public void onPause() {
    super.onPause();
    interstitialManager.onPause();
  }

  @Override
  public void onStop() {
    // The interstitial manager stops before the base class, which is the reverse of the order used
    // in onStart.
    interstitialManager.onStop();
    super.onStop();
  }

  @Override
  public void onLevelLoaded() {
  }

  @Override
  public void onLevelStart() {
    // Only a finished or skipped level triggers the win flow. On any other call this method does
    // nothing.
    if (currentLevel.isFinishedOrSkipped()) {
      try {
        // Privacy reporting is wrapped so that a failure there never blocks the win flow below.
        if (getGameApp().isPromoEnabled()) {
          if (currentLevel.isFinished()) {
            getGameApp().adManager.privacyEvent(Constants.PrivacyEvent.LEVEL_FINISHED, getGameApp().getPolicyVersion());
          } else {
            getGameApp().adManager.privacyEvent(Constants.PrivacyEvent.LEVEL_SKIPED, getGameApp().getPolicyVersion());
          }
        }
      } catch (Exception ex) {/**/}
      onLevelFinished();
      // A replayed level still shows the win screen but skips onGameReady.
      if (!getGameApp().isReplayingLevel()) {
        onGameReady();
      }
      ShowWinRunnable winAction = new ShowWinRunnable(this);
      // A round length of 0 shows the win screen at once. Any other value is passed to postDelayed
      // as a delay in milliseconds.
      if (getRoundLength() == 0) {
        winAction.run();
      } else {
        handler.postDelayed(winAction, getRoundLength());
      }
      // The interstitial is requested right away, without waiting for the delayed win screen.
      interstitialManager.callInterstitial();
    }
  }


  @Override
  public void onBackPressed() {
    // When the interstitial manager handles the back press, the subclass's onBackAction is
    // skipped.
    if (interstitialManager.onBackPressedOnUiThread()) {
      return;
    }
    onBackAction();
  }

  public abstract void onBackAction();

  public abstract void onLevelFinished();

  @Override
  public IInterstitialManager getInterstitialManager() {
    // Returns null unless the manager exists and was set up as a rewarded manager, so it is null
    // when interstitials are disabled or after onDestroy.
    return interstitialManager != null && interstitialManager.isAsRewardedManager()
        ? interstitialManager : null;
  }

  @Override
  public ASimpleApplication getGameApp() {
    return (ASimpleApplication) getApplication();
  }

  public abstract float getWinDelay();

}

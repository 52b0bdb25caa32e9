/*
 * Abstract application base that keeps game progress (coins, current round and various flags) in
 * SharedPreferences and sends logging to android.util.Log. Subclasses supply configuration through
 * the abstract getters, such as the preferences name, default coins, store SKUs and coin source.
 * onCreate must finish before any preference accessor runs, because prefs stays null until then.
 * onCreate also publishes the static instance and registers this object as the LogManager logger.
 * Coin changes go through addCoins, which checks the balance, commits the new value, notifies the
 * single coinsListener and adds spending to a running total.
 */
package com.bravaren.template;

import analytics.Analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import offers.Purchasable;

import com.flurry.android.FlurryAgent;
import com.bravaren.template.buycoins.BuyCoinsActivity;
import com.brirelin.common.IContextProvider;
import com.brirelin.common.log.ILogger;
import com.brirelin.common.log.LogManager;
import com.brirelin.common.permission.ISystemPermissionManager;
import com.brirelin.common.permission.SystemPermissionManagerAndroidImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class TemplateApplication extends MultiDexApplication implements ILogger {
  
  /**
   * Assigned in onCreate, so it is null before the application has been created.
   */
  public static TemplateApplication instance;
  
  public interface CoinsListener {
    void onCoinsChanged(int coins);
  }
  
  public SharedPreferences prefs;
  public IContextProvider contextProvider;
  public ISystemPermissionManager permissionManager;
  
  public List<Purchasable> offers = new ArrayList<Purchasable>();
  /**
   * When true, getAvailableOffers returns an empty list whatever offers holds.
   */
  public volatile boolean offersDisabled;
  public volatile boolean initialized;
  /**
   * Created at field initialisation, so it binds to the looper of the thread that constructs the
   * application.
   */
  public Handler handler = new Handler();
  
  public CoinsListener coinsListener;

  /**
   * Returns the characters in reverse order, for example "abc" becomes "cba"; a null argument
   * throws from the StringBuilder constructor.
   */
  public static String reverseString(String s) {
    return new StringBuilder(s).reverse().toString();
  }
  
  public abstract String getPreferencesName();
  
  public abstract int getDefaultCoins();

  public abstract String getFlurryApiKey();

  public abstract Map<String, Set<String>> getLocaleAliases();

  public abstract String getGameTitle();

  public abstract boolean isTutorialEnabled();
  public abstract boolean isFreeCoinsEnabled();
  public abstract int getRewardLimit();
  public abstract int getOffersLimit();
  public abstract float getCoinMultiplier();
  public abstract boolean hasInAppBilling();
  public abstract String getBillingPublicKey();

  public abstract String getSku400();

  public abstract String getSku900();

  public abstract String getSku2500();

  public abstract String getSku7000();

  public abstract String getSku25000();

  public abstract Class getMainActivityClass();
  public abstract CoinSource getCoinSource();
  public abstract int getGamesCountThreshold();
  public abstract int getMinCoinsPerLevel();

  public abstract void onActivityStart();

  public ISystemPermissionManager getPermissionManager() { return permissionManager; }

  /**
   * This is a read followed by a separate commit, not an atomic increment.
   */
  public void advanceRound() { 
    setCurrentRound(getCurrentRound() + 1);
  }
  
  /**
   * The key is built per round, so round 3 reads "round_completed3"; these flags are not cleared
   * by resetRound.
   */
  public boolean isRoundCompleted() {
    return prefs.getBoolean("round_completed" + getCurrentRound(), false);
  }
  
  public boolean isHowToShown() {
    return prefs.getBoolean("howto_showed", false);
  }
  
  public void resetRound() {
    setCurrentRound(0);
  }
  
  public void setAdsFreeStatus(int val) {
    prefs.edit().putInt("ads_free_status", val).commit();
  }
  
  public void setIntPreference(String key, int val) {
    prefs.edit().putInt(key, val).commit();
  }
  
  public void setCurrentRound(int val) {
    prefs.edit().putInt("current_round", val).commit();
  }
  
  public void setRoundCompleted() {
    prefs.edit().putBoolean("round_completed" + getCurrentRound(), true).commit();
  }
  
  public void setRateAwardPending(boolean val) {
    prefs.edit().putBoolean("do_rate_award", val).commit();
  }
  
  public void setGameplaysCount(int val) {
    prefs.edit().putInt("gameplays_count", val).commit();
  }
  
  public void setHowToShown() {
    prefs.edit().putBoolean("howto_showed", true).commit();
  }

  public abstract int getHintPrice();

  public abstract int getCoinsPerLevel();
  
  /**
   * The apps-list coin source always opens the offers dialog; otherwise in-app billing opens
   * BuyCoinsActivity, and without billing the offers dialog is the fallback.
   */
  public void openCoinsStore(Activity activity) {
    if (getCoinSource() == CoinSource.COINS_FOR_APPS_LIST) {
      showOffersDialog(activity, false);
    } else if (hasInAppBilling()) { 
      Intent it = new Intent(activity, BuyCoinsActivity.class);
      activity.startActivity(it);
    } else { 
      showOffersDialog(activity, false);
    }
  }
  
  /**
   * A zero delta is always allowed; otherwise the balance must not go negative, so coins 10 with
   * delta -15 gives -5 and is refused.
   */
  public boolean canChangeCoins(int delta) {
    if (delta == 0) return true; 
    return getCoins() + delta >= 0;
  }
  
  
  public abstract void showOffersDialog(Activity activity, boolean isForceShow);
  
  public boolean isAdsFreeStatusBelow(int val) {
    return prefs.getInt("ads_free_status", getDefaultAdsFreeStatus()) < val;
  }
  
  /**
   * The listener is called only after the new balance is committed. For a spend of -30 with
   * total_spent at 50, the stored total becomes 80 and is read back for the analytics value.
   */
  public boolean addCoins(int delta) {
    if (!canChangeCoins(delta)) return false;
    
    int newCoins = getCoins() + delta;
    prefs.edit().putInt("coins_count", newCoins).commit();
    if (coinsListener != null) coinsListener.onCoinsChanged(newCoins);
    
    if (delta < 0) { 
      delta = Math.abs(delta);
      int totalSpent = prefs.getInt("total_spent", 0);
      prefs.edit().putInt("total_spent", totalSpent + delta).commit();
      Analytics.logEvent("Total Spent", "Coins", String.valueOf(prefs.getInt("total_spent", 0)));
    }
    
    return true;
  }
  
  /**
   * Until coins_count is first written, the subclass default is reported as the balance.
   */
  public int getCoins() {
    return prefs.getInt("coins_count", getDefaultCoins());
  }
  
  public abstract int getDefaultAdsFreeStatus();

  public int getCurrentRound() {
    return prefs.getInt("current_round", 0);
  }

  /**
   * The overloads without a tag use getTag() and forward to the tagged versions.
   */
  @Override
  public void log(String str) { log(getTag(), str); }

  @Override
  public void logD(String str) { logD(getTag(), str); }

  @Override
  public void logE(String str) { logE(getTag(), str); }

  @Override
  public void log(String tag, String str) {
    // Any exception thrown by Log is swallowed, so a logging call never fails its caller.
    try {
      Log.i(tag, str);  
    } catch (Exception e) {
    }
  }

  @Override
  public void logD(String tag, String str) {
    try {
      Log.d(tag, str);  
    } catch (Exception e) {
    }
    
  }

  @Override
  public void logE(String str, Throwable e) { logE(getTag(), str, e); }

  @Override
  public void logE(String tag, String str) {
    try {
      Log.e(tag, str);  
    } catch (Exception e) {
    }   
    
  }

  @Override
  public void logE(String tag, String str, Throwable e) {
    try {
      Log.e(tag, str, e);  
    } catch (Exception e2) {
    }
  }

  @Override
  public void setTag(String tag) {
  }

  @Override
  public void onCreate() {
    // The order matters: the logger and instance are set first, and permissionManager is built
    // last because it needs both contextProvider and prefs.
    super.onCreate();
    
    LogManager.getInst().setLogger(this);
    
    instance = this;
    
    contextProvider = new IContextProvider() {
      @Override
      public Context getContext() { return TemplateApplication.this; }
    };

    // If Flurry setup fails, the stack trace is printed and startup continues without it.
    try {
      new FlurryAgent.Builder()
        .build(contextProvider.getContext(), getFlurryApiKey());
    } catch (Exception e) {
      e.printStackTrace();
    }

    prefs = getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
    
    permissionManager = new SystemPermissionManagerAndroidImpl(contextProvider, null, prefs);
  }
  
  public String getGameLocale() { 
    return prefs.getString("game_locale", null);
  }
  
  public int getGameplaysCount() {
    return prefs.getInt("gameplays_count", 0);
  }
  
  /**
   * -1 is the value callers use to mean "not set".
   */
  public int getUnsetValue() { return -1; }
  
  /**
   * Each call returns a new list holding the offers that are not completed, so callers can change
   * it without touching offers.
   */
  public List<Purchasable> getAvailableOffers() {
    List<Purchasable> result = new ArrayList<Purchasable>();
    if (offersDisabled) return result;
    
    Iterator<Purchasable> iter = offers.iterator();
    while (iter.hasNext()) {
      Purchasable offer = iter.next();
      if (!offer.isCompleted()) {
        result.add(offer);
      }
    }
    return result;
  }

  /**
   * The base class always reports false; subclasses may override this.
   */
  public boolean isReplayingLevel() { return false; }

  public abstract int getRateThreshold();
}

/*
 * Tracks app installs that earn coins. A package waits in RewardData until it appears among the
 * installed apps. It then moves to the rewarded set, the user is credited and notified, and
 * statistics are sent. State lives in memory and as JSON in private preferences. Each change is
 * saved with a synchronous commit and undone in memory if the save fails, so the two copies stay
 * in step. waitForReward starts a wait and applyPendingRewards settles waits.
 */
package ads.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirelin.coins.CoinsProvider;
import com.brirelin.coins.RewardData;
import com.brirelin.common.advar.mobile.IAdManagerHelper;
import com.brirelin.common.advar.mobile.IAdStatisticHelper;
import com.brirelin.common.advar.mobile.IStatPromoLogger;
import com.brirelin.template.ASimpleApplication;
import com.brirelin.template.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rewards.IRewardManager;

public class RewardManager implements IRewardManager {
  public CoinsProvider host;
  public RewardData rewardData;
  public Gson gson;
  public SharedPreferences prefs;
  public IAdManagerHelper adManagerHelper ;
  public IAdStatisticHelper statisticHelper ;
  public IStatPromoLogger promoLogger;

  public RewardManager(
      Context context,
      CoinsProvider host,
      IAdManagerHelper adManagerHelper,
      IAdStatisticHelper statisticHelper,
      IStatPromoLogger promoLogger) {
    this.host = host;
    this.adManagerHelper = adManagerHelper;
    this.statisticHelper = statisticHelper;
    this.promoLogger = promoLogger;
    gson = new Gson();
    prefs = context.getSharedPreferences("advar_reward_prefs", Context.MODE_PRIVATE);
    rewardData = new RewardData();

    // load becomes false only when reading or parsing throws, and then rewardData stays the empty
    // RewardData made above. A missing key counts as a normal empty start.
    boolean load = false;
    try {
      String json = prefs.getString("reward_data_key", null);
      if(json != null) {
        rewardData = gson.fromJson(json, RewardData.class);
      }
      load = true;
    } catch (Exception e) {
      Log.e("", "RewardManager cannot save e:" + e);
    }
    if(!load) {
      Log.e("acme_advar_old", "RewardManager !load()");
    }
  }

  @Override  // rewards.IRewardManager
  public boolean isRewardable(String pkg) {
    // Only the rewarded map is checked, so a package that is still waiting counts as rewardable.
    return !rewardData.getRewarded().containsKey(pkg);
  }

  @Override  // rewards.IRewardManager
  public void applyPendingRewards() {
    HashMap<String, RewardData.RewardInfo> newApplied = null;
    Set<String> installedPkgIds = null;
    // The loop runs over a copy because moveToRewarded changes the waiting map during iteration.
    HashSet<Map.Entry<String, RewardData.RewardInfo>> waitingPairs = new HashSet<>(rewardData.getWaiting().entrySet());
    for (Map.Entry<String, RewardData.RewardInfo> entry : waitingPairs) {
      // The installed apps are fetched once, and only if at least one entry is waiting.
      if (installedPkgIds == null) {
        installedPkgIds = adManagerHelper.getInstalledApps();
      }
      String pkg = entry.getKey();
      if (installedPkgIds.contains(pkg)) {
        if (newApplied == null) {
          newApplied = new HashMap<>();
        }
        RewardData.RewardInfo data = entry.getValue();
        if (data.gameName == null) {
          data.gameName = adManagerHelper.getAppName(pkg);
        }
        newApplied.put(pkg, data);
        rewardData.moveToRewarded(pkg);
      }
    }
    // The side effects below run only if at least one package was applied and the save committed.
    // Otherwise the else branch undoes the moves.
    if (newApplied != null && !newApplied.isEmpty() && saveRewardData()) {
      // host is cast to both ASimpleApplication and Context, so it must be both.
      if (host != null) {
        String title =
          ((ASimpleApplication)host).getString(R.string.received_the_award) + " ";
        String msg =
          " " + ((ASimpleApplication)host).getString(R.string.received_coins)
                    + "\n\n"
                    + ((ASimpleApplication)host).getString(R.string.installed)
                    + " ";
        // Example: applied rewards priced 10 and 5 give a sum of 15 and a toast like "<award> 15
        // <coins>\n\n<installed> \nGameA\nGameB".
        int sum = 0;
        for (Map.Entry<String, RewardData.RewardInfo> appliedEntry : newApplied.entrySet()) {
          RewardData.RewardInfo appliedReward = appliedEntry.getValue();
          msg = msg + "\n" + appliedReward.gameName;
          sum += appliedReward.price;
        }
        // A total of zero skips the crediting and the toast, though the statistics below still
        // run.
        if (sum > 0) {
          ((ASimpleApplication)host).addCoins(sum);
          Context context = (Context)host;
          Toast.makeText(context, title + sum + msg, Toast.LENGTH_LONG).show();
        }
      }
      if (statisticHelper != null) {
        for (Map.Entry<String, RewardData.RewardInfo> appliedEntry : newApplied.entrySet()) {
          RewardData.RewardInfo appliedReward = appliedEntry.getValue();
          // Each entry has its own try, so one failing event does not stop the rest.
          try {
            String pkg = appliedEntry.getKey();
            statisticHelper.statisticEvent(
              "Promo Installed AdVar",
              new String[] {"Where", "Id"},
              new String[] {appliedReward.advertType, pkg});
            statisticHelper.statisticEvent("Promo Installed AdVar W", appliedReward.advertType, pkg);
          } catch (Exception e) {
            Log.e("acme_advar_old", "cannot statisticEvent while applyReward e:" + e);
          }
        }
      }

      if (promoLogger != null) {
        for (Map.Entry<String, RewardData.RewardInfo> appliedEntry : newApplied.entrySet()) {
          RewardData.RewardInfo appliedReward = appliedEntry.getValue();
          try {
            promoLogger.statPromo(adManagerHelper.getPackageId(), appliedEntry.getKey(), appliedReward.advertType);
          } catch (Exception e) {
            Log.e("acme_advar_old", "cannot statPromo while applyReward e:" + e);
          }
        }
      }
    } else if (newApplied != null) {
      // Rollback: the applied packages leave rewarded and return to waiting with their reward
      // info, including any gameName filled in above.
      rewardData.getRewarded().keySet().removeAll(newApplied.keySet());
      rewardData.getWaiting().putAll(newApplied);
    }
  }

  /**
   * Serializes the whole RewardData with Gson and commits it synchronously. It returns false on a
   * failed commit or any exception, and callers use that result to roll back.
   */
  public boolean saveRewardData() {
    try {
      String json = gson.toJson(rewardData);
      return prefs.edit().putString("reward_data_key", json).commit();
    } catch (Exception e) {
      Log.e("acme_advar_old", "RewardManager cannot save e:" + e);
      return false;
    }
  }

  /**
   * Returns true only when the package was rewardable and the wait was saved. If the save fails,
   * the in-memory wait is reverted.
   */
  public boolean waitForReward(String str, int price, String gameName, String advertType) {
    if (!isRewardable(str)) {
      return false;
    }
    rewardData.waitForReward(str, price, gameName, advertType);
    if (saveRewardData()) {
      if (promoLogger != null) {
        try {
          promoLogger.statWaitPromo(adManagerHelper.getPackageId(), str, advertType);
        } catch (Exception e) {
          Log.e("acme_advar_old", "cannot statWaitPromo while waitForReward e:" + e);
        }
      }
      return true;
    } else {
      rewardData.revertWait(str);
      return false;
    }
  }
}

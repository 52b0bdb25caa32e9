/*
 * Fetches the device advertising ID in the background, stores its SHA-1 hash on the shared
 * AdVarManager, and can optionally send a one-time new-install report with that hash to the
 * statistics server. The ID lookup runs first so that the report can include the result. The
 * report is guarded by a flag stored in preferences.
 */
package ads.manager;

import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.brirelin.common.network.NetworkUtil;
import com.brirelin.common.rest.RestProvider;
import com.brirelin.common.rest.RestUtils;
import com.brirelin.common.utils.CommonUtils;
import com.brirelin.common.utils.ZipUtil;

public class AdvertisingIdTask implements Runnable {
  public final AdVarManager manager;
  public final boolean statNewInstall;

  public AdvertisingIdTask(AdVarManager manager, boolean statNewInstall) {
    this.manager = manager;
    this.statNewInstall = statNewInstall;
  }

  @Override  // java.lang.Runnable
  public void run() {
    try {
      // The count goes up before the lookup, so failed attempts are counted too.
      manager.retryCount++;
      // Any failure is swallowed, so manager.advertiseId keeps its previous value.
      AdvertisingIdClient.Info adInfo =
          AdvertisingIdClient.getAdvertisingIdInfo(manager.context);
      if (adInfo != null) {
        manager.advertiseId = CommonUtils.SHA1(adInfo.getId());
      }
    } catch (Exception ignored) {
    }
    if (statNewInstall) {
      try {
        // the new install is reported only once, guarded by a stored flag
        boolean wasNewInstallStated = manager.prefs.getBoolean("k_n_i", false);
        // Three conditions must hold before sending: the flag is unset, the network is on, and the
        // flag was committed synchronously. Without network the flag stays false, so a later run
        // can still report. Once the flag is committed, the report is not attempted again.
        if (!wasNewInstallStated && NetworkUtil.isNetworkOn(manager.context) && manager.prefs.edit().putBoolean("k_n_i", true).commit()) {
          String cmd =
              "new/"
                  + ZipUtil.encryptIdIntoBase64(
                      "App version", manager.adManagerHelper.getPackageId())
                  + "?adid="
                  + manager.getAdvertiseId();

          // adRequestCount++ passes the current count and then advances the shared static counter.
          RestProvider.getInstance().callRestRequest(RestUtils.getRestCmd(cmd, manager.adManagerHelper.getStatisticServerInfo(), manager.getRequestDebugInfo(AdVarManager.adRequestCount++)), null);
        }
      } catch (Exception e) {
        Log.e("acme_advar_old", "tryToStatNewInstall e:" + e, e);
      }
    }
  }
}

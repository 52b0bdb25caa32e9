/*
 * Handles the reply to the version check. A null reply marks the current server unavailable. If
 * another server is left, it resends the hello request to that server; if none remains, it clears
 * the unavailable marks. A numeric reply triggers a full config request only when it is newer than
 * the stored server data. A reply that does not parse is logged and ignored.
 */
package ads.manager;

import android.util.Log;

import com.brirelin.common.ads.storage.v2.AdVarData;
import com.brirelin.common.rest.RestCallback;

public class AdVersionCheckCallback implements RestCallback {
  public final AdVarManager manager;

  public AdVersionCheckCallback(AdVarManager manager) {
    this.manager = manager;
  }

  @Override  // com.brirelin.common.rest.RestCallback
  public String inExecute() {
    return null;
  }

  @Override  // com.brirelin.common.rest.RestCallback
  public void preExecute() {
  }

  @Override  // com.brirelin.common.rest.RestCallback
  public void cancelExecute() {
  }

  @Override  // com.brirelin.common.rest.RestCallback
  public void postExecute(String str) {
    if (str == null) {
      manager.serverChooser.markCurrentServerAsUnavailable();
      if (!manager.serverChooser.choseNextServer()) {
        manager.serverChooser.clearUnavailableServers(true);
        return;
      } else {
        manager.sendHelloRequest();
        return;
      }
    }
    try {
      Integer adVersion;
      try {
        adVersion = Integer.parseInt(str);
      } catch (Exception e) {
        Log.e("acme_advar_old", "while parseAdVersion e:" + e, e);
        adVersion = null;
      }
      if (adVersion == null) {
        Log.e("acme_advar_old", "AdManager checkVersion adVersion == null response:" + str);
        return;
      }
      AdVarData data = manager.serverAdVarData;
      // Example: stored version 5 with a reply of "5" or "4" stops here. A reply of "6", or no
      // stored data yet, goes on to request the config.
      if (data != null && data.getVersion() >= adVersion) {
        return;
      }
      AdVarManager.requestConfig(manager);
    } catch (Exception e) {
      Log.e("acme_advar_old", "AdManager checkVersion postExecute e:" + e + " response:" + str);
    }
  }
}

/*
 * Handles the reply to the ad-variable config request. It optionally Base64-decodes and unzips the
 * payload, parses the JSON into AdVarData with the manager's Gson and resolves aliases. It then
 * runs the defaults step against the manager's initial data and hands both the raw text and the
 * parsed object back to the manager. The other three lifecycle hooks do nothing.
 */
package ads.manager;

import android.util.Log;

import org.apache.commons.codec.binary.StringUtils;

import com.brirelin.common.ads.storage.v2.AdVarData;
import com.brirelin.common.advar.mobile.AAdManager;
import com.brirelin.common.log.LogManager;
import com.brirelin.common.rest.RestCallback;
import com.brirelin.common.utils.ZipUtil;

import org.apache.commons.codec.binary.Base64;

import java.io.IOException;

public class AdVarDataCallback implements RestCallback {
  public final AdVarManager manager;

  public AdVarDataCallback(AdVarManager manager) {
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
  public void postExecute(String response) {
    AdVarData adVarData;
    // A null reply or the literal text "null" means there is nothing to apply, so the method
    // returns before touching the manager.
    if (response == null || "null".equalsIgnoreCase(response)) {
      return;
    }
    if (manager.zipBase64Config) {
      try {
        // Decodes the UTF-8 bytes from Base64, unzips them and builds the string using
        // manager.configTag as the charset name.
        response =
          new String(
            ZipUtil.unzipByteArray(Base64.decodeBase64(StringUtils.getBytesUtf8(response))),
            manager.configTag);
      } catch (IOException e) {
        // If decompression fails, response keeps the text as received, and the JSON parse below is
        // still attempted on it.
        Log.e(
          "acme_advar_old",
          "AAdManager: cannot useZipBase64 requestAdVarData e:" + e,
          e);
      }
    }
    try {
      // When the static fake data is set, it replaces the server reply entirely, and the loud log
      // lines make that visible.
      if (AAdManager.___FAKE_AD_DATA != null) {
        LogManager.getInst().logE("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        LogManager.getInst().logE("!!!!!!!!!!!!!!!!!!!!!receive as ___FAKE_AD_DATA!!!!!!!!!!!!!!!!!!!!!!!!!");
        LogManager.getInst().logE("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        response = AAdManager.___FAKE_AD_DATA;
      }
      adVarData = manager.gson.fromJson(response, AdVarData.class);
      adVarData.resolveAliases();
      Log.e("acme_advar_old", "AAdManager: setLostValuesInAdVarDataWithDefaults from server");
      // Runs before setServerAdVarData, so the object handed to the manager has already passed
      // through the defaults step with initialAdVarData.
      manager.setLostValuesWithDefaults(adVarData, manager.initialAdVarData);
      manager.setServerAdVarData(response, adVarData);
    } catch (Exception e2) {
      Log.e(
        "acme_advar_old",
        "requestAdVarData postExecute e:" + e2 + " response:" + response,
        e2);
    }
  }
}

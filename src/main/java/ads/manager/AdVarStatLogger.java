/*
 * Tracks which ad vendor is being attempted and reports statistics when an ad closes. attempt()
 * and closed() share currentType. attempt() records the vendor, first closing any still-open
 * attempt as a SITE close with reason "wnc". closed() sends attempt, fail and close events through
 * the statistic helper, sends a closeAd request to the stat server when the network is up, and
 * always clears currentType at the end. Rewarded mode adds an "_r" suffix to event names and
 * vendor ids.
 */
package ads.manager;

import android.util.Log;

import com.brirelin.common.Constants;
import com.brirelin.common.Constants.AD_TYPE;
import com.brirelin.common.advar.mobile.IAdStatisticHelper;
import com.brirelin.common.advar.mobile.IAdVarStatLogger;
import com.brirelin.common.advar.mobile.IAdVarStatLoggerHelper;
import com.brirelin.common.rest.RestProvider;
import com.brirelin.common.rest.RestUtils;
import com.brirelin.common.utils.ZipUtil;

public class AdVarStatLogger implements IAdVarStatLogger{
  public String appId ;
  public boolean rewardedMode ;
  public RestProvider restProvider ;
  /**
   * Vendor of the attempt in progress; it is null between a closed() and the next attempt().
   */
  public AD_TYPE currentType ;
  public IAdVarStatLoggerHelper loggerHelper ;
  public IAdStatisticHelper statisticHelper ;
  /**
   * Built once in the constructor, for example "AdVarStat_site_r" in rewarded mode and
   * "AdVarStat_site" otherwise.
   */
  public String eventPrefix ;

  public AdVarStatLogger(String appId, RestProvider restProvider, IAdVarStatLoggerHelper loggerHelper, IAdStatisticHelper statisticHelper, boolean rewardedMode) {
    this.appId = appId;
    this.restProvider = restProvider;
    this.loggerHelper = loggerHelper;
    this.statisticHelper = statisticHelper;
    this.rewardedMode = rewardedMode;
    this.eventPrefix = "AdVarStat_site" + (rewardedMode ? "_r" : "");
    currentType = null;
  }

  /**
   * Returns the text "null" when no attempt is open, so stat values and the query string never
   * receive a null reference.
   */
  public final String attemptVendorId() {
    return currentType != null ? currentType.getId() : "null";
  }

  @Override
  public void attempt(AD_TYPE type){
    if(type == null){
      return;
    }

    // A new attempt while one is still open closes the old one as SITE with reason "wnc"; closed()
    // clears the field, then the new type is stored.
    if(currentType != null){
      closed(AD_TYPE.SITE, "wnc", "wnc_" + currentType.getId());
    }
    currentType = type;
  }

  /**
   * Each event is sent twice: once as key to value, and once under "_by_vendor" with key and value
   * swapped. The "_online" pair is added only when online. Any exception from the helper is logged
   * and swallowed.
   */
  public final void statAdVarStatEvents(String event, String key, String value, boolean isOnline){
    try{
      statisticHelper.statisticEvent(event, key, value);
      statisticHelper.statisticEvent(event + "_by_vendor", value, key);

      if(isOnline){
        statisticHelper.statisticEvent(event + "_online", key, value);
        statisticHelper.statisticEvent(event + "_online_by_vendor", value, key);
      }
    }catch (Exception e){
      Log.e("acme_cmn", "AdVarStatLogger ex in statAdVarStat eventName: " + event + " key:" + key + " value:" + value + " e:" + e);
    }
  }

  public final void statAdVarStat(String key, String value, boolean online) {
    statAdVarStatEvents("AdVarStat" + (rewardedMode ? "_r" : ""), key, value, online);
  }


  @Override
  public void closed(AD_TYPE type, String p1, String p2){

    if(type == null){
      return;
    }

    // If the network check throws, the close is treated as offline: stats are still recorded, but
    // no request is sent.
    boolean isOnline = false;
    try{
      isOnline = loggerHelper.isNetworkAvailable();
    }catch (Exception e){
      Log.e("acme_cmn", "AdVarStatLogger ex in closed cannot check isOnline vendorId:"
        + type + " attemptVendor:" + currentType + " param1:" + p1 + " param2:" + p2 + " e:" + e);
    }

    if(statisticHelper != null){
      try{
        statAdVarStat("attempt", attemptVendorId(), isOnline);
        // A close for a vendor other than the attempted one also counts as a fail of the attempted
        // vendor. With no open attempt, currentType is null, so the close counts as a fail of
        // "null".
        if(type != currentType){
          statAdVarStat("fail", attemptVendorId(), isOnline);
        }
        statAdVarStat("close", type.getId(), isOnline);

        // SITE closes add breakdowns by reason (p1) and by vendor. For example, p1 "wnc" yields
        // AdVarStat_site_cmn_wnc with who set to the attempted vendor id.
        if(type == AD_TYPE.SITE){
          statAdVarStatEvents(eventPrefix, p1, attemptVendorId(), isOnline);
          statisticHelper.statisticEvent(eventPrefix + "_cmn", "why", p1);
          statisticHelper.statisticEvent(eventPrefix + "_cmn", "who", attemptVendorId());
          statisticHelper.statisticEvent(eventPrefix + "_cmn_" + p1, "who", attemptVendorId());

          if(isOnline){
            statisticHelper.statisticEvent(eventPrefix + "_cmn_online", "why", p1);
            statisticHelper.statisticEvent(eventPrefix + "_cmn_online", "who", attemptVendorId());
            statisticHelper.statisticEvent(eventPrefix + "_cmn_" + p1 + "_online", "who", attemptVendorId());
          }
        }

        if(type == AD_TYPE.SELF_GAME){
          statisticHelper.statisticEvent("AdVarStat_promo_cmn", "whom", p1);
          if(isOnline){
            statisticHelper.statisticEvent("AdVarStat_promo_cmn_online", "whom", p1);
          }
        }
      }
      catch (Exception e){
        Log.e("acme_cmn", "AdVarStatLogger ex in closed !statAdVarStat vendorId:"
          + type + " attemptVendor:" + currentType + " param1:" + p1 + " param2:" + p2 + " e:" + e);
      }
    }

    if(isOnline){
      try{
        // Example: rewarded, closing vendor A while B was attempted, p1 "wnc" and no p2 gives
        // android/v1/closeAd/<encrypted app id>?vendorId=A_r&ivendorId=B_r&p1=wnc. p1 and p2 are
        // appended without URL encoding.
        String cmdText ="android/v1/closeAd/" + ZipUtil.encryptIdIntoBase64("App version", appId) +
          "?vendorId=" + type.getId() + (rewardedMode ? "_r" : "") + "&ivendorId=" + attemptVendorId() + (rewardedMode ? "_r" : "") +
          ((p1 != null) ? "&p1="+p1 : "") + ((p2 != null) ? "&p2="+p2 : "");

        restProvider.
          callRestRequest(RestUtils.getRestCmd(cmdText, loggerHelper.getAdVarStatServerInfo(), null), null);
      }catch (Exception e){
        Log.e("acme_cmn", "AdVarStatLogger ex in closed !sendClose vendorId:"
          + type + " attemptVendor:" + currentType + " param1:" + p1 + " param2:" + p2 + " e:" + e);
      }
    }

    // Cleared even when sending failed, so the next attempt() does not close this attempt a second
    // time.
    currentType = null;
  }

  @Override
  public Constants.AD_TYPE getAttemptVendor() {
    return currentType;
  }

}

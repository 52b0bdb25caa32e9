/*
 * Abstract base joining the network-observer, ad-manager and promo-logger contracts, with one
 * static string shared across the process.
 */
package com.brirelin.common.advar.mobile;

import com.brirelin.common.log.LogManager;
import com.brirelin.common.network.INetworkStatusObserver;

public abstract class AAdManager implements INetworkStatusObserver, IAdManager, IStatPromoLogger {
    public static String ___FAKE_AD_DATA;

    /**
     * Any non-null value also logs an error banner; passing null clears it without logging.
     */
    public static void ___SET_FAKE_AD_DATA(String fake_ad_data) {
        ___FAKE_AD_DATA = fake_ad_data;
        if(___FAKE_AD_DATA != null) {
            LogManager.getInst().logE("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            LogManager.getInst().logE("!!!!!!!!!!!set FAKE AD DATA!!!!!!!!!!!!!!!");
            LogManager.getInst().logE("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }
}

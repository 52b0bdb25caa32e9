/*
 * Supplies starting AdVarData, the type IAdManager.getAdVarData also returns.
 */
package com.brirelin.common.advar.mobile;

import com.brirelin.common.ads.storage.v2.AdVarData;

public interface IAdVarInitialDataProvider {
    AdVarData getInitialAdVarData();
}

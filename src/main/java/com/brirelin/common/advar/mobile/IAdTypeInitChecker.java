/*
 * Per-placement init check for an ad type; IInterstitialManager extends it.
 */
package com.brirelin.common.advar.mobile;

import com.brirelin.common.Constants;

public interface IAdTypeInitChecker {
    boolean isInited(Constants.AD_WHERE adWhere, Constants.AD_TYPE adType);
}

/*
 * Checks whether an ad SDK fits a min/max SDK range, whether a type can be activated given
 * mediated types and per-type version pairs, and whether it can be instantiated.
 */
package com.brirelin.common.advar.mobile;

import android.util.Pair;

import com.brirelin.common.Constants;

import java.util.Map;
import java.util.Set;

public interface ISdkSupportChecker {
    boolean isSupportedSdk(int minSdk, int maxSdk, boolean isSdkRequired);

    boolean tryToActivateAdSdk(Constants.AD_TYPE type, boolean isRewardVideo, Set<Constants.AD_TYPE> mediatedAdTypes, Map<Constants.AD_TYPE, Pair<Integer, Integer>> initVersions);

    boolean isAdSdkValidForInstantiation(Constants.AD_TYPE adType, Set<Constants.AD_TYPE> mediateTypes);
}

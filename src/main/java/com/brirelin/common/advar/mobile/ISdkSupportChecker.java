package com.brirelin.common.advar.mobile;

import android.util.Pair;

import com.brirelin.common.Constants;

import java.util.Map;
import java.util.Set;

public interface ISdkSupportChecker {
    boolean isSupportedSdk(int major, int minor, boolean force);

    boolean tryToActivateAdSdk(Constants.AD_TYPE narId, boolean isRewardable, Set<Constants.AD_TYPE> activationFilterById, Map<Constants.AD_TYPE, Pair<Integer, Integer>> activationFilterVersion);

    boolean isAdSdkValidForInstantiation(Constants.AD_TYPE adType, Set<Constants.AD_TYPE> insactAnyway);
}

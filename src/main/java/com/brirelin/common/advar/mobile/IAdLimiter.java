/*
 * Contract for a per-placement limit check that also takes a SomeStringReason.
 */
package com.brirelin.common.advar.mobile;

import com.brirelin.common.Constants;

public interface IAdLimiter {
    boolean limit(Constants.AD_WHERE adWhere, SomeStringReason reason);
}

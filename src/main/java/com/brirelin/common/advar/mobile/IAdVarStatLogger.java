/*
 * Logs ad attempts and closes per ad type, and reports the attempt vendor as an AD_TYPE.
 */
package com.brirelin.common.advar.mobile;

import com.brirelin.common.Constants;

public interface IAdVarStatLogger {
    Constants.AD_TYPE getAttemptVendor();

    void closed(Constants.AD_TYPE type, String reason, String detail);

    void attempt(Constants.AD_TYPE adType);
}

/*
 * Records two promo statistic kinds, plain and wait, each with app id, promoted package and advert
 * type.
 */
package com.brirelin.common.advar.mobile;

public interface IStatPromoLogger {
    void statPromo(String appId, String promotedPackageId, String advertType);

    void statWaitPromo(String appId, String promotedPackageId, String advertType);
}

/*
 * Callback fired with the ad manager whose server data changed.
 */
package com.brirelin.common.advar.mobile;

public interface IAdVarListener {
    void adVarServerDataChanged(IAdManager adManager);
}

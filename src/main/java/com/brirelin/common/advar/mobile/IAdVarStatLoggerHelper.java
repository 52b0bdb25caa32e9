/*
 * Gives a stat logger network availability and the AdVar stat server info.
 */
package com.brirelin.common.advar.mobile;

import com.brirelin.common.storage.ServerInfo;

public interface IAdVarStatLoggerHelper {
    boolean isNetworkAvailable();

    ServerInfo getAdVarStatServerInfo();
}

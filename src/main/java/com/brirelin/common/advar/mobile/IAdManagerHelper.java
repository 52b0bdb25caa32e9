/*
 * Host-app queries for ad code: full-version flag, context, installed packages and their names,
 * own package id, per-request debug text.
 */
package com.brirelin.common.advar.mobile;

import android.content.Context;

import java.util.Set;

public interface IAdManagerHelper extends IAdLimiter, IAdVarInitialDataProvider, IAdStatisticHelper {
    boolean isFullVersion();

    Context getContext();

    boolean isAppInstalled(String packageName);

    Set<String> getInstalledApps();

    String getAppName(String packageName);

    String getPackageId();

    String getRequestDebugInfo(long requestId);
}

/*
 * Supplies the statistics server info and records events as one key/value pair or as parallel
 * arrays.
 */
package com.brirelin.common.advar.mobile;

import com.brirelin.common.storage.ServerInfo;

public interface IAdStatisticHelper {
    ServerInfo getStatisticServerInfo();
    void statisticEvent(String event, String key, String value);
    void statisticEvent(String event, String[] keys, String[] values);
}

package com.brirelin.common.advar.mobile;

import com.brirelin.common.storage.ServerInfo;

public interface IAdStatisticHelper {
    ServerInfo getStatisticServerInfo();
    void statisticEvent(String loggerPrefix, String toAdd, String reason);
    void statisticEvent(String loggerPrefix, String[] titles, String[] values);
}

package com.brirelin.common.rest;

import com.brirelin.common.storage.ServerInfo;

import java.util.List;

public interface IServerListProvider<T extends ServerInfo> {

	List<T>      getServers();
}

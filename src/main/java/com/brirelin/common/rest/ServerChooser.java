package com.brirelin.common.rest;

import com.brirelin.common.storage.ServerInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class ServerChooser<SERVER_INFO extends ServerInfo> {


	private Random rnd;

	public List<SERVER_INFO> servers;

	public Set<String> currentlyUnavailableServersIp;

	public SERVER_INFO choosedServer;

	public IServerListProvider listProvider;


	public ServerChooser(IServerListProvider listProvider) {

		this.listProvider = listProvider;

		currentlyUnavailableServersIp = new HashSet<String>();

		rnd = new Random(System.currentTimeMillis());

		rechooseServer();
	}


	public boolean choseNextServer() {

		choosedServer = null;
		int totalWeight = 0;

		for (SERVER_INFO serverInfo : servers) {
			totalWeight += getServerWeight(serverInfo);
		}

		if (totalWeight <= 0) {

			return isServerChosed();
		}

		int rw = Math.abs(rnd.nextInt() % totalWeight);

		int currW = 0;
		for (SERVER_INFO serverInfo : servers) {

			currW += getServerWeight(serverInfo);

			if (rw < currW) {
				choosedServer = serverInfo;
				break;
			}
		}

		return isServerChosed();
	}


	public void clearUnavailableServers(boolean rechoseServer) {

		currentlyUnavailableServersIp.clear();

		if (rechoseServer) {
			choseNextServer();
		}
	}


	public int getServerWeight(SERVER_INFO serverInfo) {

		if (serverInfo == null) {
			return 0;
		}
		if (currentlyUnavailableServersIp.contains(RestUtils.getRestCmdServerPart(serverInfo))) {
			return 0;
		}
		return serverInfo.getWeight();
	}


	public SERVER_INFO getServer() {
		return choosedServer;
	}


	public String getServerIp() {
		if (!isServerChosed())
			return null;
		return choosedServer.getIp();
	}


	public String getServerName() {
		if (!isServerChosed())
			return null;
		return choosedServer.getName();
	}


	public String getServerPort() {
		if (!isServerChosed())
			return null;
		return choosedServer.getPort();
	}


	public boolean isServerChosed() {
		return (choosedServer != null);
	}


	public void markCurrentServerAsUnavailable() {
		SERVER_INFO currentServer = getServer();
		if (currentServer != null) {
			currentlyUnavailableServersIp.add(RestUtils.getRestCmdServerPart(currentServer));
		}
	}


	public final void rechooseServer() {

		servers = listProvider.getServers();

		choseNextServer();
	}
}

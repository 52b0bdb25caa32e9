package com.brirelin.common.rest;

import com.brirelin.common.storage.ServerInfo;

public class RestUtils {


	/**
	 * Reads ip, port and name from the chooser, then applies the same query-joining rules as the
	 * five-string overload.
	 */
	public static String/*completeUrl*/ getRestCmd(String restMethod, ServerChooser serverChooser, String urlArgsStr) {
		return getRestCmd(
				restMethod, serverChooser.getServerIp(), serverChooser.getServerPort(),
				serverChooser.getServerName(), urlArgsStr
		);
	}


	public static String/*ip:port/name*/ getRestCmdServerPart(ServerInfo serverInfo) {
		return getRestCmdServerPart(serverInfo.getIp(), serverInfo.getPort(), serverInfo.getName());
	}


	public static String getRestCmd(String restMethod, ServerInfo serverInfo, String urlArgsStr) {
		return getRestCmd(
				restMethod, serverInfo.getIp(), serverInfo.getPort(), serverInfo.getName(), urlArgsStr
		);
	}


	/**
	 * No separator is added between port and name, so name must carry its own leading slash: ip
	 * "host", port "80", name "/app" gives "host:80/app".
	 */
	public static String/*ip:port/name*/ getRestCmdServerPart(String ip, String port, String name) {
		StringBuilder completeUrlSB = new StringBuilder(256);
		completeUrlSB.append(ip).append(":").append(port).append(name);
		return completeUrlSB.toString();
	}


	public static String/*completeUrl*/ getRestCmd(
			String restMethod, String ip, String port, String name, String urlArgsStr)
	{
		// A '?' anywhere in restMethod means it already has a query, so extra arguments join with
		// '&' instead of starting a new query.
		boolean isQueryUrl = (restMethod.lastIndexOf('?') != -1);
		StringBuilder completeUrlSB = new StringBuilder(256);
		completeUrlSB.append("http://").append(getRestCmdServerPart(ip, port, name))
				.append(restMethod)
				.append((urlArgsStr == null) ? "" : (isQueryUrl ? "&" : "?") + urlArgsStr);
		return completeUrlSB.toString();
	}


	/**
	 * Appends restMethod as given with no argument handling, so any query must already be inside
	 * it.
	 */
	public static String/*completeUrl*/ getRestCmd(String restMethod, ServerInfo serverInfo) {

		StringBuilder completeUrlSB = new StringBuilder(256);
		completeUrlSB.append("http://").append(getRestCmdServerPart(serverInfo.getIp(), serverInfo.getPort(), serverInfo.getName()))
				.append(restMethod);
		return completeUrlSB.toString();
	}
}

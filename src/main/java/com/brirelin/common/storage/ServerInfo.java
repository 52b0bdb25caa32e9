/*
 * Mutable server record: public ip, port and name strings plus an int weight; the no-argument
 * constructor leaves the strings null and weight 0.
 */
package com.brirelin.common.storage;

public class ServerInfo {


	public String ip;
	public String port;
	public String name;
	public int weight;

	//constructors

	public ServerInfo() {
	}

	/**
	 * RestUtils joins ip, port and name with no separator other than ':', so name should start
	 * with '/'.
	 */
	public ServerInfo(String ip, String port, String name, int weight) {
		this.ip = ip;
		this.port = port;
		this.name = name;
		this.weight = weight;
	}

	//getters

	public String getIp() {
		return ip;
	}
	public String getName() {
		return name;
	}
	public String getPort() {
		return port;
	}
	public int getWeight() {
		return weight;
	}

	//other

	@Override
	public String toString() {
		return "ServerInfo{" +
				"ip='" + ip + '\'' +
				", port='" + port + '\'' +
				", name='" + name + '\'' +
				", weight=" + weight +
				'}';
	}
}

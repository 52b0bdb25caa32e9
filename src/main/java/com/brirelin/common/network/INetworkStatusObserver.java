/*
 * Callback that receives the new network type whenever the network status changes.
 */
package com.brirelin.common.network;

public interface INetworkStatusObserver {

    void networkStatusChanged(NetworkUtil.NetworkType type);

}

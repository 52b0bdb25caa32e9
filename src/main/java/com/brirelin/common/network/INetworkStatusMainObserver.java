/*
 * Callback that receives the new network type when the main network status changes.
 */
package com.brirelin.common.network;

public interface INetworkStatusMainObserver {

    void mainNetworkStatusChanged(NetworkUtil.NetworkType type);

}

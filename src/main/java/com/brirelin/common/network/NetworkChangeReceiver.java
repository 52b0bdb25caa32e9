/*
 * Receives broadcasts, asks NetworkUtil for the current connectivity status, logs it and forwards
 * it to a single static main observer if one is set. That observer slot is shared by every
 * instance of the receiver.
 */
package com.brirelin.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brirelin.common.Constants;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static INetworkStatusMainObserver observer;

    /**
     * Clears the slot only when the given observer is the one currently held, so an older owner
     * cannot remove a newer observer.
     */
    public static void clearMainObserver(INetworkStatusMainObserver observer) {
        if (NetworkChangeReceiver.observer == observer) setMainObserver(null);
    }

    public static void setMainObserver(INetworkStatusMainObserver observer) {
        NetworkChangeReceiver.observer = observer;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        NetworkUtil.NetworkType type = NetworkUtil.getConnectivityStatus(context);
        Log.d(Constants.LOG_TAG, "NetworkChangeReceiver status:" + type);

        // Reads the static field once into a local, so a clear between the null check and the call
        // cannot cause a null dereference.
        INetworkStatusMainObserver mainObserver = observer;
        if (mainObserver != null) {
            mainObserver.mainNetworkStatusChanged(type);
        }
    }

}

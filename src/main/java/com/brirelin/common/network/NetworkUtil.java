/*
 * Classifies the device's connectivity and notifies observers when the default network becomes
 * available or is lost. Registration wraps each observer in a ConnectivityManager.NetworkCallback
 * and stores it in a static map keyed by observer. Removal and disposeObservers take callbacks out
 * of that map and unregister them. Callbacks ignore the network they receive and re-query
 * getConnectivityStatus, which yields only CONNECTED, NOT_CONNECTED or UNKNOWN, while the legacy
 * method yields WIFI, MOBILE or NOT_CONNECTED.
 */
package com.brirelin.common.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NetworkUtil {

    /**
     * Keeps each observer's callback so the same callback object can later be unregistered;
     * lookups rely on the observer's equals and hashCode.
     */
    private static Map<INetworkStatusMainObserver, ConnectivityManager.NetworkCallback> callbacks = new HashMap<>();

    public enum NetworkType {
        TYPE_CONNECTED,
        TYPE_NOT_CONNECTED,
        TYPE_WIFI,
        TYPE_MOBILE,
        TYPE_UNKNOWN
    }

    /**
     * Checks only the active network's type, not whether it is connected; no active network, or a
     * type other than Wi-Fi or mobile such as ethernet, gives TYPE_NOT_CONNECTED.
     */
    public static NetworkType _old_getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return NetworkType.TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return NetworkType.TYPE_MOBILE;
        }
        return NetworkType.TYPE_NOT_CONNECTED;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void addNetworkStatusMainObserver(Context context, INetworkStatusMainObserver observer) {
        if (context == null || observer == null) return;
        // A second registration of the same observer is ignored, so an observer never holds two
        // callbacks.
        if (callbacks.containsKey(observer)) return;
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Reports the overall status at call time rather than anything about the given
                // network.
                if (observer != null) observer.mainNetworkStatusChanged(getConnectivityStatus(context));
            }

            @Override
            public void onLost(Network network) {
                if (observer != null) observer.mainNetworkStatusChanged(getConnectivityStatus(context));
            }
        };
        ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                // The map entry is added only after registration succeeds; a failure is swallowed
                // and leaves the observer unregistered, so a later add can try again.
                connectivityManager.registerDefaultNetworkCallback(callback);
                callbacks.put(observer, callback);
            } catch (Exception e) {
            }
        }
    }

    public static void disposeObservers(Context context) {
        // Iterates over a copy of the keys because each removal deletes from the map, which would
        // otherwise throw ConcurrentModificationException.
        for (INetworkStatusMainObserver observer : new ArrayList<>(callbacks.keySet())) {
            removeNetworkStatusMainObserver(context, observer);
        }
        // Also drops entries that were not unregistered, which happens when context is null
        // because removal then returns early.
        callbacks.clear();
    }

    public static NetworkType getConnectivityStatus(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // A connecting network counts as connected; a null context or any other exception,
                // like a missing service, ends in TYPE_UNKNOWN.
                return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting())
                        ? NetworkType.TYPE_CONNECTED : NetworkType.TYPE_NOT_CONNECTED;
            }
        } catch (Exception e) {
        }
        return NetworkType.TYPE_UNKNOWN;
    }

    public static boolean isNetworkOn(Context context) {
        return isNetworkOn(getConnectivityStatus(context));
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void removeNetworkStatusMainObserver(Context context, INetworkStatusMainObserver observer) {
        if (context == null || observer == null) return;
        // Taking the entry out first means the callback is forgotten even if the service is
        // missing or unregistering then fails.
        ConnectivityManager.NetworkCallback callback = callbacks.remove(observer);
        if (callback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    connectivityManager.unregisterNetworkCallback(callback);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * TYPE_UNKNOWN and TYPE_NOT_CONNECTED both count as off, so a failed status query reads as no
     * network.
     */
    public static boolean isNetworkOn(NetworkType networkType) {

        return networkType == NetworkType.TYPE_CONNECTED
                || networkType == NetworkType.TYPE_WIFI
                || networkType == NetworkType.TYPE_MOBILE;
    }

}

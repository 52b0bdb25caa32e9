/*
 * Calls networkChangeFired with the context of each received broadcast on one listener kept in a
 * static field; the intent is dropped, and without a listener only a log line is written.
 */
package com.brirelin.common.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AUpdateNetworkChangeHandler extends BroadcastReceiver
{
    /**
     * Static, so every instance of this receiver shares it and the last setListener call wins.
     */
    public static IUpdateNetworkListener listener = null;

    public static IUpdateNetworkListener getListener()
    {
        return listener;
    }

    public static void setListener(IUpdateNetworkListener newListener)
    {
        listener = newListener;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("varr AUpdateNetworkChH", "onReceive listener:" + AUpdateNetworkChangeHandler.listener);

        IUpdateNetworkListener current = listener;
        if (current != null)
            current.networkChangeFired(context);
    }
}

/*
 * Hands the context of each received broadcast, without the intent, to one listener held in a
 * static field; until setListener is called, a broadcast only produces a log line.
 */
package com.brirelin.common.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AUpdateBootHandler extends BroadcastReceiver
{
    public static IUpdateBootListener listener = null;

    public static IUpdateBootListener getListener()
    {
        return listener;
    }

    public static void setListener(IUpdateBootListener newListener)
    {
        listener = newListener;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("varr AUpdateBootHandler", "onReceive listener:" + AUpdateBootHandler.listener);

        // Exceptions from bootFired are not caught and leave onReceive.
        IUpdateBootListener current = listener;
        if (current != null)
            current.bootFired(context);
    }
}

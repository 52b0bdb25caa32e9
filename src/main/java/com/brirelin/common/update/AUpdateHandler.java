/*
 * Passes the context and intent of each received broadcast to alarmFired on one static listener,
 * which stays null until setListener is called, so a broadcast alone does nothing beyond logging.
 */
package com.brirelin.common.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AUpdateHandler extends BroadcastReceiver
{
    public static IUpdateAlarmListener listener = null;

    public String logPrefix = "varr uh:";

    public static IUpdateAlarmListener getListener()
    {
        return listener;
    }

    public static void setListener(IUpdateAlarmListener newListener)
    {
        listener = newListener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e(logPrefix, "Alarm.onReceive listener:" + listener);

        // Local copy keeps the check and the call on one listener, and exceptions from the
        // listener propagate.
        IUpdateAlarmListener current = listener;
        if (current != null)
            current.alarmFired(context, intent);
    }
}

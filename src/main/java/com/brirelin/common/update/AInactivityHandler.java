/*
 * Forwards each received broadcast, with its context and intent, to one listener kept in a static
 * field that other code sets beforehand; when none is set, the broadcast is only logged.
 */
package com.brirelin.common.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AInactivityHandler extends BroadcastReceiver
{
    public static IInactivityAlarmListener listener = null;

    public String logPrefix = "varr ih:";

    public static IInactivityAlarmListener getListener()
    {
        return listener;
    }

    public static void setListener(IInactivityAlarmListener newListener)
    {
        listener = newListener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e(logPrefix, "InacivityAlarm.onReceive listener:" + AInactivityHandler.listener);

        // Copied to a local so the null check and the call see the same listener.
        IInactivityAlarmListener current = listener;
        if (current != null)
        {
            // Any exception thrown by the listener is discarded here.
            try
            {
                current.inactivityAlarmFired(context, intent);
            }
            catch (Exception ignored)
            {
            }
        }
    }
}

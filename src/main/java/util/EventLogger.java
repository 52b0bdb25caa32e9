/*
 * Shows a toast of a string resource that is read from resContext but displayed through context,
 * then sends one event with a single key and value to Analytics.
 */
package util;

import android.content.Context;
import android.widget.Toast;

import analytics.Analytics;

public class EventLogger {

    public static void toastAndTrack(Context context, int messageRes, Context resContext, int duration, String event, String key, String value) {
        Toast.makeText(context, resContext.getString(messageRes), duration).show();
        Analytics.logEvent(event, key, value);
    }
}

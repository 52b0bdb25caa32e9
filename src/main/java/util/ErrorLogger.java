/*
 * Logs message joined to error's string under tag, with cause's stack trace attached.
 */
package util;

import android.util.Log;

public class ErrorLogger {

    public static void logError(String message, Throwable error, String tag, Throwable cause) {
        Log.e(tag, message + error, cause);
    }
}

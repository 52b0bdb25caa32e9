package app.listeners;

import com.my.target.z8;

/**
 * Logs the concatenation of two strings.
 */
public final class StringLogger {

    public static void log(String prefix, String suffix) {
        z8.a(prefix + suffix);
    }

}

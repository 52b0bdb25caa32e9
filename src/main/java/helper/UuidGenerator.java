/*
 * Gives one random UUID per app install: the first call to generate creates it and saves it in
 * private preferences, and later calls, from any instance, read the saved value back.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UuidGenerator {

    private static final String PREFS = "uuid_prefs";
    private static final String KEY = "uuid";

    public final SharedPreferences prefs;

    public UuidGenerator(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String generate() {
        String uuid = prefs.getString(KEY, null);
        // A missing key means no UUID was saved yet, so one is made and committed before it is
        // returned.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, uuid).commit();
        }
        return uuid;
    }
}

/*
 * Static helpers: two send a named event with string parameters to Flurry, one decodes a bitmap
 * from the app's assets, and one turns an index into a capital letter of the Latin or Cyrillic
 * alphabet.
 */
package analytics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Analytics {

    private static final String LATIN = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String CYRILLIC = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";

    public static void logEvent(String event, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        FlurryAgent.logEvent(event, params);
    }

    public static void logEventWithParams(String event, String[] keys, String[] values) {
        Map<String, String> params = new HashMap<>();
        // Keys and values are paired by position, and the loop stops at the shorter array, so 3
        // keys with 2 values give 2 parameters and the third key is dropped.
        for (int i = 0; i < keys.length && i < values.length; i++) {
            params.put(keys[i], values[i]);
        }
        FlurryAgent.logEvent(event, params);
    }

    public static Bitmap loadAssetBitmap(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.w("analytics", "no asset bitmap " + assetName);
            return null;
        }
    }

    public static String getLetter(int index, boolean latin) {
        // The index counts from 0 into the chosen string, so 0 gives A; the Cyrillic string has 33
        // letters with Ё after Е, so 6 gives Ё, and an index outside the string throws
        // StringIndexOutOfBoundsException.
        return String.valueOf((latin ? LATIN : CYRILLIC).charAt(index));
    }
}

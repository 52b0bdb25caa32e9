/*
 * Static helpers that read the device locale, map three-letter system language codes onto app
 * resource locales, and force a chosen locale onto a Context's resources. getLocale feeds
 * getSystemCountry and getSystemLocale. applyResoucesAliaces turns the system language into an app
 * language through an alias map and passes it to applyResoucesLocale, which builds a Locale with
 * createLocale and pushes it through applyLocaleToContext. RU_MAPPING and RES_MAPPING are public
 * mutable static state shared by all callers.
 */
package com.brirelin.common.locale;

import util.ErrorLogger;

import com.brirelin.common.Constants;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LocaleUtils {
    /**
     * Three-letter codes from Locale.getISO3Language that getSystemLocale collapses to the RU app
     * locale.
     */
    public static Set<String> RU_MAPPING = new HashSet<>();
    /**
     * Shaped for applyResoucesAliaces: app locale id mapped to the set of system codes that alias
     * it.
     */
    public static Map<String, Set<String>> RES_MAPPING = new HashMap<>();

    static {
        RU_MAPPING.add("rus");
        RU_MAPPING.add("bel");
        RU_MAPPING.add("blr");
        RU_MAPPING.add("kaz");
        RU_MAPPING.add("kir");
        RU_MAPPING.add("kgz");
        RU_MAPPING.add("ukr");
        RU_MAPPING.add("uzb");
        RU_MAPPING.add("tgk");
        // The set is stored by reference, so later changes to RU_MAPPING also show up through
        // RES_MAPPING.
        RES_MAPPING.put(ILocalizable.ALocale.RU.getId(), RU_MAPPING);
    }

    public static void ___dbg_context_locale(Context ctx, String tag) {
        Resources res = ctx.getResources();
        res.getDisplayMetrics();
        res.getConfiguration();
    }

    public static void applyLocaleToContext(Locale locale, Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration cnf = res.getConfiguration();
        int api = Build.VERSION.SDK_INT;
        if(api >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            //API 17 has additional features
            cnf.setLocale(locale);
        }
        else{
            // Before API 17 setLocale is not available, so the public locale field is assigned
            // directly.
            cnf.locale = locale;
        }

        // Pushes the changed configuration back with the current display metrics, so resources
        // resolve under the new locale.
        res.updateConfiguration(cnf, dm);
    }

    public static void applyResoucesAliaces(Map<String, Set<String>> resourcesAliaces, Context context) {
        if (resourcesAliaces == null) return;

        try {
            // getISO3Language yields three-letter codes, the form the alias sets hold; if it
            // throws, the catch below logs it and no locale is applied.
            String sysLang = context.getResources().getConfiguration().locale.getISO3Language(); //get system locale

            //find app locale from given Map
            for (Map.Entry<String, Set<String>> entry : resourcesAliaces.entrySet()) {
                String appLang = entry.getKey();
                Set<String> loc = entry.getValue();
                // Only the system code is lowercased, so set entries must be lowercase to match.
                if (loc.contains(sysLang.toLowerCase())) {
                    android.util.Log.e(Constants.LOG_TAG, "applyResoucesAliaces" + ": " + sysLang + " -> " + appLang);

                    applyResoucesLocale(appLang, context);
                    return;
                }
            }

        } catch (Exception exception) {
            ErrorLogger.logError("in applyResoucesAliaces: ", exception, Constants.LOG_TAG, exception);
        }
    }

    public static void applyResoucesLocale(String _locale, Context context) {
        if (_locale == null) return;

        try {
            // Keeps the system country. With an app locale id of "EN" and a device country of
            // "DE", the result is the locale en_DE.
            Locale newLocale = createLocale(_locale, context);

            applyLocaleToContext(newLocale, context);

            // Also applied to the application context, so resources looked up through either
            // context use the new locale.
            Context appContext = context.getApplicationContext();

            applyLocaleToContext(newLocale, appContext);
        } catch (Exception e) {
        }
    }

    /**
     * Pairs keys and values by position and stops at the shorter list: keys [a, b, c] with values
     * [1, 2] give {a=1, b=2}. A repeated key keeps the value paired last, and neither list may be
     * null.
     */
    public static <T> Map<String, T> build(List<String> keys, List<T> values) {
        Map<String, T> ret = new HashMap<>();
        Iterator<T> valsIt = values.iterator();
        Iterator<String> keysIt = keys.iterator();
        while(valsIt.hasNext() && keysIt.hasNext()) {
            ret.put(keysIt.next(), valsIt.next());
        }
        return ret;
    }

    public static Locale createLocale(String loc, Context context) {
        if (loc == null) return null;

        try {
            String country = getSystemCountry(context);

            if (country != null) {
                // Only the language is lowercased; the country keeps the casing getCountry
                // returned.
                return new Locale(loc.toLowerCase(), country);
            }
            return new Locale(loc.toLowerCase());
        } catch (Exception e) {
        }

        // Reached when the Locale constructor or the country lookup throws.
        return null;
    }

    public static Locale getLocale(Context context) {
        try {
            int api = Build.VERSION.SDK_INT;

            // From API 24 the first entry of the LocaleList is used; if that throws, it falls back
            // to the single locale field, and any other failure gives null.
            if (api >= Build.VERSION_CODES.N) {
                try {
                    LocaleList localeList = context.getResources().getConfiguration().getLocales();
                    return localeList.get(0);
                } catch (Exception e) {
                    return context.getResources().getConfiguration().locale;
                }
            } else {
                return context.getResources().getConfiguration().locale;
            }
        } catch (Exception e) {
        }

        return null;
    }

    public static String getSystemCountry(Context context) {
        try {
            Locale locale = getLocale(context);
            if (locale == null) return null;

            String country = locale.getCountry();
            // An empty country is turned into null, so createLocale picks the language-only
            // constructor.
            if (country != null && country.isEmpty() == false) {
                return country;
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Falls back to the EN id when no locale is found or anything throws.
     */
    public static String getSystemLocale(Context context, boolean forceEnglish) {
        String ret = ILocalizable.ALocale.EN.getId();
        try {
            Locale locale = getLocale(context);
            if (locale == null) {
                return ret;
            }
            String localeStr = locale.getISO3Language();
            String languageStr = locale.getLanguage();

            // The RU group is checked before forceEnglish. Example: a Ukrainian device returns the
            // RU id even when forceEnglish is true, while a French device with forceEnglish false
            // returns "fr".
            if (RU_MAPPING.contains(localeStr.toLowerCase()) == true) {
                return ILocalizable.ALocale.RU.getId();
            }

            if (forceEnglish == true) {
                return ILocalizable.ALocale.EN.getId();
            }

            return languageStr;
        } catch (Exception e) {
        }

        return ret;
    }

    public static <T> T localize(String locale, Map<String, T> mapping, T def) {
        if (mapping == null) return def;

        T ret = mapping.get(locale);
        // A key that maps to null also yields def.
        ret = ret != null ? ret : def;
        return ret;
    }
}

/*
 * Runs LocaleUtils under Robolectric, with the device language set per test through resource
 * qualifiers. It checks how getSystemLocale maps languages and how localize falls back.
 */
package com.brirelin.common;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.brirelin.common.locale.LocaleUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LocaleTest {

    @Test
    @Config(qualifiers = "uk")
    public void mapsRussianSpeakingLocalesToRussian() {
        Context context = RuntimeEnvironment.getApplication();
        // Under the uk qualifier, with the second argument true, the system locale comes back as
        // "ru".
        assertEquals("ru", LocaleUtils.getSystemLocale(context, true));
    }

    @Test
    @Config(qualifiers = "de")
    public void keepsOtherLanguagesUnlessEnglishIsForced() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("de", LocaleUtils.getSystemLocale(context, false));
        // The same de device reads as "de" with false and as "en" with true.
        assertEquals("en", LocaleUtils.getSystemLocale(context, true));

        Map<String, String> titles = new HashMap<>();
        titles.put("ru", "Kartinki");
        assertEquals("Kartinki", LocaleUtils.localize("ru", titles, "Pictures"));
        // A locale missing from the map gets the fallback string.
        assertEquals("Pictures", LocaleUtils.localize("de", titles, "Pictures"));
    }
}

/*
 * Starts the app through the launcher and checks from a text dump of the menu's view tree that the
 * application and menu classes are the expected ones and that the Play and settings buttons are on
 * screen.
 */
package com.macapps.ftdmac3;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStartTest {

    @Test
    public void startsTheApplicationAndShowsTheMainMenu() throws Exception {
        Activity menu = StartApp.startLauncher();

        assertTrue(menu.getApplication() instanceof FTDApplication);
        assertTrue(menu instanceof MainMenuActivity);
        StringBuilder screen = new StringBuilder();
        StartApp.describe(menu.getWindow().getDecorView(), "", screen);
        // The whole dump is the failure message, so a missing button shows everything that was on
        // screen.
        assertTrue(screen.toString(), screen.toString().contains("Button #start \"Play\""));
        assertTrue(screen.toString().contains("Button #bttn_settings"));
    }
}

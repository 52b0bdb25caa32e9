/*
 * Exercises the main menu from the launcher as a player would. Each test starts the launcher,
 * clicks views by id and answers dialogs, then checks which activity or intent came next, what the
 * views show and what was saved. Clicks idle the paused main looper so posted work runs before
 * assertions, and progress is seeded by writing saved-data JSON straight into the application's
 * preferences.
 */
package com.macapps.ftdmac3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

// The main menu's buttons and dialogs as a player uses them from the launcher.
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainMenuTest {

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each call sees the next
     * start; explicit intents are named by class, implicit ones by action.
     */
    static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startOpensTheLevelsScreenWhoseTapShowsTheHelpOnceAndPlaysThatLevel() throws Exception {
        Activity menu = StartApp.startLauncher();
        FTDApplication app = (FTDApplication) menu.getApplication();
        // Saved data under the null key holds one finished level, which the levels screen marks
        // with a check mark on row 0 while row 1 stays blank.
        app.prefs.edit().putString(app.getSavedDataKey(null), "{\"levelsSavedData\":[{\"finished\":true}]}").commit();
        click(menu, R.id.start);
        Activity levels = GameTest.next(menu).get();
        ListView list = levels.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Level 1", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("\u2713", ((TextView) list.getChildAt(0).findViewById(R.id.status)).getText().toString());
        assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.status)).getText().toString());

        // The first level tap shows the help overlay with its picture and starts nothing; only
        // help_ok starts the game, on level index 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(View.VISIBLE, levels.findViewById(R.id.help).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) levels.findViewById(R.id.help_image)).getDrawable()).getBitmap());
        assertNull(shadowOf(levels).getNextStartedActivity());
        click(levels, R.id.help_ok);
        FTDActivity game = GameTest.<FTDActivity>next(levels).get();
        assertEquals(1, game.currentLevel.getIdx());

        // A later tap skips the help and starts the game at once, and the current round follows
        // the tapped row, 2.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("the help shows the first time only", FTDActivity.class.getName(), started(levels));
        assertEquals(2, app.getCurrentRound());
    }

    @Test
    public void menuButtonsOpenTheirScreensAndDialogs() throws Exception {
        Activity menu = StartApp.startLauncher();
        click(menu, R.id.howto);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.help).getVisibility());
        // Back with the help open only hides it and keeps the menu running.
        menu.onBackPressed();
        assertEquals("back closes the help first", View.INVISIBLE, menu.findViewById(R.id.help).getVisibility());
        assertFalse(menu.isFinishing());

        click(menu, R.id.get_money);
        // Each button's target is checked by class name, taking one intent at a time from the
        // start queue.
        assertEquals("com.bravaren.template.buycoins.BuyCoinsActivity", started(menu));
        click(menu, R.id.bttn_settings);
        assertEquals("com.brirelin.template.ftclike.ftd3like.FTD3LikeSettingsActivity", started(menu));
        click(menu, R.id.more_levels);
        assertEquals("com.brirelin.template.ftclike.FTCGameLikeZallaVioActivity", started(menu));

        click(menu, R.id.bttn_share);
        // Share goes through a chooser wrapping an ACTION_SEND intent whose text carries the store
        // link with this app's package id.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.macapps.ftdmac3"));

        click(menu, R.id.bttn_cc);
        // The licence dialog's positive button opens a viewer on a Creative Commons licence page.
        assertEquals("Licence", title(ShadowAlertDialog.getLatestAlertDialog()));
        GameTest.answer(AlertDialog.BUTTON_POSITIVE);
        Intent licence = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, licence.getAction());
        assertTrue(licence.getDataString().startsWith("http://creativecommons.org/licenses/"));
    }

    @Test
    public void resetAsksAndThenSetsTheProgressBack() throws Exception {
        Activity menu = StartApp.startLauncher();
        FTDApplication app = (FTDApplication) menu.getApplication();
        app.prefs.edit().putString(app.getSavedDataKey(null), "{\"levelsSavedData\":[{\"finished\":true}]}").commit();
        app.setCurrentRound(1);
        click(menu, R.id.reset);
        assertEquals("Reset all the progress of the game?", title(ShadowAlertDialog.getLatestAlertDialog()));
        // Declining keeps the finished level; accepting clears it, sets the round back to 0 and
        // refreshes the progress title.
        GameTest.answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, app.getFinishedCount(null));

        click(menu, R.id.reset);
        GameTest.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, app.getFinishedCount(null));
        assertEquals(0, app.getCurrentRound());
        assertEquals("Levels passed: 0", ((TextView) menu.findViewById(R.id.ftd3like_menu_progress_title)).getText().toString());
    }

    @Test
    public void aLanguageFlagRestartsTheMenuInThatLanguage() throws Exception {
        Activity menu = StartApp.startLauncher();
        // Picking a language other than the current one finishes the menu and starts it again; the
        // rebuilt menu shows the Russian label on its start button.
        click(menu, R.id.bttn_flag_ru);
        assertTrue(menu.isFinishing());
        Intent again = shadowOf(menu).getNextStartedActivity();
        Activity russian = Robolectric.buildActivity(MainMenuActivity.class, again).setup().get();
        assertEquals("Играть", ((TextView) russian.findViewById(R.id.start)).getText().toString());

        // Choosing the language already in use leaves the menu running.
        click(russian, R.id.bttn_flag_ru);
        assertFalse("the chosen language does not restart", russian.isFinishing());
    }

    @Test
    public void thePrivacyDialogComesFirstThenTheNotificationPermission() throws Exception {
        Activity menu = StartApp.startLauncher();
        // On a first launch the privacy dialog is shown before any permission request, and
        // accepting it is what triggers the POST_NOTIFICATIONS request.
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Privacy policy", title(privacy));
        assertNull(shadowOf(menu).getLastRequestedPermission());
        GameTest.answer(AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(menu).getLastRequestedPermission().requestedPermissions);

        StartApp.startLauncher();
        assertEquals("accepted once, the next start announces the new levels instead", "New levels", title(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void backLeavesWhenTheAdConfigHasNoExitPromo() throws Exception {
        Activity menu = StartApp.startLauncher();
        // With no exit promotion configured, back finishes the menu directly.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }
}

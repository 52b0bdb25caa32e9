/*
 * Checks the settings screen reached from the launcher's menu. openSettings starts the launcher,
 * presses the settings button, builds the settings activity from that intent and keeps the menu
 * and application in fields the tests read afterwards. Each action is a click followed by idling
 * the paused main looper, and dialogs are answered through the latest one shown. Results are read
 * from preferences, the application's coin and progress state and view visibility. Consent status
 * lives in a shared singleton, so it is put back to UNKNOWN after every test.
 */
package com.macapps.ftdmac3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravaren.template.buycoins.BuyCoinsActivity;
import com.brirelin.common.consent.IConsentManager.ConsentStatus;
import com.brirelin.template.ftclike.ftd3like.FTD3LikeSettingsActivity;
import com.brirelin.template.zallavio.storage.ZallaVioSD;

import helper.ConsentHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

// Settings, opened from the launcher's Settings button: sound, reset all progress, the ad-free tiers, consent.
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsTest {

    /**
     * Set only by openSettings; still null in a test that has not called it.
     */
    Activity menu;
    FTDApplication app;

    @After
    public void consentBack() {
        ConsentHelper.getInstance().setStatus(ConsentStatus.UNKNOWN);
    }

    Activity openSettings() throws Exception {
        menu = StartApp.startLauncher();
        app = (FTDApplication) menu.getApplication();
        menu.findViewById(R.id.bttn_settings).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(FTD3LikeSettingsActivity.class.getName(), next.getComponent().getClassName());
        // Idling after setup lets work the settings screen posts while starting run before the
        // first check.
        Activity settings = Robolectric.buildActivity(FTD3LikeSettingsActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /**
     * Returns the dialog it answered so the caller can still read its title or message; when an
     * answer opens a new dialog, the next call answers that one.
     */
    static AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void soundToggleFromSettingsPersistsAndTheGameReadsIt() throws Exception {
        Activity settings = openSettings();
        assertEquals("On", text(settings, R.id.sound_state));

        settings.findViewById(R.id.sound_state).performClick();

        assertEquals("Off", text(settings, R.id.sound_state));
        // The default passed to getBoolean is the opposite of the expected value, so the check
        // fails if the key was never written.
        assertFalse(app.prefs.getBoolean("is_s_e", true));
        // A game started after the toggle shows the muted sound button, so it reads the same
        // preference.
        Activity game = Robolectric.buildActivity(FTDActivity.class, new Intent(settings, FTDActivity.class)).setup().get();
        ImageButton sound = game.findViewById(R.id.bttn_sound);
        assertEquals(R.drawable.bttn_pause_sound_bg_d, shadowOf(sound.getDrawable()).getCreatedFromResId());
        settings.findViewById(R.id.sound_state).performClick();
        assertTrue(app.prefs.getBoolean("is_s_e", false));
    }

    @Test
    public void resetAllProgressAsksFirstThenSetsProgressBack() throws Exception {
        Activity settings = openSettings();
        // one level won in the current pack, saved as the game saves it
        FTDLevelSD won = new FTDLevelSD();
        won.finished = true;
        ZallaVioSD<FTDLevelSD> pack = new ZallaVioSD<FTDLevelSD>();
        pack.addLevelSD(won);
        // Serialised with the application's own Gson and type, so the saved data has the shape
        // getFinishedCount reads.
        app.prefs.edit().putString(app.getSavedDataKey(app.currentPackId), app.gson.toJson(pack, app.getZallaVioSdType())).commit();
        app.setCurrentRound(1);

        settings.findViewById(R.id.reset).performClick();
        ShadowLooper.idleMainLooper();
        // Declining leaves the one finished level in place.
        assertEquals("Reset all the progress of the game?", shadowOf(answer(DialogInterface.BUTTON_NEGATIVE)).getTitle());
        assertEquals(1, app.getFinishedCount(app.currentPackId));

        settings.findViewById(R.id.reset).performClick();
        ShadowLooper.idleMainLooper();
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, app.getCurrentRound());
        assertEquals(0, app.getFinishedCount(app.currentPackId));
        // The menu's progress title is refreshed on resume, so resume is called on it by hand.
        new Instrumentation().callActivityOnResume(menu);
        assertEquals("Levels passed: 0", text(menu, R.id.ftd3like_menu_progress_title));
    }

    @Test
    public void adFreeTierTakesCoinsAndHidesItsButton() throws Exception {
        Activity settings = openSettings();
        // Adding the difference sets the balance to exactly 1000, whatever it started at.
        app.addCoins(1000 - app.getCoins());

        settings.findViewById(R.id.ad_free_bttn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Remove ads for 300 coins", shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).getTitle());

        // 1000 - 300 = 700; the first tier is now active, its button hides and the next tier's
        // icon appears.
        assertEquals(700, app.getCoins());
        assertFalse(app.isAdsFreeStatusBelow(100));
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.ad_free_bttn).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.add_free_plus_icon).getVisibility());
        // the next tier costs its price less what was paid: 600 - 300
        settings.findViewById(R.id.add_free_plus_icon).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Remove more ads for 300 coins", shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).getTitle());
        // 700 - 300 = 400, and the second tier's icon hides once bought.
        assertEquals(400, app.getCoins());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.add_free_plus_icon).getVisibility());
    }

    @Test
    public void adFreeTierIsRefusedWithoutEnoughCoinsAndOffersTheCoinsStore() throws Exception {
        Activity settings = openSettings();
        assertEquals(100, app.getCoins());

        // The third tier costs 900 against a balance of 100; the first answer confirms the
        // purchase, the second answers the refusal dialog that follows.
        settings.findViewById(R.id.add_free_plus_plus_icon).performClick();
        ShadowLooper.idleMainLooper();
        answer(DialogInterface.BUTTON_POSITIVE);

        AlertDialog refused = answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Not enough coins", shadowOf(refused).getTitle());
        assertEquals("You have 100 coins, you need 900.", shadowOf(refused).getMessage());
        // Nothing is taken or granted, and the refusal's positive button opens the coin store.
        assertEquals(100, app.getCoins());
        assertTrue(app.isAdsFreeStatusBelow(100));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.add_free_plus_plus_icon).getVisibility());
        assertEquals(BuyCoinsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentRowFollowsTheSdkAndAFailedFormLeavesTheStatus() throws Exception {
        // the consent SDK stand-in: not in the EEA, no answer yet: nothing to change
        Activity settings = openSettings();
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.edit_consent_bttn).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.edit_consent_txt).getVisibility());

        // an answer given before: the form can be called again; it fails to load through its listener
        ConsentHelper.getInstance().setStatus(ConsentStatus.OPT_OUT);
        // A new settings activity is built so it reads the changed status, which now shows the
        // edit button.
        settings = Robolectric.buildActivity(FTD3LikeSettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.edit_consent_bttn).getVisibility());
        settings.findViewById(R.id.edit_consent_bttn).performClick();
        ShadowLooper.idleMainLooper();

        // The failed form leaves the status as it was and does not close the screen.
        assertEquals(ConsentStatus.OPT_OUT, ConsentHelper.getInstance().getStatus());
        assertFalse(settings.isFinishing());
    }
}

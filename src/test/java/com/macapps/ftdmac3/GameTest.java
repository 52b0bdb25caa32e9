/*
 * Reaches the game screen through the launcher and levels screen, then polls until the pictures
 * have a size. Taps are touch events on the second picture, scaled from picture pixels to view
 * pixels, and findAll taps every difference of the loaded level. The tests check how found
 * differences are counted, the reward and progress after a win, replays that pay nothing, the
 * end-of-pack flow, hint and ad-free costs, the sound setting, and found differences restored
 * after the screen is rebuilt.
 */
package com.macapps.ftdmac3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The game screen as a player reaches it: launcher, Play, a level on the levels screen.
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GameTest {

    // the screen the activity has just started, created as Android would
    static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call takes the next start
        // in order; the class is loaded from the intent's component name.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<T> next = (ActivityController<T>) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // Looper mode is paused, so work posted during setup runs only once the main looper is
        // idled.
        ShadowLooper.idleMainLooper();
        return next;
    }

    // launcher -> Play -> the levels screen -> a tap on level pos (-> help OK the first time) -> the game with its pictures loaded
    static ActivityController<FTDActivity> play(int pos) throws Exception {
        Activity menu = StartApp.startLauncher();
        menu.findViewById(R.id.start).performClick();
        Activity levels = next(menu).get();
        ListView list = levels.findViewById(R.id.list);
        // Passes the row view, position and id as a real tap would; pos must name a row of the
        // list.
        list.performItemClick(list.getChildAt(pos), pos, pos);
        // Any help panel is dismissed before the game screen is taken from the started intent.
        if (levels.findViewById(R.id.help).getVisibility() == View.VISIBLE) levels.findViewById(R.id.help_ok).performClick();
        return loaded(next(levels));
    }

    static ActivityController<FTDActivity> loaded(ActivityController<FTDActivity> game) throws Exception {
        // Polls at most 100 times, 50 ms apart, about five seconds, until pictureWidth is set; the
        // controller is returned either way, so a later assertion is what fails if loading never
        // finishes.
        for (int i = 0; i < 100 && game.get().pictureWidth == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return game;
    }

    // a tap on the second picture at (x, y) in the picture's own pixels
    static void tap(FTDActivity game, float x, float y) {
        ImageView view = game.pictures[1];
        // For instance, a picture 600 pixels wide shown in a view 300 pixels wide turns x = 30
        // into 15.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                x * view.getWidth() / game.pictureWidth, y * view.getHeight() / game.pictureHeight, 0));
        ShadowLooper.idleMainLooper();
    }

    static String found(FTDActivity game) {
        return ((TextView) game.findViewById(R.id.found_count)).getText().toString();
    }

    static void findAll(FTDActivity game) {
        // Taps each difference at its own coordinates, including any already found.
        for (FTDLevel.Diff d : game.game.level.getDiffs()) tap(game, d.x, d.y);
    }

    static void answer(int button) {
        // Clicks the given button of the most recent dialog, then runs what the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void findingTheDifferencesWinsTheLevelAndContinuesToTheNext() throws Exception {
        FTDActivity game = play(0).get();
        FTDApplication app = game.getGameApp();
        assertEquals(0, game.currentLevel.getIdx());
        assertEquals("Differences found: 0 / 3", found(game));

        // A tap away from every difference leaves the count unchanged and shows the miss mark on
        // the tapped picture.
        tap(game, 30, 2);
        assertEquals("a tap elsewhere finds nothing", "Differences found: 0 / 3", found(game));
        assertEquals(View.VISIBLE, game.missMarks[1].getVisibility());
        FTDLevel.Diff first = game.game.level.getDiffs().get(0);
        tap(game, first.x, first.y);
        assertEquals("Differences found: 1 / 3", found(game));
        tap(game, first.x, first.y);
        assertEquals("a difference is found once", "Differences found: 1 / 3", found(game));
        // findAll taps the first difference again, which is ignored, and finds the other two.
        findAll(game);

        // Winning pays 10 coins, 100 + 10 = 110, and moves the round and the finished count to 1;
        // Continue then loads the second level.
        assertEquals(View.VISIBLE, game.roundEndDialog.getVisibility());
        assertEquals("10", game.dialogCoinsText.getText().toString());
        assertEquals(110, app.getCoins());
        assertEquals(1, app.getCurrentRound());
        assertEquals(1, app.getFinishedCount(null));
        game.dialogContinueButton.performClick();
        assertEquals(1, game.currentLevel.getIdx());
        assertEquals("Level 2", game.levelText.getText().toString());
        assertEquals("Differences found: 0 / 3", found(game));
    }

    @Test
    public void theLastLevelOfThePackEndsInTheEndOfPackFlow() throws Exception {
        // Level index 2 is the last of the pack, so continuing after the win shows the soon view
        // and a dialog offering more levels.
        FTDActivity game = play(2).get();
        assertEquals(2, game.currentLevel.getIdx());
        findAll(game);
        game.dialogContinueButton.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, game.soonView.getVisibility());
        assertEquals("Look for more levels", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("com.brirelin.template.ftclike.FTCGameLikeZallaVioActivity",
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        game.findViewById(R.id.bttn_levels).performClick();
        assertTrue(shadowOf(game).getNextStartedActivity().getComponent().getClassName().endsWith("FTDExg3LikeLevelsActivity"));
    }

    @Test
    public void aFinishedLevelPickedAgainIsReplayedWithoutPayingOrMovingTheProgress() throws Exception {
        // The first play of level 0 pays 10 coins, 100 + 10 = 110; picking level 0 again starts a
        // replay.
        findAll(play(0).get());
        FTDApplication app = (FTDApplication) org.robolectric.RuntimeEnvironment.getApplication();
        ActivityController<FTDActivity> replay = play(0);
        assertEquals(0, replay.get().currentLevel.getIdx());
        assertTrue(app.isReplayingLevel());
        findAll(replay.get());

        // The replay pays nothing, and the round and finished count stay at 1.
        assertEquals(110, app.getCoins());
        assertEquals(1, app.getCurrentRound());
        assertTrue(replay.get().dialogCoinsText.getText().toString().startsWith("0"));
        assertEquals(1, app.getFinishedCount(null));
        replay.get().finish();
        replay.pause().stop().destroy();
        assertFalse("the replay ends with its screen", app.isReplayingLevel());
    }

    @Test
    public void aHintCostsCoinsAndIsRefusedWithoutThem() throws Exception {
        FTDActivity game = play(0).get();
        FTDApplication app = game.getGameApp();
        // A hint asks for 5 coins; confirming takes the balance from 100 to 95 and marks one
        // difference found.
        game.hintButton.performClick();
        assertEquals("Do you really want to get a clue for 5 coins?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(95, app.getCoins());
        assertEquals("Differences found: 1 / 3", found(game));

        // Sets the balance to 3, below the 5 a hint costs, so a dialog refuses the hint; its
        // neutral button asks for a video, and with none loaded coins and count stay.
        app.addCoins(-app.getCoins() + 3);
        game.hintButton.performClick();
        assertEquals("Not enough coins", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("No video is available now. Try later.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, app.getCoins());
        assertEquals("Differences found: 1 / 3", found(game));
    }

    @Test
    public void adFreeTiersBoughtWithCoinsTakeCoinsAndHideTheirButtons() throws Exception {
        FTDActivity game = play(0).get();
        FTDApplication app = game.getGameApp();
        // With the starting 100 coins the first tier is refused and its button stays visible.
        game.adFreeButton.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Not enough coins", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(View.VISIBLE, game.adFreeButton.getVisibility());

        // 100 + 900 = 1000; the first tier leaves 700 and the second 400, a further 300, each
        // hiding its own button while the third tier's stays visible.
        app.addCoins(900);
        game.adFreeButton.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(700, app.getCoins());
        assertEquals(View.INVISIBLE, game.adFreeButton.getVisibility());
        game.addFreePlusButton.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("the second tier costs what the first has not paid", 400, app.getCoins());
        assertEquals(View.INVISIBLE, game.addFreePlusButton.getVisibility());
        assertEquals(View.VISIBLE, game.addFreePlusPlusButton.getVisibility());
    }

    @Test
    public void theSoundButtonTogglesAndPersists() throws Exception {
        FTDActivity game = play(0).get();
        // Sound starts on; one click turns it off and stores false under is_s_e, read with a
        // default of true so the assertion fails if nothing was written.
        assertTrue(game.getGameApp().soundEnabled);
        game.soundButton.performClick();
        assertFalse(game.getGameApp().soundEnabled);
        assertFalse(game.getGameApp().prefs.getBoolean("is_s_e", true));
    }

    @Test
    public void leavingAndComingBackRestoresTheLevelAndWhatWasFound() throws Exception {
        ActivityController<FTDActivity> first = play(1);
        FTDLevel.Diff d = first.get().game.level.getDiffs().get(1);
        tap(first.get(), d.x, d.y);
        // The same intent rebuilds the screen after destroy, as happens when the player comes
        // back.
        Intent intent = first.get().getIntent();
        first.pause().stop().destroy();

        FTDActivity again = loaded(Robolectric.buildActivity(FTDActivity.class, intent).setup()).get();
        assertEquals(1, again.currentLevel.getIdx());
        assertEquals("Differences found: 1 / 3", found(again));
        // found[1] is the difference tapped before leaving, and the first picture's frame is
        // expected to hold three children once it is restored.
        assertTrue(again.game.found[1]);
        assertEquals("the found difference is marked on each picture", 3, again.frames[0].getChildCount());
    }
}

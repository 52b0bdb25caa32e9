/*
 * Boots the smallest AWordGameActivity subclass under Robolectric at a phone size. It checks the
 * first level's letters, the hidden spare answer slots, and the layout heights and positions. It
 * then checks that tapping the answer's letters wins the round.
 */
package com.brirelin.template;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brirelin.common.advar.mobile.IInterstitialManager;
import com.brirelin.template.zallavio.storage.ILevel;

import a4.WordLevel;
import holder.ListHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

// The word-game template as a game of the family builds on it: the smallest subclass, with two word levels.
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WordGameTest {

    /**
     * A level with a fixed answer. It is always Latin, never finished, has no ILevel behind it,
     * and replays as a no-op.
     */
    static class Word extends WordLevel {
        final int idx;
        final String answer;

        Word(int idx, String answer) {
            this.idx = idx;
            this.answer = answer;
        }

        public int getIdx() { return idx; }
        public ILevel getLevel() { return null; }
        public boolean isFinished() { return false; }
        public void replay() {}
        public String getAnswer() { return answer; }
        public boolean isLatin() { return true; }
    }

    /**
     * Each hook the template requires is filled with the least it accepts. Levels come from the
     * zallaVio holder, the layout is ac_game, and there is no interstitial manager.
     */
    public static class WordGame extends AWordGameActivity {
        public int getLevelCount() { return zallaVio.list.size(); }
        public int getRoundLength() { return 0; }
        /**
         * getOrNull makes an index past the last level yield null instead of throwing.
         */
        public WordLevel loadLevel(int levelIdx) { return (WordLevel) zallaVio.getOrNull(levelIdx); }
        public void onNoLevelsLeft() {}
        public void onLevelReady(int idx, WordLevel level, boolean showReviewsDialog) {}
        public void onGameReady() {}
        public void setupViews() { setContentView(R.layout.ac_game); }
        public void setupGameField(ViewGroup viewById) {}
        /**
         * Level 0 is CAT and level 1 is HOUSE, added to the holder's list in that order.
         */
        public void initZallaVio(ListHolder<List<WordLevel>> levels) {
            levels.list.add(new Word(0, "CAT"));
            levels.list.add(new Word(1, "HOUSE"));
        }
        public IInterstitialManager getInterstitialManager() { return null; }
        public void showAdvarAd(boolean showTryAgain) {}
    }

    /**
     * The qualifiers set a 360 by 640 dp phone-sized screen for the layout checks.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theFirstLevelOffersItsLettersAndTypingTheAnswerWinsIt() {
        WordGame game = Robolectric.buildActivity(WordGame.class).setup().get();
        assertEquals("CAT", game.currentLevel.getAnswer());
        List<String> letters = new ArrayList<>();
        for (Button button : game.letterButtons) letters.add(button.getText().toString());
        // Removing each letter once it is found means a repeated letter needs its own button. The
        // buttons may hold more letters than the answer.
        for (char c : "CAT".toCharArray()) assertTrue(letters + " lacks " + c, letters.remove(String.valueOf(c)));
        // CAT has three letters, so the fourth slot's container is GONE.
        assertEquals(View.GONE, ((View) game.answerSlots.get(3).getParent()).getVisibility());
        // at a phone size the question field and the letter buttons get a height and lie on the screen,
        // and the wrong-answer cover is as tall as the answer row it lies over
        assertEquals(game.answerRow.getHeight(), game.answerRowWrong.getHeight());
        int screenHeight = game.getWindow().getDecorView().getHeight();
        for (View view : new View[] {game.findViewById(R.id.game_field), game.letterButtons.get(0)}) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            assertTrue(view + " has no height", view.getHeight() > 0);
            // The view's bottom edge, its top y on screen plus its height, must not pass the decor
            // view's height.
            assertTrue(view + " lies off the screen", location[1] + view.getHeight() <= screenHeight);
        }

        for (char c : "CAT".toCharArray()) {
            for (Button button : game.letterButtons) {
                // Clicks the first visible button that shows each letter in turn; the break keeps
                // it to one click per letter.
                if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(String.valueOf(c))) {
                    button.performClick();
                    break;
                }
            }
        }
        // Placing the last letter ends the round: the end dialog is visible and the answer text
        // shows the word.
        assertEquals(View.VISIBLE, game.roundEndDialog.getVisibility());
        assertEquals("CAT", game.answerText.getText().toString());
    }
}

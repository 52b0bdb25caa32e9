/*
 * Screen for a word-guessing level. onCreate builds a 3-by-6 grid with a delete and a question
 * button in column 5 of the first two rows, which leaves 16 letter buttons, plus 11 answer slots.
 * Tapping a letter copies it into the first empty slot, hides the button and keeps the button as
 * the slot's tag. Tapping the answer row gives back the last placed letter. After each placement
 * onLevelStart checks whether the slots are full; a correct answer shows the round-end dialog with
 * coins, and a wrong one flashes a marker, lowers the reward and clears the slots. onLevelLoaded
 * shows only as many slots as the answer has letters and scatters the answer letters over random
 * buttons.
 */
package com.brirelin.template;

import analytics.Analytics;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravaren.template.TemplateApplication;

import a4.WordLevel;
import game.DeleteClickListener;
import game.QuestionClickListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class AWordGameActivity extends ABaseGameActivity<WordLevel> {

  /**
   * Holds the 16 buttons that carry letters. The delete and question buttons are kept apart from
   * it.
   */
  public List<Button> letterButtons = new ArrayList<>();
  public Button deleteButton, questionButton;
  public TextView answerText;

  public LinearLayout answerRow;
  /**
   * Always holds 11 slots, so an answer can have at most 11 letters, because the slot loops index
   * by answer length.
   */
  public List<TextView> answerSlots = new ArrayList<>();
  public View answerRowWrong;
  public View.OnClickListener letterClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int i = 0;
      // When every slot for the answer is already filled, the click does nothing and the button
      // stays visible.
      while (i < currentLevel.getAnswer().length()) {
        TextView answerSlot = answerSlots.get(i);
        if (answerSlot.getText().length() == 0) {
          Button button = (Button) v;
          answerSlot.setText(button.getText());
          answerSlot.setTag(button);
          button.setVisibility(View.INVISIBLE);
          // onLevelStart acts here as the answer check that runs after every placed letter.
          onLevelStart();
          break;
        }
        i++;
      }
    }
  };

  /**
   * Only slots that were filled from a button have their text cleared and their button shown
   * again. The tag is cleared on every slot.
   */
  public static void resetAnswerSlots(final AWordGameActivity activity) {
    for (TextView answerSlot : activity.answerSlots) {
      if (answerSlot.getTag() instanceof Button) {
        answerSlot.setText("");
        ((Button) answerSlot.getTag()).setVisibility(View.VISIBLE);
      }
      answerSlot.setTag(null);
    }
  }

  @Override
  public void onLevelLoaded() {
    // Slots beyond the answer length are hidden through their parent view, and every slot is
    // emptied.
    for (int index = 0; index < answerSlots.size(); index++) {
      if (index < currentLevel.getAnswer().length()) {
        ((View) answerSlots.get(index).getParent()).setVisibility(View.VISIBLE);
      } else {
        ((View) answerSlots.get(index).getParent()).setVisibility(View.GONE);
      }
      answerSlots.get(index).setText("");
      answerSlots.get(index).setTag(null);
    }
    // Works on a copy so that removing buttons once they are used leaves the field intact.
    List<Button> availableLetterButtons = new ArrayList<>(letterButtons);
    String answer = currentLevel.getAnswer();
    Queue<Character> answerLetters = new LinkedList<>();
    for (char c : answer.toCharArray()) {
      answerLetters.add(c);
    }
    // answer letters go to random buttons, the remaining buttons get random letters
    while (availableLetterButtons.size() > 0) {
      // The first picks take the answer letters in order. For "CAT", three random buttons get C, A
      // and T, and the other 13 get random letters.
      Button button = availableLetterButtons.get(random.nextInt(availableLetterButtons.size()));
      button.setVisibility(View.VISIBLE);
      availableLetterButtons.remove(button);
      Character nextChar = answerLetters.poll();
      if (nextChar != null) {
        // Button text is uppercased, and the check in onLevelStart compares it with getAnswer
        // exactly, so a match needs an answer stored in upper case.
        button.setText(nextChar.toString().toUpperCase());
      } else {
        // The random index runs from 0 to 25 for Latin levels and from 0 to 32 otherwise.
        button.setText(Analytics.getLetter(random.nextInt(currentLevel.isLatin() ? 26 : 33), currentLevel.isLatin()));
      }
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    answerText = (TextView) findViewById(R.id.dialog_answer);

    LinearLayout lettersRoot = (LinearLayout) findViewById(R.id.letters_root);
    lettersRoot.setOrientation(LinearLayout.VERTICAL);
    for (int rowIdx = 0; rowIdx < 3; rowIdx++) {
      LinearLayout row = new LinearLayout(this);
      row.setGravity(Gravity.CENTER_HORIZONTAL);
      lettersRoot.addView(row, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      for (int columnIdx = 0; columnIdx < 6; columnIdx++) {
        View buttonRoot = getLayoutInflater().inflate(R.layout.item_letter, null);
        row.addView(buttonRoot, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Button button = (Button) buttonRoot.findViewById(R.id.button);
        // Column 5 of row 0 becomes delete and column 5 of row 1 becomes question; every other
        // cell becomes a letter button.
        if (rowIdx == 0 && columnIdx == 5) {
          deleteButton = button;
          deleteButton.setText("");
          deleteButton.setBackgroundResource(R.drawable.btn_blue);
          ((ImageView) buttonRoot.findViewById(R.id.image)).setImageResource(R.drawable.cross);
          deleteButton.setOnClickListener(new DeleteClickListener(this));
        } else if (rowIdx == 1 && columnIdx == 5) {
          questionButton = button;
          questionButton.setText("");
          questionButton.setBackgroundResource(R.drawable.btn_blue);
          ((ImageView) buttonRoot.findViewById(R.id.image)).setImageResource(R.drawable.question);
          questionButton.setOnClickListener(new QuestionClickListener(this));
        } else {
          letterButtons.add(button);
          button.setOnClickListener(letterClickListener);
          // Colours alternate as a checkerboard: an even row plus column sum is green and an odd
          // sum is red.
          button.setBackgroundResource((rowIdx + columnIdx) % 2 == 0 ? R.drawable.btn_green : R.drawable.btn_red);
        }
      }
    }

    answerRow = (LinearLayout) findViewById(R.id.answer_row);
    answerRowWrong = findViewById(R.id.answer_row_wrong);
    for (int i = 0; i < 11; i++) {
      View buttonRoot = getLayoutInflater().inflate(R.layout.item_input_letter, null);
      answerRow.addView(buttonRoot, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      TextView textView = (TextView) buttonRoot.findViewById(R.id.text);
      answerSlots.add(textView);
    }
    // tapping the answer row returns the last placed letter to its button
    findViewById(R.id.answer_root).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Scans backwards so that only the last filled slot is cleared on each tap.
        for (int i = answerSlots.size() - 1; i >= 0; i--) {
          TextView answerSlot = answerSlots.get(i);
          if (answerSlot.getText().length() > 0) {
            if (answerSlot.getTag() instanceof Button) {
              ((Button) answerSlot.getTag()).setVisibility(View.VISIBLE);
              answerSlot.setText("");
              answerSlot.setTag(null);
              break;
            }
          }
        }
      }
    });
    // the starting level was shown by super.onCreate, before the buttons and slots existed
    if (currentLevel != null) {
      // Rebuilds the starting level now that the buttons and slots exist.
      onLevelLoaded();
    }
  }

  @Override
  public void onLevelStart() {
    // Returns early while any slot within the answer length is still empty, so the check runs only
    // on a full row.
    for (int index = 0; index < currentLevel.getAnswer().length(); index++) {
      TextView answerSlot = answerSlots.get(index);
      if (answerSlot.getText().length() == 0) {
        return;
      }
    }
    String answerString = "";
    for (int index = 0; index < currentLevel.getAnswer().length(); index++) {
      TextView answerSlot = answerSlots.get(index);
      answerString += answerSlot.getText();
    }
    if (currentLevel.getAnswer().equals(answerString)) {
      onGameReady();
      final Runnable showResult = new Runnable() {
        @Override
        public void run() {
          // Coins are skipped only when the tutorial is enabled and the round was already
          // completed. The dialog then shows 0 together with an explanation.
          if (!TemplateApplication.instance.isTutorialEnabled() || !TemplateApplication.instance.isRoundCompleted()) {
            TemplateApplication.instance.addCoins(roundReward);
          }
          Animation anim = new AlphaAnimation(0.0f, 1.0f);
          anim.setDuration(400);
          roundEndDialog.setVisibility(View.VISIBLE);
          roundEndDialog.startAnimation(anim);
          answerText.setText(currentLevel.getAnswer());

          if (TemplateApplication.instance.isTutorialEnabled() && TemplateApplication.instance.isRoundCompleted()) {
            dialogCoinsText.setText("0\n(" + getString(R.string.coins_per_level_have_been_obtained) + ")");
          } else {
            dialogCoinsText.setText(String.valueOf(roundReward));
          }
          dialogContinueButton.setVisibility(View.VISIBLE);
          // The round is marked completed only after both reward checks above, so a first
          // completion still pays.
          TemplateApplication.instance.setRoundCompleted();
          TemplateApplication.instance.advanceRound();
        }
      };
      // A round length of 0 shows the result at once; otherwise postDelayed waits that many
      // milliseconds.
      if (getRoundLength() == 0) {
        showResult.run();
      } else {
        handler.postDelayed(showResult, getRoundLength());
      }
    } else {
      Animation anim = new AlphaAnimation(0.0f, 1.0f);
      anim.setDuration(400);
      anim.setInterpolator(new DecelerateInterpolator());
      anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}
        @Override
        public void onAnimationEnd(Animation animation) {
          Animation anim = new AlphaAnimation(1.0f, 0.0f);
          anim.setDuration(400);
          anim.setInterpolator(new DecelerateInterpolator());
          answerRowWrong.startAnimation(anim);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {}
      });
      // Each wrong full answer lowers the round reward by the hint price.
      lowerRoundReward(TemplateApplication.instance.getHintPrice());
      answerRowWrong.setVisibility(View.VISIBLE);
      answerRowWrong.startAnimation(anim);
      // The 800 ms delay covers the 400 ms fade-in plus the 400 ms fade-out. After that the slots
      // are cleared, their buttons are shown again, and the marker is hidden.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          resetAnswerSlots(AWordGameActivity.this);
          answerRowWrong.setVisibility(View.INVISIBLE);
        }
      }, 800);
    }
  }
}

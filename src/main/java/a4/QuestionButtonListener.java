/*
 * Handles a tap on the word game's hint button. It looks only at the first empty answer slot and
 * searches the visible letter buttons for the answer's letter at that position, ignoring case. On
 * a match it charges the hint price, moves the letter and lets GameActivity check the answer.
 */
package a4;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravaren.template.GameActivity;
import com.bravaren.template.TemplateApplication;

public class QuestionButtonListener implements View.OnClickListener {

    public final GameActivity activity;

    public QuestionButtonListener(GameActivity activity) {
        this.activity = activity;
    }

    // a hint puts the right letter into the first empty slot and lowers the round's reward
    @Override
    public void onClick(View v) {
        String answer = activity.currentLevel.getAnswer();
        for (int i = 0; i < answer.length(); i++) {
            TextView slot = activity.answerLetters.get(i);
            if (slot.getText().length() > 0) {
                continue;
            }
            String letter = String.valueOf(answer.charAt(i));
            for (Button button : activity.letterButtons) {
                if (button.getVisibility() == View.VISIBLE && letter.equalsIgnoreCase(button.getText().toString())) {
                    activity.lowerRoundReward(TemplateApplication.instance.getHintPrice());
                    slot.setText(button.getText());
                    // The slot keeps, as its tag, the button its letter came from.
                    slot.setTag(button);
                    button.setVisibility(View.INVISIBLE);
                    GameActivity.checkAnswer(activity);
                    return;
                }
            }
            // If no visible button matches, the search ends here: no slot is filled and no price
            // is taken.
            return;
        }
    }
}

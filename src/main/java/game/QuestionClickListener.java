/*
 * A click opens the activity's hint dialog at the application's hint price and hands it openLetter
 * as the Runnable to run. openLetter walks the answer slots of the current level and fills the
 * first empty one from a matching letter button.
 */
package game;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravaren.template.TemplateApplication;
import com.brirelin.template.AWordGameActivity;
import com.brirelin.template.R;


public class QuestionClickListener implements View.OnClickListener {

    public final AWordGameActivity activity;

    public QuestionClickListener(AWordGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showHintDialog(TemplateApplication.instance.getHintPrice(), activity.getString(R.string.open_letter),
                activity.getString(R.string.use_hint), new Runnable() {
                    @Override
                    public void run() {
                        openLetter();
                    }
                });
    }

    // puts the right letter into the first empty slot, taken from a letter button still on the field
    public void openLetter() {
        String answer = activity.currentLevel.getAnswer();
        for (int i = 0; i < answer.length(); i++) {
            TextView slot = activity.answerSlots.get(i);
            // Slots that already hold a letter are passed over. For the answer "CAT" with C
            // already in place, the search is for an A button for slot 1.
            if (slot.getText().length() > 0) {
                continue;
            }
            String letter = String.valueOf(answer.charAt(i));
            for (Button button : activity.letterButtons) {
                // Only visible buttons count, and the match ignores case. Hiding the button and
                // tagging the slot with it marks the letter as used.
                if (button.getVisibility() == View.VISIBLE && letter.equalsIgnoreCase(button.getText().toString())) {
                    slot.setText(button.getText());
                    slot.setTag(button);
                    button.setVisibility(View.INVISIBLE);
                    activity.onLevelStart();
                    return;
                }
            }
            // If no visible button carries the letter, nothing is filled and later empty slots are
            // not tried.
            return;
        }
    }
}

/*
 * Click handler that resets the answer slots of its word game activity through
 * AWordGameActivity.resetAnswerSlots and ignores the clicked view.
 */
package game;

import android.view.View;

import com.brirelin.template.AWordGameActivity;

public class DeleteClickListener implements View.OnClickListener {

    public final AWordGameActivity activity;

    public DeleteClickListener(AWordGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AWordGameActivity.resetAnswerSlots(activity);
    }
}

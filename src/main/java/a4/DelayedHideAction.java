/*
 * Runnable that clears the answer through GameActivity.clearAnswer and then hides the activity's
 * answerRowWrong view while leaving its layout space in place.
 */
package a4;

import android.view.View;

import com.bravaren.template.GameActivity;

public class DelayedHideAction implements Runnable {

    public final GameActivity activity;

    public DelayedHideAction(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GameActivity.clearAnswer(activity);
        activity.answerRowWrong.setVisibility(View.INVISIBLE);
    }
}

/*
 * Runs when a round is solved. It pays the round reward unless that reward was already paid, then
 * fades the end dialog in over 400 ms with the answer and the coins won. Last, it marks the round
 * completed and moves on to the next round.
 */
package a4;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.bravaren.template.GameActivity;
import com.bravaren.template.R;
import com.bravaren.template.TemplateApplication;

public class RoundEndAction implements Runnable {

    public final GameActivity activity;

    public RoundEndAction(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // An earlier completion counts only while the tutorial is on. The flag is read here,
        // before setRoundCompleted below sets it for this round.
        boolean alreadyPaid = TemplateApplication.instance.isTutorialEnabled() && TemplateApplication.instance.isRoundCompleted();
        if (!alreadyPaid) {
            TemplateApplication.instance.addCoins(activity.roundReward);
        }
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(400);
        activity.roundEndDialog.setVisibility(View.VISIBLE);
        activity.roundEndDialog.startAnimation(anim);
        activity.answerText.setText(activity.currentLevel.getAnswer());
        if (alreadyPaid) {
            activity.dialogCoinsText.setText("0\n(" + activity.getString(R.string.coins_per_level_have_been_obtained) + ")");
        } else {
            activity.dialogCoinsText.setText(String.valueOf(activity.roundReward));
        }
        activity.continueButton.setVisibility(View.VISIBLE);
        TemplateApplication.instance.setRoundCompleted();
        TemplateApplication.instance.advanceRound();
    }
}

/*
 * Shows the end-of-round dialog. It pays the round reward unless the reward was already paid, and
 * fades the dialog in over 400 ms. It shows either the coins won or 0 with a note, refreshes the
 * win banner and shows the Continue button. For a level that is not a replay, it then marks the
 * round completed and advances it.
 */
package game;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.bravaren.template.TemplateApplication;
import com.brirelin.template.ASimpleGameActivity;
import com.brirelin.template.R;

public class ShowWinRunnable implements Runnable {

    public final ASimpleGameActivity<?> activity;

    public ShowWinRunnable(ASimpleGameActivity<?> activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // a replayed level has been paid for and does not move the progress
        boolean replay = activity.getGameApp().isReplayingLevel();
        // && binds before ||, so a tutorial round that is already completed also counts as paid.
        // Unlike a replay, it still reaches the completion and advance calls below.
        boolean alreadyPaid = replay || TemplateApplication.instance.isTutorialEnabled() && TemplateApplication.instance.isRoundCompleted();
        if (!alreadyPaid) {
            TemplateApplication.instance.addCoins(activity.roundReward);
        }
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(400);
        activity.roundEndDialog.setVisibility(View.VISIBLE);
        activity.roundEndDialog.startAnimation(anim);
        if (alreadyPaid) {
            activity.dialogCoinsText.setText("0\n(" + activity.getString(R.string.coins_per_level_have_been_obtained) + ")");
        } else {
            activity.dialogCoinsText.setText(String.valueOf(activity.roundReward));
        }
        activity.winBannerManager.manageBannerAd(null);
        activity.dialogContinueButton.setVisibility(View.VISIBLE);
        if (replay) return;
        TemplateApplication.instance.setRoundCompleted();
        TemplateApplication.instance.advanceRound();
    }
}

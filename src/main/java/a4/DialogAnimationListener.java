/*
 * Animation listener that reacts only when the watched animation ends, by fading the activity's
 * answerRowWrong view from fully opaque to transparent; the start and repeat events do nothing.
 */
package a4;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.bravaren.template.GameActivity;

public class DialogAnimationListener implements Animation.AnimationListener {

    public final GameActivity activity;

    public DialogAnimationListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        // The fade runs for 400 ms, and the DecelerateInterpolator makes it fast at first and slow
        // toward the end.
        fadeOut.setDuration(400);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        activity.answerRowWrong.startAnimation(fadeOut);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

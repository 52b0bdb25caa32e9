/*
 * Fades a view in from transparent to opaque over the given number of milliseconds, slowing toward
 * the end through a DecelerateInterpolator.
 */
package anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

public class FadeAnimator {

    public static void fadeIn(View view, int durationMillis) {
        AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
        fade.setDuration(durationMillis);
        fade.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(fade);
    }
}

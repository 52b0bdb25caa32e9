/*
 * Click handler that passes its activity to GameActivity.clearAnswer on each click and ignores the
 * clicked view.
 */
package a4;

import android.view.View;

import com.bravaren.template.GameActivity;

public class CrossButtonListener implements View.OnClickListener {

    public final GameActivity activity;

    public CrossButtonListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GameActivity.clearAnswer(activity);
    }
}

/*
 * Main screen for a game without level packs that shows progress as "finished / total" in a text
 * view. The count is rebuilt whenever the notice is managed, and after a progress reset.
 */
package com.brirelin.template.ftclike.nopacks;

import android.view.View;
import android.widget.TextView;

import com.brirelin.template.R;
import com.brirelin.template.ftclike.FTCGameLikeApplication;
import com.brirelin.template.ftclike.FTCGameLikeMainActivity;

public class NoPacksMainActivity extends FTCGameLikeMainActivity {

    @Override
    public void onProgressReset() {
        // After a reset only the notice is refreshed, which also rewrites the count text.
        this.manageNotice();
    }

    @Override
    public void setMainLayout() {
        this.setContentView(R.layout.ac_main_no_packs);
    }

    @Override
    public void manageNotice() {
        super.manageNotice();

        // Layouts without this view skip the count entirely.
        View v = this.findViewById(R.id.text_levels_passed);
        if (v != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.getApp().getFinishedCount(null)).append(" / ");
            int maxLevels = 0;
            FTCGameLikeApplication.LevelsWithDir defaultLevels = this.getApp().loadLevels(null, false);
            // Total stays 0 if any link in the chain is null. For example, 5 finished out of 40
            // loaded levels shows "5 / 40", and a failed load shows "5 / 0".
            if (defaultLevels != null && defaultLevels.levels != null && defaultLevels.levels.getLevels() != null) maxLevels = defaultLevels.levels.getLevels().size();
            sb.append(maxLevels);
            ((TextView)v).setText(sb.toString());
        }
    }
}

/*
 * Main menu screen that gives its base activity the game name, the levels screen class and a
 * progress line, and rewrites that line whenever onNoticeUpdated is called.
 */
package com.macapps.ftdmac3;

import android.widget.TextView;

import com.brirelin.template.ftclike.ftdexg3like.FTDExg3LikeLevelsActivity;
import com.brirelin.template.ftclike.ftdexg3like.FTDExg3LikeMainActivity;

// The launcher: the main menu of the game.
public class MainMenuActivity extends FTDExg3LikeMainActivity {

    @Override
    public String getGameName() {
        return getString(R.string.app_name);
    }

    @Override
    public String getProgressTitle() {
        // Only finished levels of the app's current pack are counted; for 7 such levels the text
        // is the levels_passed string followed by ": 7".
        return getString(R.string.levels_passed) + ": " + getApp().getFinishedCount(getApp().currentPackId);
    }

    @Override
    public Class getLevelsActivityClass() {
        return FTDExg3LikeLevelsActivity.class;
    }

    @Override
    public void onNoticeUpdated() {
        TextView progress = (TextView) findViewById(R.id.ftd3like_menu_progress_title);
        // If the layout has no progress view, nothing is updated.
        if (progress != null) progress.setText(getProgressTitle());
    }
}

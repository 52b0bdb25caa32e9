/*
 * Settings screen that reuses FTD3LikeSettingsActivity but returns this game's application, cast
 * to FTDSmi2LikeApplication.
 */
package com.brirelin.template.ftclike.ftdsmi2like;

import com.brirelin.template.ftclike.FTCGameLikeApplication;
import com.brirelin.template.ftclike.ftd3like.FTD3LikeSettingsActivity;

public class FTDSmi2LikeSettingsActivity extends FTD3LikeSettingsActivity {
    @Override
    public FTCGameLikeApplication getGameApplication() {
        return (FTDSmi2LikeApplication)this.getApplication();
    }
}

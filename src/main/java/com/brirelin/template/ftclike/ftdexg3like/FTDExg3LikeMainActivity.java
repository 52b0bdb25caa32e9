/*
 * Main menu screen whose start button records a privacy event when promotion is enabled, then
 * opens the levels screen returned by getLevelsActivityClass.
 */
package com.brirelin.template.ftclike.ftdexg3like;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brirelin.common.Constants;
import com.brirelin.template.R;
import com.brirelin.template.ftclike.ftdtim2like.FTDTim2LikeMainActivity;

public abstract class FTDExg3LikeMainActivity
        extends FTDTim2LikeMainActivity {

    @Override
    public void setMainLayout() {
        setContentView(R.layout.ac_main_ftdexg3like_r1_w_flags_no_anclix_no_lvl_bttn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final View startButton = findViewById(R.id.start);
        if (startButton != null) {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Any exception from the privacy report is swallowed, so pressing start still
                    // goes on to open the levels screen.
                    try {
                        if (getApp().isPromoEnabled()) {
                            getApp().adManager.privacyEvent(
                                    Constants.PrivacyEvent.PLAY_BUTTON_PRESSED,
                                    getApp().getPolicyVersion());
                        }
                    } catch (Exception e) {}
                    Intent intent = new Intent(FTDExg3LikeMainActivity.this, getLevelsActivityClass());
                    // CLEAR_TOP brings back an existing levels screen in the task and finishes the
                    // activities above it, instead of stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
    }
}

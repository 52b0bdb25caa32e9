/*
 * Game screen base that builds on the shared game activity and, once no levels remain, makes the
 * levels button return to the level list screen of the application.
 */
package com.brirelin.template.ftclike.ftdsmi2like;

import android.content.Intent;
import android.view.View;

import com.brirelin.template.R;
import com.brirelin.template.ftclike.FTCGameLikeActivity;
import com.brirelin.template.zallavio.storage.ILevel;
import com.brirelin.template.zallavio.storage.ILevelSD;

public abstract class FTDSmi2LikeActivity<L extends ILevel, LSD extends ILevelSD>
        extends FTCGameLikeActivity<L, LSD> {

    @Override
    public FTDSmi2LikeApplication getGameApp() {
        return (FTDSmi2LikeApplication) getApplication();
    }

    @Override
    public void onNoLevelsLeft() {
        super.onNoLevelsLeft();
        // The button may be missing from the current layout, so a listener is attached only when
        // the view is found.
        final View levelsButton = findViewById(R.id.bttn_levels);
        if (levelsButton != null) {
            levelsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FTDSmi2LikeActivity.this, getGameApp().getLevelsActivityClass());
                    // CLEAR_TOP brings back an existing level list activity and closes the screens
                    // above it, rather than opening another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
    }
}

/*
 * Adds a bonus-level entry to the main screen: a button opens PFDZallaVioActivity, and a bulb
 * image marks when bonus packs are waiting. onCreate assigns bulbView and wires the button.
 * manageNotice reuses bulbView, so it expects onCreate to have run first. The subclass supplies
 * the layout through setMainLayout.
 */
package com.brirelin.template.ftclike.pfd;

import util.ErrorLogger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirelin.template.R;
import com.brirelin.template.ftclike.FTCGameLikeMainActivity;
import com.brirelin.template.zallavio.storage.ZallaVio;
import com.brirelin.template.zallavio.storage.PFDZallaVio;

import java.util.List;

public abstract class PFDMainActivity extends FTCGameLikeMainActivity {

    public static final int NONE = 0;

    public ImageView bulbView;

    @Override
    public void setMainLayout() {
        setContentView(R.layout.ac_main_pfd);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.bulbView = (ImageView) this.findViewById(R.id.pfd_bulb);
        // The bulb starts hidden until manageNotice finds a qualifying pack.
        this.bulbView.setVisibility(View.INVISIBLE);

        this.findViewById(R.id.pfd_bttn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty pack list shows a toast and stops. If the lookup throws, the error
                    // is only logged and the activity still opens.
                    if (PFDMainActivity.this.getApp().getPacks(true, false).getPfdPacks().isEmpty()) {
                        Toast.makeText(PFDMainActivity.this, PFDMainActivity.this.getString(R.string.no_bonus_levels), Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception e) {
                    ErrorLogger.logError("PFDMainActivity onCreate e:", e, "studio_tmplt_old", e);
                }
                Intent intent = new Intent(PFDMainActivity.this, PFDZallaVioActivity.class);
                // CLEAR_TOP reuses an existing instance of the target activity and removes the
                // activities above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PFDMainActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void manageNotice() {
        super.manageNotice();

        try {
            // Hiding the bulb first lets it disappear once no pack qualifies. If a later step
            // throws, the bulb stays hidden.
            this.bulbView.setVisibility(View.INVISIBLE);
            List<PFDZallaVio> list = this.getApp().getPacks(true, false).getPfdPacks();
            if (list != null) {
                // show the bulb while some pack is neither downloaded nor viewed
                for (ZallaVio pack : list) {
                    if (!this.getApp().isPackExtracted(pack.getId()) && !this.getApp().hasSavedData(pack.getId())) {
                        this.bulbView.setVisibility(View.VISIBLE);
                        // One qualifying pack is enough, so the loop stops at the first one.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("PFDMainActivity cannot manage bulb e: ", e, "studio_tmplt_old", e);
        }
    }
}

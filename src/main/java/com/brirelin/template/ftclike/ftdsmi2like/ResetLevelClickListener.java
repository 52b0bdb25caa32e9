/*
 * Shows a confirmation dialog when a pack's reset control is clicked; confirming passes this
 * listener to ResetConfirmListener, which clears that pack's progress, while the negative button
 * just closes the dialog.
 */
package com.brirelin.template.ftclike.ftdsmi2like;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.brirelin.template.R;

public class ResetLevelClickListener implements View.OnClickListener {
    public final String packId;
    public final int position;
    public final FTDSmi2LikeLevelPacksAdapter adapter;

    public ResetLevelClickListener(final FTDSmi2LikeLevelPacksAdapter adapter, final int position, final String packId) {
        this.adapter = adapter;
        this.position = position;
        this.packId = packId;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
        builder.setTitle(adapter.app.getString(R.string.reset_level));
        // String.format fills the description's placeholder with the position prefixed by '#', so
        // position 3 yields "#3".
        builder.setMessage(String.format(adapter.app.getString(R.string.reset_level_packs_desc), "#" + position));
        builder.setPositiveButton(adapter.app.getString(R.string.ok), new ResetConfirmListener(this));
        // The handler is empty because an AlertDialog button closes the dialog by default, so
        // declining changes nothing.
        builder.setNegativeButton(adapter.app.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}

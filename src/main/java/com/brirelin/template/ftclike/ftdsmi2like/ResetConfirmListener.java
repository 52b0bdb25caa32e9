/*
 * Runs the confirmed pack reset, reaching the pack id, adapter, activity and app through the click
 * listener that built the dialog.
 */
package com.brirelin.template.ftclike.ftdsmi2like;

import android.content.DialogInterface;

public class ResetConfirmListener implements DialogInterface.OnClickListener {
    public final ResetLevelClickListener listener;

    public ResetConfirmListener(final ResetLevelClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing is refreshed when clearing the pack's progress returns false.
        if (listener.adapter.app.clearPackProgress(listener.packId)) {
            listener.adapter.activity.rebuildPackCache();
            listener.adapter.activity.updateCounter();
            listener.adapter.notifyDataSetChanged();
        }
    }
}

/*
 * Receives broadcasts, but its onReceive takes no action on any context or intent it gets.
 */
package com.brirelin.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}

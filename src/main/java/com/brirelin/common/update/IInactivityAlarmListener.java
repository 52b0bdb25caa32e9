/*
 * Callback receiving the context and intent of a fired inactivity alarm.
 */
package com.brirelin.common.update;

import android.content.Context;
import android.content.Intent;

public interface IInactivityAlarmListener
{
	public void inactivityAlarmFired(Context context, Intent intent);
	
}

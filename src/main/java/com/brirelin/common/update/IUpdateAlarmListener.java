/*
 * Callback contract whose one method receives the Context and the Intent delivered when an alarm
 * fires.
 */
package com.brirelin.common.update;

import android.content.Context;
import android.content.Intent;

public interface IUpdateAlarmListener {
	void alarmFired(Context context, Intent intent);
}

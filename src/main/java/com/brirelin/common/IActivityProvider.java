/*
 * Single getter that hands out an Android Activity.
 */
package com.brirelin.common;

import android.app.Activity;

public interface IActivityProvider {
	Activity getActivity();
}

/*
 * Single-method callback contract for a network-change event; only a Context is passed, not an
 * Intent.
 */
package com.brirelin.common.update;

import android.content.Context;

public interface IUpdateNetworkListener {
	void networkChangeFired(Context context);
}

/*
 * Single-method callback contract for a boot event, receiving only a Context and no Intent.
 */
package com.brirelin.common.update;

import android.content.Context;

public interface IUpdateBootListener
{
	void bootFired(Context context);
}

/*
 * Single getter that hands out an Android Context.
 */
package com.brirelin.common;

import android.content.Context;

public interface IContextProvider {
	Context getContext();
}

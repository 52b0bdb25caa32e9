// Stand-in for myTarget's MyTargetManager: its internal initialisation step does nothing here.
package com.my.target.common;

import android.content.Context;

public class MyTargetManager {
    public static void a(Context context) {
    }
}

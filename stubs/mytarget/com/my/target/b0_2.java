// Stand-in for a myTarget internal class (b0_2): its handlers do nothing here.
package com.my.target;

import android.view.MotionEvent;
import android.view.View;

public class b0_2 {
    public static class e_2 {
    }

    public static boolean a(e_2 owner, View view, MotionEvent event) {
        return false;
    }
}

// Stand-in for a myTarget internal class (f5_2): its handlers do nothing here.
package com.my.target;

import android.view.MotionEvent;
import android.view.View;

public class f5_2 {
    public static class b_2 {
    }

    public static boolean a(b_2 owner, View view, MotionEvent event) {
        return false;
    }
}

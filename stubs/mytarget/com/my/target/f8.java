// Stand-in for a myTarget internal class (f8): its handlers do nothing here.
package com.my.target;

import android.view.MotionEvent;
import android.view.View;

public class f8 {
    public static boolean g(f8 owner, View view, MotionEvent event) {
        return false;
    }
}

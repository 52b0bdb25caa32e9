// Stand-in for a myTarget internal class (g7): its handlers do nothing here.
package com.my.target;

import android.view.View;

public class g7 {
    public static void b(g7 owner, View view) {
    }

    public static void c(g7 owner, View view) {
    }
}

// Stand-in for a myTarget internal class (r3_2): its handlers do nothing here.
package com.my.target;

import android.view.View;

public class r3_2 {
    public static void a(r3_2 owner, View view) {
    }

    public static void b(r3_2 owner, g3_2 action, View view) {
    }
}

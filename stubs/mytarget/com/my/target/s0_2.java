// Stand-in for a myTarget internal class (s0_2): its handlers do nothing here.
package com.my.target;

import android.view.View;

public class s0_2 {
    public static void a(s0_2 owner, View view) {
    }
}

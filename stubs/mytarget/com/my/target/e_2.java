// Stand-in for a myTarget internal class (e_2): its handlers do nothing here.
package com.my.target;

import android.view.View;

public class e_2 {
    public static void a(e_2 owner, View view) {
    }
}

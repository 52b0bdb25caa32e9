// Stand-in for a myTarget internal class (d6): its handlers do nothing here.
package com.my.target;

import android.view.View;

public class d6 {
    public static void a(d6 owner, boolean checked) {
    }

    public static void b(d6 owner, boolean checked) {
    }

    public static void c(d6 owner, View view) {
    }
}

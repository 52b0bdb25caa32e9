// Stand-in for a myTarget internal class (o7): its handlers do nothing here.
package com.my.target;

import android.view.View;

public class o7 {
    public static void a(o7 owner, View view) {
    }
}

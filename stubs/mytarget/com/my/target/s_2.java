// Stand-in for a myTarget internal class (s_2): its handlers do nothing here.
package com.my.target;

import android.view.View;

public class s_2 {
    public static void a(s_2 owner, View view) {
    }
}

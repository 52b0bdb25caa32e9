// Stand-in for a myTarget internal class (c8): its handlers do nothing here.
package com.my.target;

import android.content.Context;

public class c8 {
    public static void a(Context context) {
    }
}

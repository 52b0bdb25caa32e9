// Stand-in for a myTarget internal class (g_2): its handlers do nothing here.
package com.my.target;

import android.view.View;

import com.my.target.common.menu.MenuAction;

public class g_2 {
    public static void a(g_2 owner, MenuAction action, View view) {
    }
}

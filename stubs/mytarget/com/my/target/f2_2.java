// Stand-in for a myTarget internal class (f2_2): its handlers do nothing here.
package com.my.target;

public class f2_2 {
    public static void a(f2_2 owner, m4_2 model, float ratio, j2_2 point, String failureReason) {
    }
}

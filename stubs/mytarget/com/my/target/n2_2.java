// Stand-in for a myTarget internal class (n2_2): its handlers do nothing here.
package com.my.target;

public class n2_2 {
    public static void b(n2_2 owner, m4_2 model, float ratio, r2_2 point, String failureReason) {
    }
}

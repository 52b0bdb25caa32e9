// Stand-in for a myTarget internal class (z8): its handlers do nothing here.
package com.my.target;

public class z8 {
    public static void a(String message) {
    }
}

// Stand-in for myTarget's MyTargetPrivacy: the user's consent goes nowhere here.
package com.my.target.common;

public class MyTargetPrivacy {
    public static void setUserConsent(boolean consent) {
    }
}

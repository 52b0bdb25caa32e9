// Stand-in for myTarget's MyTargetPrivacy: keeps the user's consent.
package com.my.target.common;

public class MyTargetPrivacy {
    public static Boolean userConsent;

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }
}

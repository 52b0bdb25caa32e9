// Stand-in for Google Mobile Ads' AdSize: the banner size constant.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Has no width or height here, unlike the SDK's 320x50 banner.
     */
    public static final AdSize BANNER = new AdSize();
}

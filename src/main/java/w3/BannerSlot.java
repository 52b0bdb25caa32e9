/*
 * Mutable holder that pairs a banner view with its ad part and an extra object; toString prints
 * all three.
 */
package w3;

import android.view.View;

import com.brirelin.common.ads.storage.v2.AdPart;

public class BannerSlot {

    public View view;
    public AdPart part;
    public Object extra;

    @Override
    public String toString() {
        return "BannerSlot{view=" + view + ", part=" + part + ", extra=" + extra + "}";
    }
}

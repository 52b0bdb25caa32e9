// Stand-in for the Vungle SDK's AdConfig: playback settings (nothing is played here).
package com.vungle.warren;

public class AdConfig {
    public void setBackButtonImmediatelyEnabled(boolean enabled) {
    }

    public void setMuted(boolean muted) {
    }
}

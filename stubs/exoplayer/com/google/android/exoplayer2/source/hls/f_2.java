// Stand-in for ExoPlayer's HLS sample stream wrapper (obfuscated f_2): its flag and its prepare step, which does nothing here.
package com.google.android.exoplayer2.source.hls;

public class f_2 {
    public boolean C;

    public void C() {
    }
}

package com.macapps.ftdmac3;

import java.util.List;

// The differences of the level on screen: which are found, and how many are left (counter).
public class GameState {

    public final FTDLevel level;
    public final boolean[] found;
    public int counter;

    public GameState(FTDLevel level) {
        this.level = level;
        List<FTDLevel.Diff> diffs = level.getDiffs();
        // A level with a null diff list counts as having no differences, so counter starts at 0.
        found = new boolean[diffs == null ? 0 : diffs.size()];
        counter = found.length;
    }

    // the index of a difference not found yet at (x, y) in picture pixels, or -1
    public int findAt(float x, float y) {
        for (int i = 0; i < found.length; i++) {
            FTDLevel.Diff diff = level.getDiffs().get(i);
            // Squared distances avoid a square root; the circle's edge counts as a hit. For
            // example, a diff at (100, 100) with r 20 and a tap at (112, 116): 144 + 256 = 400 ≤
            // 400, a hit.
            if (!found[i] && (x - diff.x) * (x - diff.x) + (y - diff.y) * (y - diff.y) <= diff.r * diff.r) return i;
        }
        return -1;
    }

    public int firstLeft() {
        for (int i = 0; i < found.length; i++) {
            if (!found[i]) return i;
        }
        return -1;
    }

    /**
     * A second mark of the same difference changes nothing, so counter never drops below 0.
     */
    public void markFound(int i) {
        if (!found[i]) {
            found[i] = true;
            counter--;
        }
    }
}

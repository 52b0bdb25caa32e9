/*
 * Keeps the saved data for a pack's levels in an ordered list, appended one level at a time. It
 * counts finished levels, looks up a level's data by index with a fallback, passes the list to a
 * ProgressCalculator, and checks whether the list holds entries for every level.
 */
package com.brirelin.template.zallavio.storage;

import java.util.ArrayList;
import java.util.List;

import levels.ProgressCalculator;

public class ZallaVioSD<LSD extends ILevelSD> {
    private List<LSD> levelsSavedData = new ArrayList<LSD>();

    public void addLevelSD(LSD levelsSavedData) {
        this.levelsSavedData.add(levelsSavedData);
    }

    public int getFinnishedCount() {
        int count = 0;
        for (LSD levelSavedData : levelsSavedData) {
            // A level that is not downloaded counts as 0 even if it is marked finished; only
            // downloaded, finished levels add 1.
            count += levelSavedData.isNotDownloaded() ? 0 : levelSavedData.isFinnished() ? 1 : 0;
        }
        return count;
    }

    /**
     * An index past the end returns def: with 3 entries, index 5 gives def.
     */
    public LSD getLevelSD(int index, LSD def) {
        return index < levelsSavedData.size() ? levelsSavedData.get(index) : def;
    }

    public List<LSD> getLevelsSavedData() {
        return levelsSavedData;
    }

    public float getProgress(ProgressCalculator<LSD> calc) {
        return calc.getProgress(levelsSavedData);
    }

    /**
     * Only the number of stored entries is compared, not whether those levels are finished: 10
     * entries against a levelCount of 10 gives true even if none are finished.
     */
    public boolean isCompleted(int levelCount) {
        return levelsSavedData.size() >= levelCount;
    }

    @Override
    public String toString() {
        return "ZallaVioSD{" +
                "levelsSavedData=" + levelsSavedData +
                '}';
    }
}

/*
 * The state is held in public fields; replay resets part of it and getProgress reports it.
 */
package com.macapps.ftdmac3;

import com.brirelin.template.zallavio.storage.ILevelSD;

// Saved state of one level: finished or not, and which differences are found.
public class FTDLevelSD implements ILevelSD {

    public boolean finished;
    public boolean notDownloaded;
    public boolean[] found;

    @Override
    public boolean isFinnished() {
        return finished;
    }

    @Override
    public void replay() {
        // Clearing found drops the record of found differences, so the level restarts from
        // nothing; notDownloaded keeps its value.
        finished = false;
        found = null;
    }

    @Override
    public boolean isNotDownloaded() {
        return notDownloaded;
    }

    @Override
    public float getProgress() {
        // Progress is all or nothing: only the finished flag counts, not how many differences are
        // found.
        return finished ? 1f : 0f;
    }

    @Override
    public String toString() {
        return "FTDLevelSD{finished=" + finished + "}";
    }
}

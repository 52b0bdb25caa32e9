/*
 * Wraps a level and its saved state as a GameLevel, together with its position and an optional
 * directory. isFinished and replay are passed straight to the saved-state object, so a Round built
 * with a null levelSD fails on those calls.
 */
package com.brirelin.template.zallavio.storage;

import game.GameLevel;

import java.io.File;

public class Round<L extends ILevel, LSD extends ILevelSD> extends GameLevel {
    private int idx;
    private L level;
    private File zallaVioDir;
    private LSD levelSD;

    public Round(int idx, L level, File zallaVioDir, LSD levelSD) {
        this.idx = idx;
        this.level = level;
        this.zallaVioDir = zallaVioDir;
        this.levelSD = levelSD;
    }

    @Override
    public int getIdx() {
        return idx;
    }

    @Override
    public L getLevel() {
        return level;
    }

    public File getZallaVioDir() {
        return zallaVioDir;
    }

    public LSD getLevelSD() {
        return levelSD;
    }

    /**
     * True only when a directory was given; a null directory means the round is not external.
     */
    public boolean isExternal() {
        return zallaVioDir != null;
    }

    @Override
    public boolean isFinished() {
        return levelSD.isFinnished();
    }

    @Override
    public void replay() {
        levelSD.replay();
    }

    @Override
    public String toString() {
        return "Round{" +
                "idx=" + idx +
                ", level=" + level +
                ", zallaVioDir=" + zallaVioDir +
                ", levelSD=" + levelSD +
                '}';
    }
}

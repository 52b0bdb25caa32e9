/*
 * Holds two lists of packs, regular ZallaVio packs and PFDZallaVio packs, and finds a pack by id
 * in either list. getAnyPack searches the regular list first and then the PFD list. Lookups and
 * sizes treat a null list as empty, so an instance built with the no-argument constructor answers
 * null and 0 until the lists are set.
 */
package com.brirelin.template.zallavio.storage;

import java.util.List;

public class LevelPacks {
    /**
     * Stays null until it is set through the constructor or the setter.
     */
    private List<ZallaVio> levelPacks;
    private List<PFDZallaVio> pfdPacks;

    public LevelPacks() {
    }

    public LevelPacks(List<ZallaVio> levelPacks, List<PFDZallaVio> pfdPacks) {
        this.levelPacks = levelPacks;
        this.pfdPacks = pfdPacks;
    }

    /**
     * A regular pack wins over a PFD pack with the same id; the result is null when neither list
     * has a match.
     */
    public ZallaVio getAnyPack(String packId) {
        ZallaVio pack = getPack(packId);
        if (pack == null) {
            pack = getPFDPack(packId);
        }
        return pack;
    }

    public List<ZallaVio> getLevelPacks() {
        return levelPacks;
    }

    public PFDZallaVio getPFDPack(String id) {
        if (pfdPacks == null) {
            return null;
        }

        // Returns the first pack whose id equals the given one, so later duplicates are never
        // reached.
        for (PFDZallaVio zallaVio : pfdPacks) {
            if (zallaVio.getId().equals(id)) {
                return zallaVio;
            }
        }
        return null;
    }

    public ZallaVio getPack(String id) {
        if (levelPacks == null) {
            return null;
        }

        // Same first-match search as getPFDPack, run over the regular list.
        for (ZallaVio zallaVio : levelPacks) {
            if (zallaVio.getId().equals(id)) {
                return zallaVio;
            }
        }
        return null;
    }

    public List<PFDZallaVio> getPfdPacks() {
        return pfdPacks;
    }

    public int pfdSize() {
        // A null list counts as 0 rather than throwing.
        return pfdPacks == null ? 0 : pfdPacks.size();
    }

    public void setLevelPacks(List<ZallaVio> levelPacks) {
        this.levelPacks = levelPacks;
    }

    public void setPfdPacks(List<PFDZallaVio> pfdPacks) {
        this.pfdPacks = pfdPacks;
    }

    public int size() {
        return levelPacks == null ? 0 : levelPacks.size();
    }

    @Override
    public String toString() {
        return "LevelPacks{" +
                "levelPacks=" + levelPacks +
                ", pfdPacks=" + pfdPacks +
                '}';
    }
}

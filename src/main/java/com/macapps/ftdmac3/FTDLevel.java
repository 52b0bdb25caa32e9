package com.macapps.ftdmac3;

import com.brirelin.template.zallavio.storage.ILevel;

import java.util.List;

// A level of info.json: the original picture, the changed one and the differences on them (picture pixels).
public class FTDLevel implements ILevel {

    public static class Diff {
        public int x;
        public int y;
        public int r;
    }

    private String bg;
    private String bg2;
    private List<Diff> diffs;

    @Override
    public String getBg() {
        return bg;
    }

    public String getBg2() {
        return bg2;
    }

    public List<Diff> getDiffs() {
        return diffs;
    }

    @Override
    public String toString() {
        return "FTDLevel{bg='" + bg + "', bg2='" + bg2 + "', diffs=" + (diffs == null ? 0 : diffs.size()) + "}";
    }
}

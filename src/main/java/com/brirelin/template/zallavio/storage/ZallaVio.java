/*
 * Describes one level pack: id, position, star threshold, level count, version, text fields, a
 * localized title map and three flags. Within the shown code only the four-argument constructor
 * sets any fields; every other field keeps its default value of null, 0 or false. All other
 * members are read-only getters. Because version is never set here, a pack built by either
 * constructor reports itself as under construction.
 */
package com.brirelin.template.zallavio.storage;

import java.util.Map;

public class ZallaVio {

    private String id;
    private int idx;
    /**
     * Read through getStarThreshold despite the different spelling of the field name.
     */
    private int starTreshold;
    private int levelCount;
    private int version;
    private String desc;
    private String category;
    private String restrict;
    private String weight;
    /**
     * A map of title strings keyed by string; it is null unless populated.
     */
    private Map<String, String> title;
    private String icon;
    /**
     * The three flags default to false.
     */
    private boolean embedded = false;
    private boolean deprecate = false;
    private boolean terminate = false;
    
    public ZallaVio() {
    }

    public ZallaVio(String id, int idx, int starTreshold, int levelCount) {
        this.id = id;
        this.idx = idx;
        this.starTreshold = starTreshold;
        this.levelCount = levelCount;
    }

    public String getCategory() {
        return category;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public int getIdx() {
        return idx;
    }

    public int getLevelCount() {
        return levelCount;
    }

    public String getRestrict() {
        return restrict;
    }

    public int getStarThreshold() {
        return starTreshold;
    }

    public Map<String, String> getTitle() {
        return title;
    }

    public int getVersion() {
        return version;
    }

    public String getWeight() {
        return weight;
    }

    public boolean isDeprecate() {
        return deprecate;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public boolean isTerminate() {
        return terminate;
    }
    
    /**
     * Any version below 1 counts as under construction: the default 0 gives true, and a version of
     * 1 gives false.
     */
    public boolean isUnderConstruction() {
        return version < 1;
    }

    /**
     * The output leaves out idx.
     */
    @Override
    public String toString() {
        return "ZallaVio{" +
                "id='" + id + '\'' +
                ", starTreshold=" + starTreshold +
                ", levelCount=" + levelCount +
                ", version=" + version +
                ", desc='" + desc + '\'' +
                ", category='" + category + '\'' +
                ", restrict='" + restrict + '\'' +
                ", weight='" + weight + '\'' +
                ", icon='" + icon + '\'' + 
                ", title=" + title +
                ", embedded=" + embedded +
                ", deprecate=" + deprecate +
                ", terminate=" + terminate +
                '}';
    }
}

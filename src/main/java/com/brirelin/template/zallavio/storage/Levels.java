/*
 * Generic container that pairs a version number with a list of levels of type T; it only has plain
 * accessors. The levels list is null until setLevels is called.
 */
package com.brirelin.template.zallavio.storage;

import java.util.List;

public class Levels<T extends ILevel> {
    private int version;
    private List<T> levels;

    public List<T> getLevels() {
        return levels;
    }

    public int getVersion() {
        return version;
    }

    public void setLevels(List<T> levels) {
        this.levels = levels;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "Levels{" +
                "version=" + version +
                ", levels=" + levels +
                '}';
    }


}

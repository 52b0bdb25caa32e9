/*
 * Location filter for a part: a list of location codes plus a type string meant to be the in or
 * out constant. The deserializer stores both in lower case.
 */
package com.brirelin.common.ads.storage.v2;

import com.brirelin.common.IMarkerGsonSerializable;

import java.util.List;

public class AdPartLoc implements IMarkerGsonSerializable {
    /**
     * Being static and transient, these constants are not written as JSON fields.
     */
    public final static transient String LOC_TYPE_IN = "in";
    public final static transient String LOC_TYPE_OUT = "out";

    private List<String> locs;
    private String locType;

    public List<String> getLocs() {
        return locs;
    }

    public String getLocType() {
        return locType;
    }

    @Override
    public String toString() {
        return "AdPartLoc{" +
                "locs=" + locs +
                ", locType='" + locType + '\'' +
                '}';
    }

    public AdPartLoc() {
    }

    public AdPartLoc(List<String> locs, String locType) {
        this.locs = locs;
        this.locType = locType;
    }
}

/*
 * Holds a mutable string-to-string map that the getter hands out directly, with a toString that
 * prints the map followed by a closing brace.
 */
package com.brirelin.common.update.persistance;

import java.util.HashMap;
import java.util.Map;

public class ShUp {

    private Map<String,String> up = new HashMap<>();

    public Map<String, String> getUp() {
        return up;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("");
        sb.append(up);
        sb.append('}');
        return sb.toString();
    }
}

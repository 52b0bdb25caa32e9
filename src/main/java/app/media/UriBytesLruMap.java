/*
 * Size-bounded map from URIs to byte arrays. After each insertion that pushes the size above
 * maxSize, LinkedHashMap drops its eldest entry.
 */
package app.media;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class UriBytesLruMap extends LinkedHashMap<Uri, byte[]> {
    public final int maxSize;

    public UriBytesLruMap(int initialCapacity, float loadFactor, boolean accessOrder, int maxSize) {
        super(initialCapacity, loadFactor, accessOrder);
        this.maxSize = maxSize;
    }

    @Override
    public boolean removeEldestEntry(Map.Entry<Uri, byte[]> entry) {
        // With accessOrder true, the eldest entry is the least recently accessed one. For example,
        // with maxSize 2, a third put gives size 3 > 2, so one entry is evicted.
        return size() > this.maxSize;
    }
}

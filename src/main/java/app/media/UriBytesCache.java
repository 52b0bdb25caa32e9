/*
 * Holds byte arrays keyed by Uri in a UriBytesLruMap that is sized from maxSize.
 */
package app.media;

import android.net.Uri;

import java.util.LinkedHashMap;

public final class UriBytesCache {
    public final LinkedHashMap<Uri, byte[]> cache;

    public UriBytesCache(int maxSize) {
        this.cache = new UriBytesLruMap(maxSize + 1, 1.0f, false, maxSize);
    }
}

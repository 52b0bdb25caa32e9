/*
 * Adds a video id to a list only when the id appears in ALLOWED_IDS and is not already in the
 * list, so the list holds allowed ids without duplicates.
 */
package app.media;

import java.util.List;

public final class AllowedIdFilter implements IdFilterContract {

    public static final int[] ALLOWED_IDS = {8, 13, 11, 2, 0, 1, 7};

    public static void addIfAllowed(int videoId, List<Integer> list) {
        int i = 0;
        while (i < ALLOWED_IDS.length && ALLOWED_IDS[i] != videoId) {
            i++;
        }
        if (i < ALLOWED_IDS.length && !list.contains(videoId)) {
            list.add(videoId);
        }
    }
}

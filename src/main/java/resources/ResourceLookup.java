/*
 * Looks up a drawable id by name in packageId; isPaid is ignored, and 0 comes back when no
 * drawable has that name.
 */
package resources;

import android.content.Context;

public class ResourceLookup {

    public static int getResourceId(Context context, String name, String packageId, boolean isPaid) {
        return context.getResources().getIdentifier(name, "drawable", packageId);
    }
}

// Stand-in for the download library's request source: where a download's url comes from (asked again on retry).
package b1;

import android.net.Uri;

public interface RequestSource {
    Uri getUri();
}

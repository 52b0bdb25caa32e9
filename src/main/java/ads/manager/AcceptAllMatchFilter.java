/*
 * Linkify match filter that accepts every candidate match, so no found link is dropped.
 */
package ads.manager;

import android.text.util.Linkify;

public class AcceptAllMatchFilter implements Linkify.MatchFilter {
    @Override // android.text.util.Linkify.MatchFilter
    public boolean acceptMatch(CharSequence s, int start, int end) {
        return true;
    }
}

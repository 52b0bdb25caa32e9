/*
 * Linkify transform filter that returns an empty string for every match, so the link URL takes
 * nothing from the matched text.
 */
package ads.manager;

import android.text.util.Linkify;

import java.util.regex.Matcher;

public class EmptyUrlTransformFilter implements Linkify.TransformFilter {
    @Override // android.text.util.Linkify.TransformFilter
    public String transformUrl(Matcher match, String s) {
        return "";
    }
}

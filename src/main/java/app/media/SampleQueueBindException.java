/*
 * IOException reporting the mime type of a TrackGroup that no sample queue could be bound to.
 */
package app.media;

import java.io.IOException;

public final class SampleQueueBindException extends IOException {
    public SampleQueueBindException(String mimeType) {
        super("Unable to bind a sample queue to TrackGroup with mime type " + mimeType + ".");
    }
}

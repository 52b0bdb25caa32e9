package app.media;

import core.TextUtil;

import java.io.IOException;

public final class SampleQueueBindException extends IOException {
    public SampleQueueBindException(String mimeType) {
        super(TextUtil.concat(com.google.ads.consent.a_2.a(mimeType, 60),
                "Unable to bind a sample queue to TrackGroup with mime type ", mimeType, "."));
    }
}

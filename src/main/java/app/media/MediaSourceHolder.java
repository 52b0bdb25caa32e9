/*
 * Immutable bundle of a media source with the source provider and track selector that go with it,
 * so they travel as one value. DEFAULT_SOURCE is a single DefaultSource shared by every user of
 * the class.
 */
package app.media;

import core.SourceProvider;

import playback.MediaSource;
import playback.DefaultSource;

import selection.TrackSelector;

public final class MediaSourceHolder implements SharedMarker {

    public static final DefaultSource DEFAULT_SOURCE = new DefaultSource();

    public final MediaSource source;
    public final SourceProvider sourceProvider;
    public final TrackSelector trackSelector;

    public MediaSourceHolder(MediaSource source, SourceProvider sourceProvider, TrackSelector trackSelector) {
        this.source = source;
        this.sourceProvider = sourceProvider;
        this.trackSelector = trackSelector;
    }
}

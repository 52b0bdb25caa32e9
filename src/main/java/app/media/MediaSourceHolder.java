package app.media;

import core.SourceProvider;

import playback.AdDialogManager;
import playback.ChartboostVungleInterstitialManager;

import selection.TrackSelector;

public final class MediaSourceHolder implements SharedMarker {

    public static final ChartboostVungleInterstitialManager DEFAULT_SOURCE = new ChartboostVungleInterstitialManager();

    public final AdDialogManager source;
    public final SourceProvider sourceProvider;
    public final TrackSelector trackSelector;

    public MediaSourceHolder(AdDialogManager source, SourceProvider sourceProvider, TrackSelector trackSelector) {
        this.source = source;
        this.sourceProvider = sourceProvider;
        this.trackSelector = trackSelector;
    }
}

package app.media;

public final class PlayerConfigCopier {
    public PlayerConfigCopier(playlist.MasterPlaylist requestConfig, playlist.MediaPlaylist sourceConfig) {
        new playlist.MultivariantPlaylist(requestConfig.baseUri, requestConfig.tags, requestConfig.variants, requestConfig.videos,
                requestConfig.audios, requestConfig.subtitles, requestConfig.closedCaptions, requestConfig.muxedAudioFormat,
                requestConfig.muxedCaptionFormats, requestConfig.hasIndependentSegments, requestConfig.variableDefinitions,
                requestConfig.sessionKeyDrmInitData);
    }
}

/*
 * Builds a playlist.MultivariantPlaylist from a master playlist's fields. It copies across
 * baseUri, tags, the variant, rendition and caption lists, muxed formats, variable definitions and
 * session DRM data, field by field.
 */
package app.media;

public final class PlayerConfigCopier {
    public PlayerConfigCopier(playlist.MasterPlaylist masterPlaylist, playlist.MediaPlaylist mediaPlaylist) {
        new playlist.MultivariantPlaylist(masterPlaylist.baseUri, masterPlaylist.tags, masterPlaylist.variants, masterPlaylist.videos,
                masterPlaylist.audios, masterPlaylist.subtitles, masterPlaylist.closedCaptions, masterPlaylist.muxedAudioFormat,
                masterPlaylist.muxedCaptionFormats, masterPlaylist.hasIndependentSegments, masterPlaylist.variableDefinitions,
                masterPlaylist.sessionKeyDrmInitData);
    }
}

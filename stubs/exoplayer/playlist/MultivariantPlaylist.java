// Stand-in for ExoPlayer's HLS multivariant playlist: made from a master playlist's fields (kept nowhere here).
package playlist;

import java.util.List;
import java.util.Map;

public class MultivariantPlaylist {
    public MultivariantPlaylist(String baseUri, List<String> tags, List<Object> variants, List<Object> videos, List<Object> audios,
            List<Object> subtitles, List<Object> closedCaptions, Object muxedAudioFormat, List<Object> muxedCaptionFormats,
            boolean hasIndependentSegments, Map<String, String> variableDefinitions, List<Object> sessionKeyDrmInitData) {
    }
}

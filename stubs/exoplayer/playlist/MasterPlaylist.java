// Stand-in for ExoPlayer's HLS master playlist: the fields app/media copies.
package playlist;

import java.util.List;
import java.util.Map;

public class MasterPlaylist {
    public String baseUri;
    public List<String> tags;
    public List<Object> variants, videos, audios, subtitles, closedCaptions, muxedCaptionFormats, sessionKeyDrmInitData;
    public Object muxedAudioFormat;
    public boolean hasIndependentSegments;
    public Map<String, String> variableDefinitions;
}

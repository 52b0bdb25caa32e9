// Stand-in for ExoPlayer's HLS media playlist.
package playlist;

public class MediaPlaylist {
}

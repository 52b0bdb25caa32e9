// Stand-in for the ExoPlayer media source that app/media's MediaSourceHolder holds.
package playback;

public class MediaSource {
}

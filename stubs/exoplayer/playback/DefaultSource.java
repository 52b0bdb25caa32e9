// Stand-in for the ExoPlayer type of app/media's default source.
package playback;

public class DefaultSource {
}

// Stand-in for ExoPlayer's TrackSelector.
package selection;

public class TrackSelector {
}

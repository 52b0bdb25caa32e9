// Stand-in for an ExoPlayer type that app/media's MediaSourceHolder holds (not the game's ad dialog).
package playback;

public class AdDialogManager {
}

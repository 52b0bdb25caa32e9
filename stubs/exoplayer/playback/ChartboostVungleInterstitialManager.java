// Stand-in for an ExoPlayer type used as app/media's default source (not the game's e4 ad manager).
package playback;

public class ChartboostVungleInterstitialManager {
}

// Stand-in for an ExoPlayer type that app/media's MediaSourceHolder holds.
package core;

public class SourceProvider {
}

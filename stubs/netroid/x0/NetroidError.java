// Stand-in for Netroid's NetroidError: why a request failed.
package x0;

public class DownloadResult extends Exception {
    public DownloadResult(Throwable cause) {
        super(cause);
    }
}

// Stand-in for Netroid's NetroidError: why a request failed.
package x0;

public class NetroidError extends Exception {
    public NetroidError(Throwable cause) {
        super(cause);
    }
}

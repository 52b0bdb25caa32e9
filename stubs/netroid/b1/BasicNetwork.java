// Stand-in for Netroid's BasicNetwork: performs a request through the HTTP stack, retrying as its RetryPolicy allows.
package b1;

import java.io.IOException;

import a1.HttpStack;
import x0.NetroidError;
import x0.Request;

public class BasicNetwork {
    public final HttpStack stack;

    public BasicNetwork(HttpStack stack, String defaultCharset) {
        this.stack = stack;
    }

    public Object perform(Request request) throws NetroidError {
        while (true) {
            try {
                return request.perform(stack);
            } catch (IOException e) {
                if (request.canceled) return null;
                if (!request.retryPolicy.retry()) throw new NetroidError(e);
                // on this thread, so a new url set by the listener is used by the next attempt
                request.listener.onRetry();
            }
        }
    }
}

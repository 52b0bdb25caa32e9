// Stand-in for Netroid's BasicNetwork: performs a request through the HTTP stack, retrying as its RetryPolicy allows.
package b1;

import java.io.IOException;

import a1.HttpStack;
import x0.DownloadResult;
import x0.TaskStatus;

public class RequestBodyEncoder {
    public final HttpStack stack;

    public RequestBodyEncoder(HttpStack stack, String defaultCharset) {
        this.stack = stack;
    }

    public Object perform(TaskStatus request) throws DownloadResult {
        while (true) {
            try {
                return request.perform(stack);
            } catch (IOException e) {
                if (request.canceled) return null;
                if (!request.retryPolicy.retry()) throw new DownloadResult(e);
                // on this thread, so a new url set by the listener is used by the next attempt
                request.listener.onRetry();
            }
        }
    }
}

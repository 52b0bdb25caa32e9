// Stand-in for Netroid's Request: a queued task with its url, retry policy, listener and cancel flag.
package x0;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import a1.HttpStack;

public abstract class Request {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public volatile String url;
    public RetryPolicy retryPolicy = new RetryPolicy();
    public DownloadListener listener;
    public volatile boolean canceled;

    public Request(String url) {
        this.url = url;
    }

    public abstract Object perform(HttpStack stack) throws IOException;

    public void cancel() {
        canceled = true;
    }
}

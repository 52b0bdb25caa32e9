// Stand-in for Netroid's RequestQueue: runs requests on a thread pool and delivers their callbacks on the main thread.
package x0;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import b1.RequestBodyEncoder;

public class RequestQueue {
    public final RequestBodyEncoder network;
    public final int threadPoolSize;
    public ExecutorService executor;

    public RequestQueue(RequestBodyEncoder network, int threadPoolSize) {
        this.network = network;
        this.threadPoolSize = threadPoolSize;
    }

    public void start() {
        executor = Executors.newFixedThreadPool(threadPoolSize, r -> {
            Thread thread = new Thread(r, "download");
            thread.setDaemon(true);
            return thread;
        });
    }

    // done runs on the main thread after the listener's onFinish
    public void add(final TaskStatus request, final Runnable done) {
        final DownloadListener listener = request.listener;
        TaskStatus.MAIN.post(listener::onPreExecute);
        executor.execute(() -> {
            try {
                final Object response = network.perform(request);
                if (!request.canceled) TaskStatus.MAIN.post(() -> listener.onSuccess(response));
            } catch (Exception e) {
                final DownloadResult error = e instanceof DownloadResult ? (DownloadResult) e : new DownloadResult(e);
                if (!request.canceled) TaskStatus.MAIN.post(() -> listener.onError(error));
            }
            TaskStatus.MAIN.post(() -> {
                listener.onFinish();
                done.run();
            });
        });
    }
}

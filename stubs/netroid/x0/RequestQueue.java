// Stand-in for Netroid's RequestQueue: runs requests on a thread pool and delivers their callbacks on the main thread.
package x0;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import b1.BasicNetwork;

public class RequestQueue {
    public final BasicNetwork network;
    public final int threadPoolSize;
    public ExecutorService executor;

    public RequestQueue(BasicNetwork network, int threadPoolSize) {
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
    public void add(final Request request, final Runnable done) {
        final DownloadListener listener = request.listener;
        Request.MAIN.post(listener::onPreExecute);
        // Runs each request directly on a daemon pool thread, with no cache step or priority
        // order, unlike Netroid's queue, which passes requests through its cache and network
        // dispatchers.
        executor.execute(() -> {
            try {
                final Object response = network.perform(request);
                if (!request.canceled) Request.MAIN.post(() -> listener.onSuccess(response));
            } catch (Exception e) {
                final NetroidError error = e instanceof NetroidError ? (NetroidError) e : new NetroidError(e);
                if (!request.canceled) Request.MAIN.post(() -> listener.onError(error));
            }
            Request.MAIN.post(() -> {
                listener.onFinish();
                done.run();
            });
        });
    }
}

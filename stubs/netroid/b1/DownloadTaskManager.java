// Stand-in for Netroid's FileDownloader: queues file downloads, runs at most parallelTaskCount at once. Called on the main thread.
package b1;

import java.util.LinkedList;

import download.DownloadRequest;
import x0.DownloadListener;
import x0.RequestQueue;
import x0.Request;

public class DownloadTaskManager {
    public final RequestQueue queue;
    public final int parallelTaskCount;
    public final LinkedList<Controller> waiting = new LinkedList<>();
    public final LinkedList<Controller> running = new LinkedList<>();

    public DownloadTaskManager(RequestQueue queue, int parallelTaskCount) {
        this.queue = queue;
        this.parallelTaskCount = parallelTaskCount;
    }

    public Controller add(String storeFilePath, String url, RequestSource requestSource, DownloadListener listener) {
        Controller controller = new Controller(storeFilePath, url, requestSource, listener);
        waiting.add(controller);
        // started after the caller has kept the controller
        Request.MAIN.post(this::schedule);
        return controller;
    }

    // The request for one download; a subclass may return its own kind (e.g. one that resumes)
    public DownloadRequest buildRequest(String storeFilePath, String url) {
        return new DownloadRequest(url, storeFilePath);
    }

    public void schedule() {
        while (running.size() < parallelTaskCount && !waiting.isEmpty()) {
            final Controller controller = waiting.removeFirst();
            running.add(controller);
            controller.request = buildRequest(controller.storeFilePath, controller.url);
            controller.request.listener = controller.listener;
            queue.add(controller.request, () -> {
                running.remove(controller);
                schedule();
            });
        }
    }

    public class Controller {
        public final String storeFilePath;
        public String url;
        public RequestSource requestSource;
        public final DownloadListener listener;
        public Request request;

        public Controller(String storeFilePath, String url, RequestSource requestSource, DownloadListener listener) {
            this.storeFilePath = storeFilePath;
            this.url = url;
            this.requestSource = requestSource;
            this.listener = listener;
        }

        // Asks the request source for its url again; true if it changed
        public boolean changeUri() {
            String newUrl = requestSource.getUri().toString();
            if (newUrl.equals(url)) return false;
            url = newUrl;
            return true;
        }

        // Stops the download, or drops it if it has not started; false if it already ended
        public boolean discard() {
            if (waiting.remove(this)) return true;
            if (!running.contains(this)) return false;
            request.cancel();
            return true;
        }
    }
}

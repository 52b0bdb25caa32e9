// Stand-in for Netroid's Listener: a download's callbacks, on the main thread (onRetry on the download thread, before the next attempt).
package x0;

public abstract class DownloadListener {
    public abstract void onPreExecute();

    public abstract void onSuccess(Object response);

    public abstract void onError(NetroidError error);

    public abstract void onProgressChange(long totalSize, long downloadedSize);

    public abstract void onFinish();

    public abstract void onRetry();
}

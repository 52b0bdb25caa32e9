// Stand-in for Netroid's DefaultRetryPolicy: counts the retries of a request.
package x0;

public class RetryPolicy {
    public int currentRetryCount;
    public int maxRetries = 3;

    public boolean retry() {
        return ++currentRetryCount <= maxRetries;
    }
}

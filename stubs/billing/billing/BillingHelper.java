// Stand-in for the in-app billing helper: the billing service is never set up, so nothing is bought (unpaid).
package billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class BillingHelper {
    public interface PurchaseListener {
    }

    public interface SetupFinishedListener {
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(PurchaseData purchase, BillingResult result);
    }

    public boolean debugLog, setupDone, disposed;
    public Context context;
    public BillingServiceConnection serviceConnection;
    public Object service;
    public int requestCode;
    public PurchaseListener purchaseListener;
    public String purchasingItemType;
    public String publicKey;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    public void flagEndAsync() {
    }

    public void logError(String msg) {
        Log.e("IabHelper", "In-app billing error: " + msg);
    }

    public void logDebug(String msg) {
        if (debugLog) Log.d("IabHelper", msg);
    }

    public static String getResponseDesc(int code) {
        return "Response " + code;
    }

    // Starts no purchase screen: only records the flow, so a result for it can be handled.
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) {
        // Nothing here sets setupDone, so unless a caller sets that field, this throws
        // IllegalStateException.
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        this.purchasingItemType = "inapp";
    }

    /**
     * Answers at once with response 6 on the calling thread, skipping the disposed and setup
     * checks the real helper makes.
     */
    public void consumeAsync(PurchaseData purchase, ConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new BillingResult(6, "Billing is not available"));
    }
}

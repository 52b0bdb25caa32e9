// Stand-in for the purchase signature check: no signature verifies (unpaid) unless a test set BillingHelper.testPaid.
package security;

import billing.BillingHelper;

public class ResourceLookup {
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        return BillingHelper.testPaid;
    }
}

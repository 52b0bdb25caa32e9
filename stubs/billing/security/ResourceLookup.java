// Stand-in for the purchase signature check: no signature verifies (unpaid).
package security;

public class ResourceLookup {
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        return false;
    }
}

// Stand-in for an in-app billing purchase: the product id read from the purchase JSON.
package billing;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    public String sku;

    public PurchaseData(String itemType, String json, String signature) throws JSONException {
        sku = new JSONObject(json).optString("productId");
    }
}

/*
 * Sells coin packs through Play in-app billing and credits coins once a purchase has been verified
 * and consumed. onCreate builds a BillingHelper, binds it to the Play Store billing service and
 * wires five buttons. Each button label scales a base coin count by the app's multiplier, and each
 * click starts a purchase flow. The purchase screen's outcome comes back through onActivityResult,
 * which reads the response code, checks the signature against the helper's public key and, on
 * success, passes the purchase to consumeAsync. consumeListener maps the consumed SKU to a coin
 * count and adds it, and onDestroy unbinds and clears the helper.
 */
package com.bravaren.template.buycoins;

import analytics.Analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import util.EventLogger;

import com.bravaren.template.BaseActivity;
import com.bravaren.template.R;
import com.bravaren.template.TemplateApplication;

import billing.BillingHelper;
import billing.BillingResult;
import billing.BillingServiceConnection;
import billing.Inventory;
import billing.PurchaseData;

import org.json.JSONException;

import security.ResourceLookup;

public class BuyCoinsActivity extends BaseActivity implements BillingHelper.PurchaseListener {
  
  /**
   * Null until onCreate and again after onDestroy; onActivityResult and every failure path check
   * it before use.
   */
  public BillingHelper billingHelper;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.ac_buy_coins);

    // Defaults to keeping the button, and any exception while reading the extra also leaves it
    // false.
    boolean remFreeButton = false;
    try {
      remFreeButton = 
          getIntent() != null && getIntent().getBooleanExtra("removeFreeCoinsBttn", false);
    } catch (Exception e) {
      
    }

    // A missing view is tolerated. When removal is requested, the view is detached from its parent
    // rather than hidden, so it takes no layout space.
    View freeCoinsBttn = findViewById(R.id.get_free_coins_bttn);
    if (freeCoinsBttn != null) {
      if (remFreeButton) {
        ((ViewGroup)freeCoinsBttn.getParent()).removeView(freeCoinsBttn);
      } else { 
        freeCoinsBttn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            TemplateApplication app = TemplateApplication.instance;          
            app.showOffersDialog(BuyCoinsActivity.this, true);
          }
        });
      }
    }
    
    TemplateApplication app = TemplateApplication.instance;
    // Built on the application object rather than the activity, so binding and unbinding both go
    // through the application context. Its public key is what onActivityResult later uses to
    // verify purchase signatures.
    this.billingHelper = new BillingHelper(app, app.getBillingPublicKey());
    
    billingHelper.checkNotDisposed();
    // Turns on the Log.d traces guarded by debugLog throughout this class.
    billingHelper.debugLog = true;

    // Binds to the Play Store billing service
    BillingHelper setupHelper = billingHelper;
    // No callbacks are overridden, so nothing in this class reacts when setup finishes.
    BillingHelper.SetupFinishedListener setupListener = new BillingHelper.SetupFinishedListener() {};
    setupHelper.checkNotDisposed();
    // A helper may be set up only once, so this block must run once per helper.
    if (setupHelper.setupDone) {
      throw new IllegalStateException("IAB helper is already set up.");
    }
    if (setupHelper.debugLog) {
      Log.d("IabHelper", "Starting in-app billing setup.");
    }
    // Stored on the helper so that onDestroy can unbind the same connection.
    setupHelper.serviceConnection = new BillingServiceConnection(setupHelper, setupListener);
    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    serviceIntent.setPackage("com.android.vending");
    // Binds only when a service on the device answers the Play Store billing intent; the flag
    // value 1 is Context.BIND_AUTO_CREATE.
    if (!setupHelper.context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
      setupHelper.context.bindService(serviceIntent, setupHelper.serviceConnection, 1);
    } else {
      BillingHelper.getResponseDesc(3);
    }

    Button coinsBttn;
    
    // Each label shows the base count times getCoinMultiplier, truncated to int, plus a fixed
    // price string. For example, a multiplier of 1.5 makes 400 display as 600.
    coinsBttn = (Button) findViewById(R.id.buy400);
    coinsBttn.setText(String.format(
        getString(R.string.purchase_n_coins), (int) (400 * TemplateApplication.instance.getCoinMultiplier()), "0.99$"));
    // Each click logs the attempt and then starts the flow with request code 10001. Any exception
    // is printed and otherwise swallowed.
    findViewById(R.id.buy400).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Analytics.logEvent("Try to buy", "Item", TemplateApplication.instance.getSku400());

        try {
          billingHelper.launchPurchaseFlow(BuyCoinsActivity.this,
              TemplateApplication.instance.getSku400(), 10001, BuyCoinsActivity.this);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    
    // Same pattern for the 900 pack; this base count must stay equal to the 900 credited in
    // consumeListener.
    coinsBttn = (Button) findViewById(R.id.buy900);
    coinsBttn.setText(String.format(
        getString(R.string.purchase_n_coins), (int) (900 * TemplateApplication.instance.getCoinMultiplier()), "1.99$"));
    findViewById(R.id.buy900).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Analytics.logEvent("Try to buy", "Item", TemplateApplication.instance.getSku900());

        try {
          billingHelper.launchPurchaseFlow(BuyCoinsActivity.this,
              TemplateApplication.instance.getSku900(), 10001, BuyCoinsActivity.this);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    
    // Same pattern for the 2500 pack, matched by consumeListener's 2500 branch.
    coinsBttn = (Button) findViewById(R.id.buy2500);
    coinsBttn.setText(String.format(
        getString(R.string.purchase_n_coins), (int) (2500 * TemplateApplication.instance.getCoinMultiplier()), "3.99$"));
    findViewById(R.id.buy2500).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Analytics.logEvent("Try to buy", "Item", TemplateApplication.instance.getSku2500());

        try {
          billingHelper.launchPurchaseFlow(BuyCoinsActivity.this,
              TemplateApplication.instance.getSku2500(), 10001, BuyCoinsActivity.this);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    
    // Same pattern for the 7000 pack, matched by consumeListener's 7000 branch.
    coinsBttn = (Button) findViewById(R.id.buy7000);
    coinsBttn.setText(String.format(
        getString(R.string.purchase_n_coins), (int) (7000 * TemplateApplication.instance.getCoinMultiplier()), "7.99$"));
    findViewById(R.id.buy7000).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Analytics.logEvent("Try to buy", "Item", TemplateApplication.instance.getSku7000());

        try {
          billingHelper.launchPurchaseFlow(BuyCoinsActivity.this,
              TemplateApplication.instance.getSku7000(), 10001, BuyCoinsActivity.this);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    
    // Same pattern for the 25000 pack, matched by consumeListener's 25000 branch.
    coinsBttn = (Button) findViewById(R.id.buy25000);
    coinsBttn.setText(String.format(
        getString(R.string.purchase_n_coins), (int) (25000 * TemplateApplication.instance.getCoinMultiplier()), "17.99$"));
    findViewById(R.id.buy25000).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Analytics.logEvent("Try to buy", "Item", TemplateApplication.instance.getSku25000());

        try {
          billingHelper.launchPurchaseFlow(BuyCoinsActivity.this,
              TemplateApplication.instance.getSku25000(), 10001, BuyCoinsActivity.this);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    
  }
  
  public BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {
    
    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
    }
  };
  
  /**
   * Handles the purchase screen's result inline. Only results whose request code equals the
   * helper's are handled here; all others go to the superclass. Every failure path ends in the
   * same not-purchased toast and a Buy/Result/Failure event. Success leads to consumption, not to
   * an immediate coin grant.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    
    BillingHelper helper = billingHelper;
    // After onDestroy the helper is null, so late results, including those with unrelated request
    // codes, return here without reaching super.
    if (helper == null) return;
    
    boolean handled = false;
    if (requestCode == helper.requestCode) {
      helper.checkNotDisposed();
      helper.checkSetupDone("handleActivityResult");
      helper.flagEndAsync();
      // The labeled block lets the signature and parse failures leave with break processing and
      // still reach handled = true.
      processing: {
        if (data == null) {
          helper.logError("Null data in IAB activity result.");
          BillingHelper.getResponseDesc(-1002);
          // The listener is assumed to be this activity type; if it is anything else, the cast
          // throws ClassCastException.
          BillingHelper.PurchaseListener listener = helper.purchaseListener;
          if (listener != null) {
            BuyCoinsActivity activity = (BuyCoinsActivity) listener;
            if (activity.billingHelper != null) {
              // The toast is skipped once onDestroy has cleared the activity's helper.
              EventLogger.toastAndTrack(activity, R.string.coins_not_purchased, activity, 1, "Buy", "Result", "Failure");
            }
          }
        } else {
          // The code may arrive as an Integer or a Long, and both are accepted. A missing code is
          // treated as 0 (OK), and any other type throws.
          Object responseCodeObj = data.getExtras().get("RESPONSE_CODE");
          int responseCode;
          if (responseCodeObj == null) {
            helper.logError("Intent with no response code, assuming OK (known issue)");
            responseCode = 0;
          } else if (responseCodeObj instanceof Integer) {
            responseCode = (Integer) responseCodeObj;
          } else {
            if (!(responseCodeObj instanceof Long)) {
              helper.logError("Unexpected type for intent response code.");
              helper.logError(responseCodeObj.getClass().getName());
              throw new RuntimeException("Unexpected type for intent response code: "
                  + responseCodeObj.getClass().getName());
            }
            // The cast keeps only the low 32 bits of the Long.
            responseCode = (int) ((Long) responseCodeObj).longValue();
          }
          String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
          String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
          // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. The purchase proceeds only when the
          // activity result is OK and the billing response is 0.
          if (resultCode == -1 && responseCode == 0) {
            if (helper.debugLog) {
              Log.d("IabHelper", "Successful resultcode from purchase activity.");
            }
            helper.logDebug("Purchase data: " + purchaseData);
            helper.logDebug("Data signature: " + dataSignature);
            helper.logDebug("Extras: " + data.getExtras());
            helper.logDebug("Expected item type: " + helper.purchasingItemType);
            // Both extras are required, because the purchase cannot be parsed or verified without
            // either one.
            if (purchaseData != null && dataSignature != null) {
              PurchaseData purchase;
              try {
                // Parsing comes before verification so the failure log can name the SKU; malformed
                // JSON goes to the catch below.
                purchase = new PurchaseData(helper.purchasingItemType, purchaseData, dataSignature);
                String sku = purchase.sku;
                // The signature over the raw purchase JSON is checked with the public key the
                // helper got in onCreate. A mismatch reports failure and skips consumption.
                if (!ResourceLookup.verifyPurchase(helper.publicKey, purchaseData, dataSignature)) {
                  helper.logError("Purchase signature verification FAILED for sku " + sku);
                  String message = "Signature verification failed for sku " + sku;
                  if (message != null && message.trim().length() != 0) {
                    BillingHelper.getResponseDesc(-1003);
                  } else {
                    BillingHelper.getResponseDesc(-1003);
                  }
                  BillingHelper.PurchaseListener listener = helper.purchaseListener;
                  if (listener != null) {
                    BuyCoinsActivity activity = (BuyCoinsActivity) listener;
                    if (activity.billingHelper != null) {
                      // This path shows the toast and logs the event directly instead of going
                      // through EventLogger.
                      Toast.makeText(activity, activity.getString(R.string.coins_not_purchased), Toast.LENGTH_LONG).show();
                      Analytics.logEvent("Buy", "Result", "Failure");
                    }
                  }
                  break processing;
                }
                if (helper.debugLog) {
                  Log.d("IabHelper", "Purchase signature successfully verified.");
                }
              } catch (JSONException e) {
                helper.logError("Failed to parse purchase data.");
                e.printStackTrace();
                BillingHelper.getResponseDesc(-1002);
                BillingHelper.PurchaseListener listener = helper.purchaseListener;
                if (listener != null) {
                  BuyCoinsActivity activity = (BuyCoinsActivity) listener;
                  if (activity.billingHelper != null) {
                    EventLogger.toastAndTrack(activity, R.string.coins_not_purchased, activity, 1, "Buy", "Result",
                        "Failure");
                  }
                }
                break processing;
              }
              // No coins are granted here. The verified purchase is consumed first, and
              // consumeListener credits coins only when consumption succeeds.
              BillingHelper.PurchaseListener listener = helper.purchaseListener;
              if (listener != null) {
                BillingHelper.getResponseDesc(0);
                BuyCoinsActivity activity = (BuyCoinsActivity) listener;
                BillingHelper activityHelper = activity.billingHelper;
                if (activityHelper != null) {
                  try {
                    // Exceptions from starting consumption are only printed.
                    activityHelper.consumeAsync(purchase, activity.consumeListener);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              }
            } else {
              helper.logError("BUG: either purchaseData or dataSignature is null.");
              helper.logDebug("Extras: " + data.getExtras().toString());
              BillingHelper.getResponseDesc(-1008);
              BillingHelper.PurchaseListener listener = helper.purchaseListener;
              if (listener != null) {
                BuyCoinsActivity activity = (BuyCoinsActivity) listener;
                if (activity.billingHelper != null) {
                  EventLogger.toastAndTrack(activity, R.string.coins_not_purchased, activity, 1, "Buy", "Result",
                      "Failure");
                }
              }
            }
          } else if (resultCode == -1) {
            // The activity returned OK but the billing response was not 0, so the user gets the
            // failure toast.
            helper.logDebug("Result code was OK but in-app billing response was not OK: "
                + BillingHelper.getResponseDesc(responseCode));
            if (helper.purchaseListener != null) {
              BillingHelper.getResponseDesc(responseCode);
              BuyCoinsActivity activity = (BuyCoinsActivity) helper.purchaseListener;
              BillingHelper activityHelper = activity.billingHelper;
              if (activityHelper != null) {
                if (responseCode != 0) {
                  EventLogger.toastAndTrack(activity, R.string.coins_not_purchased, activity, 1, "Buy", "Result", "Failure");
                } else {
                  try {
                    activityHelper.consumeAsync(null, activity.consumeListener);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              }
            }
          } else if (resultCode == 0) {
            // A cancellation is reported with the same failure toast and event as a real error.
            helper.logDebug("Purchase canceled - Response: " + BillingHelper.getResponseDesc(responseCode));
            BillingHelper.getResponseDesc(-1005);
            BillingHelper.PurchaseListener listener = helper.purchaseListener;
            if (listener != null) {
              BuyCoinsActivity activity = (BuyCoinsActivity) listener;
              if (activity.billingHelper != null) {
                EventLogger.toastAndTrack(activity, R.string.coins_not_purchased, activity, 1, "Buy", "Result", "Failure");
              }
            }
          } else {
            // Any other activity result code lands here and is logged along with the billing
            // response description.
            helper.logError("Purchase failed. Result code: " + Integer.toString(resultCode) + ". Response: "
                + BillingHelper.getResponseDesc(responseCode));
            BillingHelper.getResponseDesc(-1006);
            BillingHelper.PurchaseListener listener = helper.purchaseListener;
            if (listener != null) {
              BuyCoinsActivity activity = (BuyCoinsActivity) listener;
              if (activity.billingHelper != null) {
                EventLogger.toastAndTrack(activity, R.string.coins_not_purchased, activity, 1, "Buy", "Result", "Failure");
              }
            }
          }
        }
      }
      // Set whether the purchase succeeded or failed, so results with a matching code never reach
      // the superclass; an exception thrown above skips it.
      handled = true;
    }
    
    if (!handled) {        
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  @Override
  public void onDestroy() {
    // Disposes the helper inline. It clears setupDone, unbinds only when a connection exists, then
    // sets disposed and nulls the helper's references.
    super.onDestroy();
    BillingHelper helper = billingHelper;
    if (helper != null) {
      if (helper.debugLog) {
        Log.d("IabHelper", "Disposing.");
      }
      helper.setupDone = false;
      if (helper.serviceConnection != null) {
        if (helper.debugLog) {
          Log.d("IabHelper", "Unbinding from service.");
        }
        Context context = helper.context;
        if (context != null) {
          // Unbinds through the helper's context, the application object, because that is where
          // bindService was called.
          context.unbindService(helper.serviceConnection);
        }
      }
      helper.disposed = true;
      helper.context = null;
      helper.serviceConnection = null;
      helper.service = null;
      helper.purchaseListener = null;
    }
    // Clearing the field makes onActivityResult return early and makes the failure paths skip
    // their toasts.
    billingHelper = null;
  }
  
  /**
   * Runs when consumption of a verified purchase finishes. Coins are credited only here, so a
   * purchase that is never consumed adds nothing.
   */
  public BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {

    @Override
    public void onConsumeFinished(PurchaseData info, BillingResult result) {
      if (result.isSuccess()) {
        Analytics.logEvent("Purchase successful", "SKU", info.sku);
        Analytics.logEvent("Purchase successful", "Message", result.getMessage());

        int coins2add;
        
        // The SKU is matched against the application's five SKUs. Each base count must equal the
        // one on that SKU's button so the credit matches the label.
        if (TemplateApplication.instance.getSku400().equals(info.sku))
          coins2add = 400;
        else if (TemplateApplication.instance.getSku900().equals(info.sku))
          coins2add = 900;
        else if (TemplateApplication.instance.getSku2500().equals(info.sku))
          coins2add = 2500;
        else if (TemplateApplication.instance.getSku7000().equals(info.sku))
          coins2add = 7000;
        else if (TemplateApplication.instance.getSku25000().equals(info.sku))
          coins2add = 25000;
        else {   
          // An unknown SKU is logged and credits nothing, and no toast is shown.
          Analytics.logEvent("Purchase successful", "SKU unsupported", info.sku);
          return;
        }
        
        // Uses the same multiplier and truncation as the labels: with a multiplier of 1.5, the 900
        // pack credits 1350 coins.
        TemplateApplication.instance.addCoins((int) (coins2add * TemplateApplication.instance.getCoinMultiplier()));
        Toast.makeText(BuyCoinsActivity.this, R.string.coins_purchased, Toast.LENGTH_LONG).show();
      } else {
        Analytics.logEvent("Consume failed", "Message", result.getMessage());
        // A failed consumption credits nothing and shows the not-purchased toast.
        Toast.makeText(BuyCoinsActivity.this, R.string.coins_not_purchased, Toast.LENGTH_LONG).show();

      }
    }
  };
}

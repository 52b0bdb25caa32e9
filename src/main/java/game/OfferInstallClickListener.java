/*
 * Dialog button handler for a promoted app offer: it logs a Promo event with the offer's SKU,
 * records the offer in preferences and opens its store page.
 */
package game;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bravaren.template.BaseActivity;
import com.bravaren.template.TemplateApplication;

import analytics.Analytics;
import offers.Purchasable;

public class OfferInstallClickListener implements DialogInterface.OnClickListener {

    public final BaseActivity activity;
    public final Purchasable offer;

    public OfferInstallClickListener(BaseActivity activity, Purchasable offer) {
        this.activity = activity;
        this.offer = offer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.logEvent("Promo", "Dialog", offer.getSku());
        // The preference is set to 1 before the store is opened, so it stays set even when the
        // store cannot be opened.
        TemplateApplication.instance.setIntPreference(offer.getSku(), 1);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + offer.getSku())));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

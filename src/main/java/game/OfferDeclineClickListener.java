/*
 * Dialog click listener whose constructor keeps neither its activity nor its offer, and whose
 * onClick does nothing.
 */
package game;

import android.content.DialogInterface;

import com.bravaren.template.BaseActivity;

import offers.Purchasable;

public class OfferDeclineClickListener implements DialogInterface.OnClickListener {

    public OfferDeclineClickListener(BaseActivity activity, Purchasable offer) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}

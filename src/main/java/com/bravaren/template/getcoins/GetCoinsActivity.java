/*
 * Screen that offers ways to get coins: a list of offers from the application and, when in-app
 * billing is available, a button that opens the coin purchase screen. onCreate builds the layout
 * and either removes the button or wires it up. onStart fetches the offer list again each time the
 * screen starts and stores it in the offers field, which the item click handler reads. Clicking an
 * offer logs an analytics event, sets a preference keyed by its SKU to 1, and opens its store
 * page.
 */
package com.bravaren.template.getcoins;

import analytics.Analytics;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import promo.OffersAdapter;
import offers.Purchasable;

import com.bravaren.template.BaseActivity;
import com.bravaren.template.R;
import com.bravaren.template.TemplateApplication;
import com.bravaren.template.buycoins.BuyCoinsActivity;

import java.util.List;

public class GetCoinsActivity extends BaseActivity {

	/**
	 * Set in onStart and read by the list click handler, so clicks always use the list last given
	 * to the adapter.
	 */
	public List<Purchasable> offers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_get_coins);

		View getCoins = findViewById(R.id.get_coins);
		// Without billing the button is removed from its parent, so no click can reach
		// BuyCoinsActivity.
		if(!TemplateApplication.instance.hasInAppBilling()){
			ViewGroup parent = (ViewGroup) getCoins.getParent();
			parent.removeView(getCoins);
		} else {
			getCoins.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(GetCoinsActivity.this, BuyCoinsActivity.class));
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new OffersAdapter(this, offers = TemplateApplication.instance.getAvailableOffers()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against a null list and against a position past its end; either case
				// ignores the click.
				if(offers != null && offers.size() > position){
					Analytics.logEvent("Promo", "List", offers.get(position).getSku());
					TemplateApplication.instance.setIntPreference(offers.get(position).getSku(), 1);
					// Starting a market: URI throws when no installed app handles it, so the
					// failure is printed and the click ends there.
					try {
						GetCoinsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + offers.get(position).getSku())));
					} catch (Exception ex){
						ex.printStackTrace();
					}
				}
			}
		});
	}
}

/*
 * Abstract screen that lists level packs and lets the player filter them by a category kept in the
 * application. onCreate has the subclass supply the layout, then binds the list to the inherited
 * list adapter. If the layout has a filter spinner and the application has a promo config, the
 * spinner is filled from that config and kept in step with the application's stored filter
 * category. Without a config the spinner is shown but disabled. List clicks go to onItemClicked,
 * each resume processes pending rewards, and destroy clears the application's levelListActivity
 * reference when it points to this instance.
 */
package com.brirelin.template.zallavio;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirelin.template.ASimpleApplication;
import com.brirelin.template.R;
import com.brirelin.template.zallavio.AZallaVioActivity.StarFilter;

import levels.IngamePromoConfig;

public abstract class ALevelPacksActivity extends AAbstractLevelListActivity {

	public abstract void setContentLayout();

	public ListView list = null;
	public Spinner filterSpinner;
	public TextView starsText;

	public ASimpleApplication getApp() {
		return (ASimpleApplication) getApplication();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below; otherwise list would be null
		// and setAdapter would throw.
		setContentLayout();

		list = (ListView) findViewById(R.id.list);
		list.setAdapter(getListAdapter());

		starsText = (TextView) findViewById(R.id.stars);

		filterSpinner = (Spinner) findViewById(R.id.lpl_filter);
		// The filter view is optional, so a layout without it skips the whole filter setup.
		if (filterSpinner != null) {
			IngamePromoConfig config = getApp().getIngamePromoConfig();
			if (config != null) {
				ArrayAdapter<StarFilter> adapter = config.getCategoryAdapter();
				filterSpinner.setAdapter(adapter);
				// The spinner starts on the application's stored category index, so the chosen
				// filter carries over between activity instances.
				filterSpinner.setSelection(getApp().getZallaVioFilterCategory().getIndex());
				
				filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The spinner position is mapped back to a category through the
						// application, and notifyDataSetChanged makes the list re-read its data
						// under the new filter.
						getApp().setZallaVioFilterCategory(getApp().getZallaVioCategoryById(position));
						getListAdapter().notifyDataSetChanged();
					}
					
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});

			} else {
				filterSpinner.setEnabled(false);
			}
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v, final int pos, long id) {
				onItemClicked(v, pos);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The reference is cleared only when it still points to this instance, so destroying this
		// screen leaves a reference set by any other instance untouched.
		if (getApp().levelListActivity == this) {
			getApp().levelListActivity = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getApp().processRewards();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}

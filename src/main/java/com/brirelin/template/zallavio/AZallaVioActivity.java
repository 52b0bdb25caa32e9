/*
 * Abstract level-list screen with a star-count filter. onCreate calls setContentLayout, binds the
 * zallavio_list view to the inherited list adapter, finds the stars text, then calls initViews. It
 * then wires the optional filter spinner to the application's stored filter category. On resume it
 * processes rewards, and on destroy it clears the application's levelListActivity reference when
 * it points to this instance. The nested StarFilter enum defines the star categories; each one
 * carries an index, a string tag and a label resource, and can be found by tag or by index.
 */
package com.brirelin.template.zallavio;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravaren.template.TemplateApplication;
import com.brirelin.template.ASimpleApplication;
import com.brirelin.template.R;

import levels.IngamePromoConfig;
import levels.LevelPackCategory;

public abstract class AZallaVioActivity extends AAbstractLevelListActivity {

	public abstract void setContentLayout();

	public abstract void initViews();

	public ListView list = null;
	public Spinner filterSpinner;
	public TextView starsText;

	public ASimpleApplication getApp() {
		return (ASimpleApplication) getApplication();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout();

		list = (ListView) findViewById(R.id.zallavio_list);
		list.setAdapter(getListAdapter());

		starsText = (TextView) findViewById(R.id.stars);
		
		// initViews runs once the list and stars text are bound, so a subclass can use them, and
		// before the filter spinner is set up.
		initViews();

		filterSpinner = (Spinner) findViewById(R.id.lpl_filter);
		if (filterSpinner != null) {
			IngamePromoConfig config = getApp().getIngamePromoConfig();
			if (config != null) {
				ArrayAdapter<StarFilter> adapter = config.getCategoryAdapter();
				filterSpinner.setAdapter(adapter);
				// The selection uses the stored category's getIndex, which assumes that the
				// adapter positions match the category indices.
				filterSpinner.setSelection(getApp().getZallaVioFilterCategory().getIndex());
				
				filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						getApp().setZallaVioFilterCategory(getApp().getZallaVioCategoryById(position));
						getListAdapter().notifyDataSetChanged();
					}
					
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});

			} else {
				// Without a promo config there are no categories to offer, so the spinner stays
				// visible but cannot be used.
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

	/**
	 * Six star categories whose indices run from 0 to 5 in declaration order; the tag serves as
	 * the category id and labelRes holds the text that is shown.
	 */
	public static enum StarFilter implements LevelPackCategory {
		ALL(0, "all", R.string.category_all),
		LESS_3_STARS(1, "less3stars",R.string.category_less_3_stars),
		EQUALS_0_STARS(2, "equals0stars",R.string.category_equals_0_stars),
		EQUALS_1_STARS(3, "equals1stars",R.string.category_equals_1_stars),
		EQUALS_2_STARS(4, "equals2stars",R.string.category_equals_2_stars),
		EQUALS_3_STARS(5, "equals3stars",R.string.category_equals_3_stars)
		;

		public int index;
		public String tag;
		public int labelRes;

		StarFilter(int index, String tag, int labelRes) {
			this.index = index;
			this.tag = tag;
			this.labelRes = labelRes;
		}

		@Override
		public String getId() {
			return tag;
		}

		/**
		 * ArrayAdapter shows an item through its toString, so this gives the spinner the localized
		 * label. Any failure while reading the resource, including a null application instance,
		 * yields "???" instead.
		 */
		@Override
		public String toString() {
			try {
				return TemplateApplication.instance.getResources().getString(labelRes);
			} catch (Exception e) {
				return "???";
			}
		}

		/**
		 * Linear search by tag that returns the first match, or null for an unknown tag; a null
		 * tag also gives null, because equals(null) is false.
		 */
		public static StarFilter fromTag(String tag) {
			for (StarFilter cat : StarFilter.values()) {
				if (cat.tag.equals(tag)) {
					return cat;
				}
			}
			return null;
		}

		/**
		 * Linear search by index: for example, fromIndex(3) returns EQUALS_1_STARS, and any value
		 * outside 0 to 5 returns null.
		 */
		public static StarFilter fromIndex(int index) {
			for (StarFilter cat : StarFilter.values()) {
				if (cat.index == index) {
					return cat;
				}
			}
			return null;
		}

		@Override
		public int getIndex() {
			return index;
		}
	}
}

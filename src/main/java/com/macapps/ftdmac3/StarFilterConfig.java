/*
 * Supplies the level-pack list with a spinner adapter over every StarFilter value, and narrows a
 * pack list to the filter picked in it. The adapter uses the application's own theme. Filtering
 * asks the application for each pack's star count and keeps the packs in their input order.
 */
package com.macapps.ftdmac3;

import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;

import com.brirelin.template.zallavio.AZallaVioActivity.StarFilter;
import com.brirelin.template.zallavio.storage.ZallaVio;

import levels.IngamePromoConfig;
import levels.LevelPackCategory;

import java.util.ArrayList;
import java.util.List;

// The pack list's filter: packs by the stars earned in them.
public class StarFilterConfig implements IngamePromoConfig {

    public final FTDApplication app;

    public StarFilterConfig(FTDApplication app) {
        this.app = app;
    }

    @Override
    public ArrayAdapter<StarFilter> getCategoryAdapter() {
        ArrayAdapter<StarFilter> adapter = new ArrayAdapter<StarFilter>(new ContextThemeWrapper(app, app.getApplicationInfo().theme), android.R.layout.simple_spinner_item, StarFilter.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    @Override
    public List<ZallaVio> filterLevelPacks(LevelPackCategory category, List<ZallaVio> packs) {
        // A null category, the ALL filter or a null list returns the very list passed in, not a
        // copy.
        if (category == null || category == StarFilter.ALL || packs == null) return packs;
        List<ZallaVio> result = new ArrayList<ZallaVio>();
        for (ZallaVio pack : packs) {
            int stars = app.getPackStars(pack);
            // The other filters count from EQUALS_0_STARS: a filter whose index is two above it
            // keeps packs with exactly 2 stars.
            boolean keep = category == StarFilter.LESS_3_STARS ? stars < 3 : stars == category.getIndex() - StarFilter.EQUALS_0_STARS.getIndex();
            if (keep) result.add(pack);
        }
        return result;
    }
}

/*
 * Feeds a list of Purchasable offers to an Android list view, showing each one as a plain TextView
 * holding its SKU. Item ids are the positions, and getView reuses the recycled view when it is
 * already a TextView and otherwise builds a new one.
 */
package promo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import offers.Purchasable;

public class OffersAdapter extends BaseAdapter {

    public final Context context;
    /**
     * The list is kept by reference, so the adapter shows whatever that list holds when it is next
     * asked.
     */
    public final List<Purchasable> offers;

    public OffersAdapter(Context context, List<Purchasable> offers) {
        this.context = context;
        this.offers = offers;
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Object getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(offers.get(position).getSku());
        return view;
    }
}

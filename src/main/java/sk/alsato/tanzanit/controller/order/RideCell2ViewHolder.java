/*
 * Header cell of the rides quantity table. The constructor writes two column titles from string
 * resources with a "[ks]" suffix, and bind does nothing, so the titles are fixed once per holder
 * and never change when it is recycled.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class RideCell2ViewHolder extends RecyclerView.ViewHolder {

    public RideCell2ViewHolder(View view) {
        super(view);

        TextView titleText;

        titleText = view.findViewById(R.id.ord_rides_cell21_lbTitleQuantityUnit);
        titleText.setText(String.format("%s [ks]", AppPrefs.getStringRes(R.string.OrdRides_Cell2TitleQuantity)));

        // The same local is reused to reach the second title view.
        titleText = view.findViewById(R.id.ord_rides_cell21_lbTitleQuantityBonus);
        titleText.setText(String.format("%s [ks]", AppPrefs.getStringRes(R.string.OrdRides_Cell2TitleBonus)));
    }

    public static void bind(final ItemAdapter adapter, final ListItem item, final RideCell2ViewHolder holder) {

    }
}

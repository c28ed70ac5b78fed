/*
 * Holds the header row that heads the new-quantity column. Its title, the localized string
 * followed by " [ks]", is set once when the holder is built.
 */
package sk.alsato.tanzanit.controller.person;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.prefs.AppPrefs;

/**
 * Holds the views of the new-quantity header row.
 */
public class QuantityCellHolder extends RecyclerView.ViewHolder {
    public QuantityCellHolder(View baseView) {
        super(baseView);

        ((TextView) baseView.findViewById(R.id.reg_plan_cell21_txQuantityNew))
                .setText(String.format("%s [ks]",
                        AppPrefs.getStringRes(R.string.RegisterPlan_Cell2TitleQuantityNew)));
    }

    /**
     * Nothing depends on the item here, because the only text is fixed in the constructor, so
     * rebinding leaves the row unchanged.
     */
    public static void bind(ItemAdapter adapter, ListItem item, QuantityCellHolder holder) {

    }
}

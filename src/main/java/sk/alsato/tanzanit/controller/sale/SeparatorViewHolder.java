/*
 * Holds a separator row; bind leaves the inflated view as it is because such a row carries no
 * data.
 */
package sk.alsato.tanzanit.controller.sale;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ListItem;

public class SeparatorViewHolder extends RecyclerView.ViewHolder
{
	public SeparatorViewHolder(View itemView)
	{
		super(itemView);

		itemView.findViewById(R.id.sale_separator_cell_vContent);
	}

	public static void bind(ListItem item, SeparatorViewHolder holder)
	{
		// A separator has no data to bind.
	}
}

/*
 * Binds a sale's code into a one-line title cell. Only quantity 1 sets a background, COLOR_WHITE1
 * for rank 0 and COLOR_BKG8 otherwise. An active sale hides the content with INVISIBLE, so the row
 * keeps its height next to the value strip.
 */
package sk.alsato.tanzanit.controller.sale;

import android.view.View;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.sale.Sale;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class SaleValueTitleCell1ViewHolder extends SaleValueTitleViewHolder
{
	public SaleValueTitleCell1ViewHolder(View itemView)
	{
		super(itemView);

		contentView = itemView.findViewById(R.id.sale_value_title_cell1_vContent);
		titleText = itemView.findViewById(R.id.sale_value_title_cell1_lbText1);
	}

	public static void bind(ListItem item, SaleValueTitleCell1ViewHolder holder)
	{
		Sale sale = (Sale) item.item;
		holder.titleText.setText(sale.code);

		if (sale.quantity == 1) {
			int color = (sale.rank == 0) ? R.color.COLOR_WHITE1 : R.color.COLOR_BKG8;
			holder.titleText.setBackgroundColor(AppPrefs.getColor(color));
		}
		holder.contentView.setVisibility(sale.active ? View.INVISIBLE : View.VISIBLE);
	}
}

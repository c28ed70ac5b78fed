/*
 * Binds a two-line title cell: the sale code, then "label, type". Quantity 2 colours both lines by
 * rank, quantity 3 uses COLOR_BKG3, and other quantities leave the backgrounds as they are. An
 * active sale hides the content but keeps its space.
 */
package sk.alsato.tanzanit.controller.sale;

import android.view.View;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.sale.Sale;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class SaleValueTitleCell2ViewHolder extends SaleValueTitleViewHolder
{
	public SaleValueTitleCell2ViewHolder(View itemView)
	{
		super(itemView);

		contentView = itemView.findViewById(R.id.sale_value_title_cell2_vContent);
		titleText = itemView.findViewById(R.id.sale_value_title_cell2_lbText1);
		subtitleText = itemView.findViewById(R.id.sale_value_title_cell2_lbText2);
	}

	public static void bind(ListItem item, SaleValueTitleCell2ViewHolder holder)
	{
		Sale sale = (Sale) item.item;

		holder.titleText.setText(sale.code);
		// Empty parts become ""; for example label "A" with a null type shows "A, ".
		holder.subtitleText.setText(String.format("%s, %s",
				(!TextUtil.isEmpty(sale.label)) ? sale.label : "",
				(!TextUtil.isEmpty(sale.type)) ? sale.type : ""));

		switch (sale.quantity) {
			case 2:
				int color = R.color.COLOR_BKG8;
				if (sale.rank == 0) {
					color = R.color.COLOR_WHITE1;
				}
				// color first holds a resource id and is then replaced by the resolved colour
				// value.
				color = AppPrefs.getColor(color);
				holder.titleText.setBackgroundColor(color);
				holder.subtitleText.setBackgroundColor(color);
				break;
			case 3:
				color = AppPrefs.getColor(R.color.COLOR_BKG3);
				holder.titleText.setBackgroundColor(color);
				holder.subtitleText.setBackgroundColor(color);
				break;
		}
		holder.contentView.setVisibility(sale.active ? View.INVISIBLE : View.VISIBLE);
	}
}

/*
 * Fills one recycled row with a horizontal strip of SaleValue2View cells: one cell per row of
 * sale.matrix, then a final cell for sale.width and sale.amount. Each cell gets a running index
 * that drives both the view's own values and, for some sale.quantity values, striped background
 * colours.
 */
package sk.alsato.tanzanit.controller.sale;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.sale.Sale;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.sale.SaleValue2View;

public class SaleValueCell2ViewHolder extends SaleValueCellViewHolder
{
	public SaleValueCell2ViewHolder(View itemView)
	{
		super(itemView);

		contentLayout = itemView.findViewById(R.id.sale_value_cell2_vContent);
		contentRoot = itemView.findViewById(R.id.sale_value_cell2_vContentRoot);
	}

	public static void bind(ListItem item, SaleValueCell2ViewHolder holder)
	{
		Sale sale = (Sale) item.item;
		// Recycled holders still hold the previous row's cells, so they are removed first.
		holder.contentLayout.removeAllViews();
		int width = LinearLayout.LayoutParams.WRAP_CONTENT;
		int height = LinearLayout.LayoutParams.MATCH_PARENT;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

		String quantityText;
		String amountText;

		// i is the index of the cell being built; after i++ that cell's index is i - 1.
		int i = 0;
		for (ArrayList<Double> matrixRow : sale.matrix) {
			int columns = matrixRow.size();
			// Missing columns show empty text; column 0 has no decimals and column 1 has two
			// decimals with an empty unit.
			quantityText = (columns > 0) ? TextUtil.formatNumber(matrixRow.get(0), 0) : "";
			amountText = (columns > 1) ? TextUtil.formatNumberWithUnit(matrixRow.get(1), 2, "") : "";

			SaleValue2View view = new SaleValue2View(holder.contentLayout.getContext());
			view.setValues(quantityText, amountText, item.priority, i++);
			// Quantity 1 or 2 with rank 0 stripes cells by index: odd indexes get COLOR_WHITE1 and
			// even ones COLOR_BKG4, so cells 0, 1, 2 get BKG4, WHITE1, BKG4. A non-zero rank uses
			// COLOR_BKG8, quantity 3 uses COLOR_BKG3, and other quantities keep the view's own
			// background.
			switch (sale.quantity) {
				case 1:
				case 2:
					int color;
					if (sale.rank == 0) {
						color = ((i - 1) % 2 == 1) ? R.color.COLOR_WHITE1 : R.color.COLOR_BKG4;
					} else {
						color = R.color.COLOR_BKG8;
					}
					view.dataLayout.setBackgroundColor(AppPrefs.getColor(color));
					break;
				case 3:
					view.dataLayout.setBackgroundColor(AppPrefs.getColor(R.color.COLOR_BKG3));
					break;
				default:
					break;
			}
			holder.contentLayout.addView(view, layoutParams);
		}

		// The final cell uses the same formats and colour rules, at the index after the last
		// matrix row.
		quantityText = TextUtil.formatNumber(sale.width, 0);
		amountText = TextUtil.formatNumberWithUnit(sale.amount, 2, "");

		SaleValue2View view = new SaleValue2View(holder.contentLayout.getContext());
		view.setValues(quantityText, amountText, item.priority, i++);
		switch (sale.quantity) {
			case 1:
			case 2:
				int color;
				if (sale.rank == 0) {
					color = ((i - 1) % 2 == 1) ? R.color.COLOR_WHITE1 : R.color.COLOR_BKG4;
				} else {
					color = R.color.COLOR_BKG8;
				}
				view.dataLayout.setBackgroundColor(AppPrefs.getColor(color));
				break;
			case 3:
				view.dataLayout.setBackgroundColor(AppPrefs.getColor(R.color.COLOR_BKG3));
				break;
			default:
				break;
		}
		holder.contentLayout.addView(view, layoutParams);
		// Active rows hide contentRoot with INVISIBLE, so the row keeps its size.
		holder.contentRoot.setVisibility(sale.active ? View.INVISIBLE : View.VISIBLE);
	}
}

/*
 * Fills one recycled row with SaleValue3View cells, three values each: one cell per row of
 * sale.matrix, then a final cell from sale.price, sale.amount and sale.balance. No background
 * colours are set.
 */
package sk.alsato.tanzanit.controller.sale;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.sale.Sale;
import sk.alsato.tanzanit.view.sale.SaleValue3View;

public class SaleValueCell3ViewHolder extends SaleValueCellViewHolder
{
	public SaleValueCell3ViewHolder(View itemView)
	{
		super(itemView);

		contentLayout = itemView.findViewById(R.id.sale_value_cell3_vContent);
		contentRoot = itemView.findViewById(R.id.sale_value_cell3_vContentRoot);
	}

	public static void bind(ListItem item, SaleValueCell3ViewHolder holder)
	{
		Sale sale = (Sale) item.item;

		holder.contentLayout.removeAllViews();
		int width = LinearLayout.LayoutParams.WRAP_CONTENT;
		int height = LinearLayout.LayoutParams.MATCH_PARENT;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

		String quantityText;
		String amountText;
		String balanceText;

		int i = 0;
		for (ArrayList<Double> matrixRow : sale.matrix) {
			int columns = matrixRow.size();
			// Columns 0 and 1 have no decimals, column 2 has two decimals with an empty unit, and
			// missing columns show empty text.
			quantityText = (columns > 0) ? TextUtil.formatNumber(matrixRow.get(0), 0) : "";
			amountText = (columns > 1) ? TextUtil.formatNumber(matrixRow.get(1), 0) : "";
			balanceText = (columns > 2) ? TextUtil.formatNumberWithUnit(matrixRow.get(2), 2, "") : "";

			SaleValue3View view = new SaleValue3View(holder.contentLayout.getContext());
			view.setValues(quantityText, amountText, balanceText, item.priority, i++);
			holder.contentLayout.addView(view, layoutParams);
		}

		// The final cell takes the next index after the matrix cells.
		quantityText = TextUtil.formatNumber(sale.price, 0);
		amountText = TextUtil.formatNumber(sale.amount, 0);
		balanceText = TextUtil.formatNumberWithUnit(sale.balance, 2, "");

		SaleValue3View view = new SaleValue3View(holder.contentLayout.getContext());
		view.setValues(quantityText, amountText, balanceText, item.priority, i++);
		holder.contentLayout.addView(view, layoutParams);
		// Active rows hide contentRoot but keep its space.
		holder.contentRoot.setVisibility(sale.active ? View.INVISIBLE : View.VISIBLE);
	}
}

/*
 * Base holder for value-strip rows; each subclass sets contentLayout, which receives the cells,
 * and contentRoot, whose visibility follows sale.active.
 */
package sk.alsato.tanzanit.controller.sale;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public class SaleValueCellViewHolder extends RecyclerView.ViewHolder
{
	protected LinearLayout contentLayout;
	protected View contentRoot;

	public SaleValueCellViewHolder(View itemView)
	{
		super(itemView);
	}
}

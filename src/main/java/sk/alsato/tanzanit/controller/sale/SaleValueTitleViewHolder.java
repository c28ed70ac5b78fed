/*
 * Base holder for title rows; subclasses fill these fields by view id, and one-line holders leave
 * subtitleText null.
 */
package sk.alsato.tanzanit.controller.sale;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SaleValueTitleViewHolder extends RecyclerView.ViewHolder
{
	public View contentView;
	public TextView titleText;
	public TextView subtitleText;

	public SaleValueTitleViewHolder(View itemView)
	{
		super(itemView);
	}
}

/*
 * Binds one row of the call's survey list, showing the entry's note and forwarding delete taps to
 * the adapter as action 95002.
 */
package sk.alsato.tanzanit.controller.call;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model2.SurveyEntry;

public class SurveyCellHolder extends RecyclerView.ViewHolder
{
	protected TextView  nameView;
	protected Button    deleteButton;

	public SurveyCellHolder(View v)
	{
		super(v);

		nameView        = v.findViewById(R.id.call_surveys_cell_lbName);
		deleteButton    = v.findViewById(R.id.call_surveys_cell_btnDelete);
	}

	public static void bindCell(final ItemAdapter adapter, ListItem listItem, final SurveyCellHolder holder)
	{
		SurveyEntry oValue = (SurveyEntry) listItem.item;
		holder.nameView.setText(oValue.note);
		// The tag carries the bound ListItem, so the handler reports whichever item the recycled
		// holder shows when it is tapped.
		holder.deleteButton.setTag(listItem);
		holder.deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ListItem oCell = (ListItem) v.getTag();
				// The position is always passed as 0, not the row's adapter position.
				adapter.handleItemClick(oCell, 0, 95002, null);
			}
		});

		// Delete is enabled only for items flagged editable.
		holder.deleteButton.setEnabled(listItem.editable);
	}
}

/*
 * Binds a Shipment-backed ListItem into a row with a label, a ship date and a state icon.
 */
package sk.alsato.tanzanit.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import d.a.a.util.TextUtil;

public class EntityItemHolder extends RecyclerView.ViewHolder {

	protected TextView	entityView;
	protected TextView  dateView;
	protected ImageView stateImage;

	public EntityItemHolder(View convertView) {
		super(convertView);
		entityView = (TextView) convertView.findViewById(R.id.lbEntita);
		dateView = (TextView) convertView.findViewById(R.id.lbDate);
		stateImage = (ImageView) convertView.findViewById(R.id.ivState);
		
	}

	public static void bindEntityItem(ListItem item, EntityItemHolder holder) {
		// The label is the note when it is not empty, else the tracking code, followed by the
		// package count in parentheses when it is zero or more; e.g. an empty note, code X1 and
		// count 3 give "X1 ( 3 )", while a negative count leaves a trailing space.
		holder.entityView.setText(String.format("%s %s",
				!TextUtil.isEmpty(item.entity.note) ? item.entity.note : item.entity.trackingCode,
				item.entity.packageCount >= 0 ? String.format("( %d )", item.entity.packageCount) : ""
		));
		holder.dateView.setText(TextUtil.formatDate(item.entity.shipDate, "dd.MM.yyyy HH:mm:ss", ""));

		// Reset to VISIBLE first because a recycled holder may have been hidden for an earlier
		// row; states other than 2, 3 and 4 hide the icon again.
		holder.stateImage.setVisibility(View.VISIBLE);
		if (item.entity.state == 2) {
			holder.stateImage.setImageResource(R.drawable.icon_finish1);
		} else if (item.entity.state == 3) {
			holder.stateImage.setImageResource(R.drawable.icon_stop1);
		} else if (item.entity.state == 4) {
			holder.stateImage.setImageResource(R.drawable.icon_error1);
		} else {
			holder.stateImage.setVisibility(View.INVISIBLE);
		}
		
		
	}

}

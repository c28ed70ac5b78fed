/*
 * Binds a Receipt-backed ListItem into a row with a checkbox, name, status text, state icon and
 * progress spinner. The checkbox mirrors the receipt's voided flag and toggles it unless the
 * adapter is selectable, while the reference field chooses between a running spinner and a state
 * icon.
 */
package sk.alsato.tanzanit.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import d.a.a.util.TextUtil;

public class SyncItemHolder extends RecyclerView.ViewHolder {

	protected CheckBox checkBox;
	protected TextView nameView;
	protected TextView syncDataView;
	protected ImageView stateImage;
	protected ProgressBar progress;
	
	public SyncItemHolder(View convertView) {
		super(convertView);
		checkBox = (CheckBox) convertView.findViewById(R.id.btnSelect);
		nameView = (TextView) convertView.findViewById(R.id.lbName);
		syncDataView = (TextView) convertView.findViewById(R.id.lbSyncData);
		stateImage = (ImageView) convertView.findViewById(R.id.ivState);
		progress = (ProgressBar) convertView.findViewById(R.id.prRunning);
	}
	
	public static void bindSyncItem(final ItemAdapter adapter, final ListItem item, SyncItemHolder holder) {
		// The old listener is removed before any setChecked call, otherwise resetting a recycled
		// checkbox would fire the previous row's listener and toggle the wrong receipt.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setEnabled(true);
		holder.checkBox.setChecked(true);

		// Only amount 1 makes the checkbox interactive; any other value leaves it disabled and
		// checked.
		if (item.syncItem.amount == 1) {
			holder.checkBox.setChecked(item.syncItem.voided);
			holder.checkBox.setClickable(!adapter.selectable);
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean isChecked) {
						// In selectable mode the change is undone by restoring the stored value,
						// so voided stays as it was; otherwise each change flips voided.
						if (adapter.selectable) {
							button.setChecked(item.syncItem.voided);
						} else {
							item.syncItem.voided = !item.syncItem.voided;
						}
					}
				}
			);
		} else {
			holder.checkBox.setEnabled(false);
		}
		holder.checkBox.setTag(item.syncItem.number);
		holder.nameView.setText(item.syncItem.payer);


		// Reference 1 shows the memo with the spinner; otherwise the spinner is hidden, sequence 0
		// shows the paid date plus an icon for reference 2, 3 or 4, and any other sequence clears
		// the text and hides the icon.
		if (item.syncItem.reference == 1) {
			holder.syncDataView.setText(item.syncItem.memo);
			holder.stateImage.setVisibility(View.INVISIBLE);
			holder.progress.setVisibility(View.VISIBLE);
		} else {
			holder.progress.setVisibility(View.INVISIBLE);
			holder.stateImage.setVisibility(View.VISIBLE);
			if (item.syncItem.sequence == 0) {
				holder.syncDataView.setText(TextUtil.formatDate(item.syncItem.paid, "dd.MM.yyyy HH:mm:ss", ""));

				if (item.syncItem.reference == 2) {
					holder.stateImage.setImageResource(R.drawable.icon_finish1);
				} else if (item.syncItem.reference == 3) {
					holder.stateImage.setImageResource(R.drawable.icon_stop1);
				} else if (item.syncItem.reference == 4) {
					holder.stateImage.setImageResource(R.drawable.icon_error1);
				} else {
					holder.stateImage.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.stateImage.setVisibility(View.INVISIBLE);
				holder.syncDataView.setText(null);
			}
		}
	
	
}
}

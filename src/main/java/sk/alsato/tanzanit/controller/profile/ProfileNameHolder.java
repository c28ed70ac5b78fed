package sk.alsato.tanzanit.controller.profile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.f.questionnaires.NamedRecord;

/**
 * Holder for views that hold section names.
 */
public class ProfileNameHolder extends RecyclerView.ViewHolder {
	protected TextView nameView;
	protected View separatorView;

	public ProfileNameHolder(View v) {
		super(v);
		nameView = (TextView)v.findViewById(R.id.item_profile1_lbName);
		separatorView = v.findViewById(R.id.item_profile1_ivSeparator);
	}

	/**
	 * Binds item (section name) to holder.
	 * @param adapter Adapter.
	 * @param item Item to bind.
	 * @param holder Holder to bind to.
	 */
	public static void bindName(ItemAdapter adapter, ListItem item, ProfileNameHolder holder) {
		// The item must hold a NamedRecord, or the cast throws ClassCastException.
		NamedRecord name = (NamedRecord)item.item;
		holder.nameView.setText(name.name);
		// The separator appears only for enabled records; GONE also removes its space from the
		// row.
		holder.separatorView.setVisibility(name.enabled ? View.VISIBLE : View.GONE);
	}
}

/*
 * Binds one privacy row. The icon and the name colour show whether the record's tag is hidden, and
 * two toggles show its shared and private state. Any change of either toggle passes the record's
 * server id to the profile edit fragment's setSectionVisible, true for sharing and false for
 * private. Old listeners are removed before the toggles are set, so filling a recycled holder does
 * not report a change for the previous item.
 */
package sk.alsato.tanzanit.controller.profile;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.f.questionnaires.TaggedRecord;
import sk.alsato.tanzanit.prefs.AppPrefs;

/**
 * Holder for views that hold privacy items.
 */
public class ProfilePrivacyHolder extends RecyclerView.ViewHolder {
	protected ProfileEditFragment profile;
	protected int itemId;
	protected ImageView iconView;
	protected TextView nameView;
	protected ToggleButton shareToggle;
	protected ToggleButton privateToggle;
	protected View separatorView;

	public ProfilePrivacyHolder(View v) {
		super(v);
		iconView = (ImageView)v.findViewById(R.id.item_profile_edit1_ivIcon);
		nameView = (TextView)v.findViewById(R.id.item_profile_edit1_lbName);		
		shareToggle = (ToggleButton)v.findViewById(R.id.item_profile_edit1_btnShare);
		privateToggle = (ToggleButton)v.findViewById(R.id.item_profile_edit1_btnPrivate);
		separatorView = v.findViewById(R.id.item_profile_edit1_ivSeparator);
	}

	/**
	 * Binds privacy section item.
	 * @param adapter Adapter (to get controller = the profile fragment).
	 * @param item Item to bind.
	 * @param holder Holder to bind to.
	 */
	public static void bindPrivacy(ItemAdapter adapter, ListItem item, ProfilePrivacyHolder holder) {
		// The separator is shown when item.visible is false and hidden when it is true.
		holder.separatorView.setVisibility(item.visible ? View.GONE : View.VISIBLE);
		// Clearing both listeners before setChecked keeps the programmatic check below from
		// calling setSectionVisible.
		holder.shareToggle.setOnCheckedChangeListener(null);
		holder.privateToggle.setOnCheckedChangeListener(null);
		holder.profile = (ProfileEditFragment)adapter.controller;
		TaggedRecord privacy = (TaggedRecord)item.item;
		// share and unshare use this id later.
		holder.itemId = privacy.serverId;
		holder.iconView.setImageResource(privacy.tag!=null && privacy.tag.hidden ? R.drawable.icon_private1 : R.drawable.icon_share1);
		holder.nameView.setText(privacy.name);
		holder.nameView.setTextColor(AppPrefs.getColor(privacy.tag!=null && privacy.tag.hidden ? R.color.COLOR_RED1 : R.color.COLOR_PURPLE1));
		// With a null tag, the toggles keep whatever checked state an earlier binding left.
		if(privacy.tag!=null) {
			holder.shareToggle.setChecked(privacy.tag.isShared());
			holder.privateToggle.setChecked(privacy.tag.isPrivate());
		}
		holder.shareToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// isChecked is not read, so both checking and unchecking this toggle mark the section
			// visible.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				holder.share();
			}
		});
		holder.privateToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				holder.unshare();
			}
		});
	}
	
	public void unshare() {
		profile.setSectionVisible(itemId, false);
	}
	
	public void share() {
		profile.setSectionVisible(itemId, true);
	}
}
